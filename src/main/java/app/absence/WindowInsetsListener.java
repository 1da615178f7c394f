package app.absence;

import L.y0_2;

import android.view.View;

import com.belmebex.christuniversity.MainActivity;

public final class WindowInsetsListener implements L.q_2, l1.y_2, s0.k_2 {
    public final int mode;

    public WindowInsetsListener(int type) {
        this.mode = type;
    }

    @Override
    public void a(s0.j_2 callback, s0.l_2 insets) {
        switch(mode) {

            case 3:
                callback.f(insets);
                break;

            case 4:
                callback.d(insets);
                break;

            case 5:
                callback.b(insets);
                break;

            case 6:
                callback.a();
                break;

            default:
                callback.e();
        }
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
