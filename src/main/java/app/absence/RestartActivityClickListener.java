package app.absence;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import dialogs.DialogHelper;

import com.belmebex.christuniversity.MainActivity;

/**
 * mode 0 restarts MainActivity from an ValueAddedAttendanceFragment; any other mode expects obj to be a
 * Context.
 */
public final class RestartActivityClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object obj;

    public RestartActivityClickListener(int x, Object object) {
        this.mode = x;
        this.obj = object;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0: {
                ValueAddedAttendanceFragment aFragment = (ValueAddedAttendanceFragment) this.obj;
                Context context = aFragment.getContext();
                aFragment.startActivity(new Intent(context, MainActivity.class));
                break;
            }
            default:
                // A restart happens only when the last alert recorded by DialogHelper matches this
                // exact text, ignoring case.
                if (DialogHelper.lastAlert.equalsIgnoreCase("Invalid SessionMarkcard")) {
                    Context context = (Context) this.obj;
                    Intent intent = new Intent(context, (Class<?>) MainActivity.class);
                    context.startActivity(intent);
                }
                break;
        }
    }
}
