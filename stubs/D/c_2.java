package D;

import androidx.core.graphics.Insets;

/**
 * Stands for the shrunk build's androidx.core Insets: wraps the real one, with left, top, right and
 * bottom as a, b_2, c and d.
 */
public final class c_2 {
    public final Insets insets;
    public final int a;
    public final int b_2;
    public final int c;
    public final int d;

    public c_2(Insets insets) {
        this.insets = insets;
        this.a = insets.left;
        this.b_2 = insets.top;
        this.c = insets.right;
        this.d = insets.bottom;
    }
}
