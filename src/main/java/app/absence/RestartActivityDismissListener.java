/*
 * Opens MainActivity from the given fragment's context every time the attached dialog is
 * dismissed, whether by a button, the back key or a dismiss() call.
 */
package app.absence;

import android.content.DialogInterface;
import android.content.Intent;

import com.belmebex.christuniversity.MainActivity;

public final class RestartActivityDismissListener implements DialogInterface.OnDismissListener {
    public final ValueAddedAttendanceFragment fragment;

    public RestartActivityDismissListener(ValueAddedAttendanceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        fragment.startActivity(new Intent(fragment.getContext(), MainActivity.class));
    }
}
