package L;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Stands for the shrunk build's OnApplyWindowInsetsListener: the real androidx.core one, whose
 * onApplyWindowInsets hands the insets to c.
 */
public interface q_2 extends OnApplyWindowInsetsListener {

    y0_2 c(View view, y0_2 insets);

    @Override
    default WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return c(view, new y0_2(insets));
    }
}
