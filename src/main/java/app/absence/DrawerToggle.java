package app.absence;

import com.belmebex.christuniversity.R;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.belmebex.christuniversity.MainActivity;

public final class DrawerToggle implements DrawerLayout.DrawerListener {
    public final MainActivity activity;
    public boolean indicatorShown;
    public final s1.d_2 drawerDelegate;
    public final DrawerLayout drawerLayout;
    public final int openRes;
    public final int closeRes;
    public final g.h_2 drawerArrow;

    public DrawerToggle(MainActivity activity, Context host, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.activity = activity;
        this.indicatorShown = false;
        s1.d_2 delegate = new s1.d_2(toolbar);
        this.drawerDelegate = delegate;
        toolbar.setNavigationOnClickListener(new com.google.android.material.datepicker.j_2(1, this));
        this.drawerLayout = drawerLayout;
        this.openRes = R.string.campus;
        this.closeRes = R.string.campus;
        delegate = drawerDelegate;
        g.h_2 drawer = new g.h_2(delegate.k());
        this.drawerArrow = drawer;
    }

    public final void setIndicatorProgress(float progress) {
        g.h_2 indicator = this.drawerArrow;

        if (progress == 1.0F) {
            if (!indicator.i) {
                indicator.i = true;
                indicator.invalidateSelf();
            }
        } else if (progress == 0.0F) {
            if (indicator.i) {
                indicator.i = false;
                indicator.invalidateSelf();
            }
        }

        indicator.setProgress(progress);
    }

    public final void syncState() {
        DrawerLayout drawerLayout = this.drawerLayout;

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
            s1.d_2 delegate = this.drawerDelegate;

            if (!delegate.y()) {
                Log.w("ActionBarDrawerToggle", "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
                this.indicatorShown = true;
            }
        }

        s1.d_2 delegate = this.drawerDelegate;
        g.h_2 indicator = this.drawerArrow;

        delegate.F(indicator, resId);
    }

    // The navigation click: closes the start drawer when it shows, opens it otherwise.
    public final void toggle() {
        int lockMode = drawerLayout.getDrawerLockMode(GravityCompat.START);
        if (drawerLayout.isDrawerVisible(GravityCompat.START) && lockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (lockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {
        setIndicatorProgress(Math.min(1.0F, Math.max(0.0F, slideOffset)));
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        setIndicatorProgress(1.0F);
        drawerDelegate.F(drawerArrow, closeRes);
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        setIndicatorProgress(0.0F);
        drawerDelegate.F(drawerArrow, openRes);
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
    }
}
