/*
 * Derives one fixed set of color-appearance viewing parameters into DEFAULT when the class loads,
 * from the white point, the XYZ-to-RGB matrix and backgroundY() held by ResourceSupport, which
 * must be ready first. The constructor only stores values; the static block computes them in
 * order, since d feeds rgbD, rgbD and fl feed the adapted white, and n feeds z and nbb.
 */
package app.tasks;

public final class ViewingConditions
{
    public static final ViewingConditions DEFAULT;
    public final float n;
    public final float aw;
    public final float nbb;
    public final float ncb;
    public final float c;
    public final float nc;
    public final float[] rgbD;
    public final float fl;
    public final float fLRoot;
    public final float z;

    static
    {
        float[] xyz = ResourceSupport.whitePoint;
        float yWhite = xyz[1];
        float adaptingLuminance = (float) ((200.0d / Math.PI) * ResourceSupport.backgroundY() / 100.0d);
        float[][] matrix = ResourceSupport.xyzToRgb;
        float rW = (matrix[0][2] * xyz[2]) + ((matrix[0][1] * yWhite) + (matrix[0][0] * xyz[0]));
        float gW = (matrix[1][2] * xyz[2]) + ((matrix[1][1] * yWhite) + (matrix[1][0] * xyz[0]));
        float bW = (matrix[2][2] * xyz[2]) + ((matrix[2][1] * yWhite) + (matrix[2][0] * xyz[0]));
        // The condition compares two constants and is true, so c is always 0.69.
        float c = 1.0f >= 0.9d ? 0.69f : 0.655f;
        float nc = 1.0f;
        float d = (1.0f - (((float) Math.exp(((-adaptingLuminance) - 42.0f) / 92.0f)) * 0.2777778f)) * 1.0f;
        // Keeps d within 0 to 1; with d at 1 each rgbD factor below is 100 over that white
        // channel, and with d at 0 each is 1.
        if (d > 1.0d) { d = 1.0f; } else if (d < 0.0d) { d = 0.0f; }
        float[] rgbD = {((100.0f / rW) * d) + 1.0f - d, ((100.0f / gW) * d) + 1.0f - d, ((100.0f / bW) * d) + 1.0f - d};
        float k = 1.0f / ((5.0f * adaptingLuminance) + 1.0f);
        // With adaptingLuminance 0, k is 1 and both terms vanish, so fl is 0.
        float fl = ((k * k) * k * k * adaptingLuminance) + (0.1f * (1.0f - (k * k * k * k)) * (1.0f - (k * k * k * k)) * ((float) Math.cbrt(5.0d * adaptingLuminance)));
        float n = (ResourceSupport.backgroundY()) / xyz[1];
        float z = 1.48f + ((float) Math.sqrt(n));
        float nbb = 0.725f / ((float) Math.pow(n, 0.2d));
        float[] rgbAFactors = {(float) Math.pow(((rgbD[0] * fl) * rW) / 100.0d, 0.42d), (float) Math.pow(((rgbD[1] * fl) * gW) / 100.0d, 0.42d), (float) Math.pow(((rgbD[2] * fl) * bW) / 100.0d, 0.42d)};
        float rAf = rgbAFactors[0], gAf = rgbAFactors[1], bAf = rgbAFactors[2];
        float[] rgbA = {(400.0f * rAf) / (rAf + 27.13f), (400.0f * gAf) / (gAf + 27.13f), (400.0f * bAf) / (bAf + 27.13f)};
        float aw = (rgbA[0] * 2.0f) + rgbA[1] + (0.05f * rgbA[2]);
        float aw2 = nbb * aw;
        // aw is scaled by nbb before storing, and nbb is passed for ncb too, so both fields hold
        // the same value; fLRoot is fl to the power 0.25.
        DEFAULT = new ViewingConditions(n, aw2, nbb, nbb, c, nc, rgbD, fl, (float) Math.pow(fl, 0.25d), z);
    }

    public ViewingConditions(float n, float aw, float nbb, float ncb, float c, float nc, float[] rgbD, float fl, float fLRoot, float z)
    {
        this.n = n;
        this.aw = aw;
        this.nbb = nbb;
        this.ncb = ncb;
        this.c = c;
        this.nc = nc;
        this.rgbD = rgbD;
        this.fl = fl;
        this.fLRoot = fLRoot;
        this.z = z;
    }
}
