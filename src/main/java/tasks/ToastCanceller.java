package tasks;

import android.widget.Toast;

import com.belmebex.christuniversity.MainActivity;

/**
 * Posted with a delay: kind 1 cancels the toast it holds, kind 2 ends the "press back again to
 * exit" window of the MainActivity it holds.
 */
public final class ToastCanceller implements Runnable {
    public final int kind;
    /**
     * The type of target depends on kind. A mismatch throws ClassCastException in run.
     */
    public final Object target;

    public ToastCanceller(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // Any kind other than 2 is treated as a toast.
        if (kind == 2) {
            ((MainActivity) target).backPressedOnce = false;
        } else {
            ((Toast) target).cancel();
        }
    }
}
