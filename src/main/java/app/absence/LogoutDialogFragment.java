/*
 * Builds the logout confirmation alert and wires its buttons to LogoutClickListener. The button
 * labelled Yes is the negative button and runs mode 0, which clears preferences and shows login.
 * The button labelled No is the positive button and runs mode 1, which shows news.
 */
package app.absence;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class LogoutDialogFragment extends DialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LogoutClickListener yesListener = new LogoutClickListener(this, 0);
        LogoutClickListener noListener = new LogoutClickListener(this, 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage("Are you sure?")
               .setNegativeButton("Yes", yesListener)
               .setPositiveButton("No", noListener)
               .setTitle("Logout");
        return builder.create();
    }

}
