package widgets;

import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

/**
 * Stands for the shrunk build's Toolbar.LayoutParams: the real one, wrap_content by default.
 */
public final class ToolbarLayoutParams extends Toolbar.LayoutParams {
    public ToolbarLayoutParams() {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
