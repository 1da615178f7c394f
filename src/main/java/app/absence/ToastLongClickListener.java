/*
 * Shows a fixed message as a short toast when a view is long-pressed. The toast sits at the top,
 * centred horizontally and offset 90 pixels down. Returning true marks the long press as consumed.
 */
package app.absence;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.belmebex.christuniversity.NewsImageEnlargedActivity;

public final class ToastLongClickListener implements View.OnLongClickListener {
    public final NewsImageEnlargedActivity activity;
    public final String message;

    public ToastLongClickListener(NewsImageEnlargedActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final boolean onLongClick(View v) {
        Toast toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);

        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 90);
        toast.show();
        return true;
    }
}
