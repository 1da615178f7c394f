package L;

import androidx.core.view.WindowInsetsCompat;

/**
 * Stands for the shrunk build's WindowInsetsCompat: the real androidx.core one. a.f(typeMask) is
 * getInsets(typeMask).
 */
public final class y0_2 extends WindowInsetsCompat {
    public final Impl a = new Impl();

    public y0_2(WindowInsetsCompat insets) {
        super(insets);
    }

    public final class Impl {
        public D.c_2 f(int typeMask) {
            return new D.c_2(getInsets(typeMask));
        }
    }
}
