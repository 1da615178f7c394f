package androidx.appcompat.app;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;

/**
 * Stands for the shrunk build's drawer-toggle toolbar delegate (ActionBarDrawerToggle's
 * ToolbarCompatDelegate, which is not public): wraps the real Toolbar.
 */
public final class ToolbarCompatDelegate {
    public final Toolbar toolbar;
    public Drawable defaultUpIndicator;
    public final CharSequence defaultContentDescription;

    public ToolbarCompatDelegate(Toolbar toolbar) {
        this.toolbar = toolbar;
        this.defaultUpIndicator = toolbar.getNavigationIcon();
        this.defaultContentDescription = toolbar.getNavigationContentDescription();
    }

    /** The themed context the drawer arrow is drawn with. */
    public final Context getActionBarThemedContext() {
        return toolbar.getContext();
    }

    /** Whether the navigation icon can show; a toolbar always has room for it. */
    public final boolean isNavigationVisible() {
        return true;
    }

    /** Sets the navigation icon and its content description (0 keeps the toolbar's own). */
    public final void setActionBarUpIndicator(Drawable upDrawable, int contentDescRes) {
        toolbar.setNavigationIcon(upDrawable);
        if (contentDescRes == 0) {
            toolbar.setNavigationContentDescription(defaultContentDescription);
        } else {
            toolbar.setNavigationContentDescription(contentDescRes);
        }
    }

    /** Re-reads the toolbar's up indicator after a configuration change. */
    public final void syncDelegate() {
        if (defaultUpIndicator == null) {
            defaultUpIndicator = toolbar.getNavigationIcon();
        }
    }
}
