package compat;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Stands for the shrunk build's AlertController.AlertParams (not public in appcompat): the values
 * an AlertBuilder hands to the real androidx AlertDialog.Builder.
 */
public final class AlertParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public boolean cancelable = true;

    public AlertParams(Context context) {
        this.context = context;
    }
}
