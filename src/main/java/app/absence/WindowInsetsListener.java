package app.absence;

import L.y0_2;

import android.view.View;

import com.belmebex.christuniversity.MainActivity;

public final class WindowInsetsListener implements L.q_2 {
    public final int mode;

    public WindowInsetsListener(int type) {
        this.mode = type;
    }

    @Override
    public y0_2 c(View view, y0_2 insets) {
        int section = MainActivity.defaultSection;
        D.c_2 insetsRect = insets.a.f(7);
        int left = insetsRect.a;
        int top = insetsRect.b_2;
        int right = insetsRect.c;
        int bottom = insetsRect.d;
        view.setPadding(left, top, right, bottom);
        return insets;
    }
}
