package app.absence;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class LogoutDialogFragment extends androidx.fragment.app.n_2 {

    @Override
    public final Dialog T() {
        LogoutClickListener yesListener = new LogoutClickListener(this, 0);
        LogoutClickListener noListener = new LogoutClickListener(this, 1);
        Context ctx = this.g();
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage("Are you sure?")
               .setNegativeButton("Yes", yesListener)
               .setPositiveButton("No", noListener)
               .setTitle("Logout");
        return builder.create();
    }

}
