package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.absence.EmptyClickListener;
import app.absence.RestartActivityClickListener;

/**
 * The alert the background tasks show.
 */
public final class DialogHelper {
    /** Title of the last alert shown; its OK button reads it to decide whether to restart. */
    public static String lastAlert = "";

    /**
     * Shows an alert with an OK button that can't be cancelled otherwise. Kind 0: OK only closes
     * it. Any other kind: OK restarts MainActivity after the marks card's invalid-session alert
     * (RestartActivityClickListener).
     */
    public static void show(Context context, String title, String message, int kind) {
        // Set before the dialog is built, so the OK listener reads this alert's title.
        lastAlert = title;
        // Kind 0 gets a listener that only closes the alert. Every other kind is passed on to the
        // restart listener.
        DialogInterface.OnClickListener okListener = kind == 0
                ? new EmptyClickListener()
                : new RestartActivityClickListener(kind, context);
        // Not cancellable, so back or an outside tap can't dismiss it; only OK can.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", okListener)
                .show();
    }
}
