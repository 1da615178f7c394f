package app.absence;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.belmebex.christuniversity.MainActivity;

/**
 * Restarts MainActivity when the no-data dialog is closed by any means, not only by its button.
 */
public final class RestartActivityDismissListener implements DialogInterface.OnDismissListener {
    public final ValueAddedAttendanceFragment fragment;

    public RestartActivityDismissListener(ValueAddedAttendanceFragment aFragment) {
        this.fragment = aFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        ValueAddedAttendanceFragment aFragment = this.fragment;
        Context context = aFragment.getContext();
        aFragment.startActivity(new Intent(context, MainActivity.class));
    }
}
