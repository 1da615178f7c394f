package app.absence;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.belmebex.christuniversity.MainActivity;

public final class DrawerToggle implements W.c_2 {
    public final MainActivity activity;
    public boolean indicatorShown;
    public final s1.d_2 drawerDelegate;
    public final DrawerLayout drawerLayout;
    public final int openRes;
    public final int closeRes;
    public final g.h_2 drawerArrow;

    public DrawerToggle(MainActivity activity, Activity host, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.activity = activity;
        this.indicatorShown = false;
        s1.d_2 delegate = new s1.d_2(toolbar);
        this.drawerDelegate = delegate;
        toolbar.setNavigationOnClickListener(new com.google.android.material.datepicker.j_2(1, this));
        this.drawerLayout = drawerLayout;
        this.openRes = 2131755037;
        this.closeRes = 2131755037;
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

        View drawerView = drawerLayout.d(8388611);
        boolean isOpen = false;

        if (drawerView != null) {
            isOpen = DrawerLayout.m(drawerView);
        }

        this.setIndicatorProgress(isOpen ? 1.0F : 0.0F);

        drawerView = drawerLayout.d(8388611);
        isOpen = false;

        if (drawerView != null) {
            isOpen = DrawerLayout.m(drawerView);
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
}
