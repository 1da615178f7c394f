/*
 * Dialog button listener that opens MainActivity, choosing by mode whether to start it from a
 * fragment or from a plain Context.
 */
package app.absence;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import dialogs.DialogHelper;

import com.belmebex.christuniversity.MainActivity;

/**
 * mode 0 restarts MainActivity from a ValueAddedAttendanceFragment; any other mode expects target to be a
 * Context.
 */
public final class RestartActivityClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    public RestartActivityClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A target of the wrong type for its mode throws ClassCastException only when the button
        // is pressed.
        switch (this.mode) {
            case 0: {
                ValueAddedAttendanceFragment fragment = (ValueAddedAttendanceFragment) this.target;
                fragment.startActivity(new Intent(fragment.getContext(), MainActivity.class));
                break;
            }
            default:
                // The restart happens only when DialogHelper's last alert matches this text
                // ignoring case; otherwise the button does nothing here.
                if (DialogHelper.lastAlert.equalsIgnoreCase("Invalid SessionMarkcard")) {
                    Context context = (Context) this.target;
                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                }
                break;
        }
    }
}
