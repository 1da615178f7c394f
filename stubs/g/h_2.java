package g;

import android.content.Context;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

/**
 * Stands for the shrunk build's DrawerArrowDrawable: hands on to the real one. i is its vertical
 * mirror flag, applied when the drawable is invalidated.
 */
public final class h_2 extends DrawerArrowDrawable {
    public boolean i;

    public h_2(Context context) {
        super(context);
    }

    @Override
    public void invalidateSelf() {
        setVerticalMirror(i);
        super.invalidateSelf();
    }
}
