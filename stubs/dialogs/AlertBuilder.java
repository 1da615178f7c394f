package dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import compat.AlertParams;

/**
 * Stands for the shrunk build's AlertDialog.Builder: create() builds the real androidx AlertDialog
 * from its params.
 */
public final class AlertBuilder {
    public final AlertParams params;

    public AlertBuilder(Context context) {
        this.params = new AlertParams(context);
    }

    public final AlertDialog create() {
        return new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveButtonText, params.positiveButtonListener)
                .setCancelable(params.cancelable)
                .create();
    }
}
