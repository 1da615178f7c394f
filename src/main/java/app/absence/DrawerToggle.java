/*
 * Keeps a DrawerArrowDrawable on the toolbar in step with the navigation drawer. Drawer slide,
 * open and close events feed setIndicatorProgress and set the up indicator with its description
 * resource. syncState works out the same from whether activity.drawerList is open, and the
 * toolbar's navigation click calls toggle. The drawer view is read from MainActivity, so syncState
 * treats a null drawerList as closed.
 */
package app.absence;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ToolbarCompatDelegate;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.belmebex.christuniversity.MainActivity;
import com.belmebex.christuniversity.R;

public final class DrawerToggle implements DrawerLayout.DrawerListener {
    public final MainActivity activity;
    /**
     * Set once the missing-navigation-icon warning has been logged, so syncState logs it at most
     * once per instance.
     */
    public boolean indicatorShown;
    public final ToolbarCompatDelegate drawerDelegate;
    public final DrawerLayout drawerLayout;
    public final int openRes;
    public final int closeRes;
    public final DrawerArrowDrawable drawerArrow;

    public DrawerToggle(MainActivity activity, Context host, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.activity = activity;
        this.indicatorShown = false;
        this.drawerDelegate = new ToolbarCompatDelegate(toolbar);
        toolbar.setNavigationOnClickListener(view -> toggle());
        this.drawerLayout = drawerLayout;
        this.openRes = R.string.campus;
        this.closeRes = R.string.campus;
        this.drawerArrow = new DrawerArrowDrawable(drawerDelegate.getActionBarThemedContext());
    }

    /**
     * Progress 1 is fully open and 0 fully closed. The vertical mirror flips only at those two
     * ends, so during a slide the arrow keeps the mirror of the end it left.
     */
    public final void setIndicatorProgress(float progress) {
        if (progress == 1.0F) {
            drawerArrow.setVerticalMirror(true);
        } else if (progress == 0.0F) {
            drawerArrow.setVerticalMirror(false);
        }

        drawerArrow.setProgress(progress);
    }

    public final void syncState() {
        View drawerView = activity.drawerList;
        boolean isOpen = false;

        if (drawerView != null) {
            isOpen = drawerLayout.isDrawerOpen(drawerView);
        }

        this.setIndicatorProgress(isOpen ? 1.0F : 0.0F);

        drawerView = activity.drawerList;
        isOpen = false;

        if (drawerView != null) {
            isOpen = drawerLayout.isDrawerOpen(drawerView);
        }

        int resId = isOpen ? this.closeRes : this.openRes;

        if (!this.indicatorShown) {
            if (!drawerDelegate.isNavigationVisible()) {
                Log.w("ActionBarDrawerToggle", "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
                this.indicatorShown = true;
            }
        }

        drawerDelegate.setActionBarUpIndicator(drawerArrow, resId);
    }

    // The navigation click: closes the start drawer when it shows, opens it otherwise.
    public final void toggle() {
        // When the drawer is visible but locked open, the first branch is skipped and the second
        // one calls openDrawer. A closed drawer that is locked closed is left alone.
        int lockMode = drawerLayout.getDrawerLockMode(GravityCompat.START);
        if (drawerLayout.isDrawerVisible(GravityCompat.START) && lockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (lockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {
        // Offsets are clamped to 0..1, so -0.2 becomes 0 and 1.3 becomes 1.
        setIndicatorProgress(Math.min(1.0F, Math.max(0.0F, slideOffset)));
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        setIndicatorProgress(1.0F);
        // The open state shows closeRes as the description, since the next navigation tap closes
        // the drawer.
        drawerDelegate.setActionBarUpIndicator(drawerArrow, closeRes);
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        setIndicatorProgress(0.0F);
        drawerDelegate.setActionBarUpIndicator(drawerArrow, openRes);
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
    }
}
