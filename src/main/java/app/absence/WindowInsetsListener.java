/*
 * Pads the view by the system bar insets each time insets are applied, replacing any earlier
 * padding; a 24-pixel status bar gives 24 pixels of top padding. The insets are returned unchanged
 * so they still reach child views.
 */
package app.absence;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class WindowInsetsListener implements OnApplyWindowInsetsListener {
    public final int mode;

    public WindowInsetsListener(int type) {
        this.mode = type;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets insetsRect = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        int left = insetsRect.left;
        int top = insetsRect.top;
        int right = insetsRect.right;
        int bottom = insetsRect.bottom;
        view.setPadding(left, top, right, bottom);
        return insets;
    }
}
