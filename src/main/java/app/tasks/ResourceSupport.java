package app.tasks;

import android.graphics.Typeface;

/**
 * The colour constants ViewingConditions starts from, and the two font callbacks that
 * CategoryLoadTask (kind 0) and DispatchRunnable (kind 0) deliver to.
 */
public abstract class ResourceSupport
{
    /** The D65 white point in XYZ, with Y = 100. */
    public static final float[] whitePoint = {95.047f, 100.0f, 108.883f};

    /** The CAM16 matrix from XYZ to the cone responses R, G and B. */
    public static final float[][] xyzToRgb = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}
    };

    /** The Y (0 to 100) of a background with L* = 50. */
    public static float backgroundY()
    {
        // This inverts L* = 116 f(Y/100) - 16 at L* = 50: ft = 66 / 116 ≈ 0.569 and its cube ≈
        // 0.184, above epsilon, so the result is about 18.42.
        float ft = (50.0f + 16.0f) / 116.0f;
        float ft3 = ft * ft * ft;
        // Above epsilon (216/24389) the cube applies, below it the linear part with kappa (24389/27).
        return 100.0f * (ft3 > 216.0f / 24389.0f ? ft3 : (116.0f * ft - 16.0f) / (24389.0f / 27.0f));
    }

    /** Called with the loaded font. */
    public abstract void deliverTypeface(Typeface typeface);

    /** Called with the reason code when the font could not be loaded. */
    public abstract void deliverFailure(int reason);
}
