/*
 * Handles the two buttons of the logout dialog by mode. Mode 0 clears every entry in the "MyPrefs"
 * preferences, asks MainActivity to reload its menu items, and replaces the frame container with a
 * new LoginFragment. Any other mode keeps the preferences and shows a new NewsFragment instead.
 */
package app.absence;

import androidx.fragment.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Context;
import android.content.SharedPreferences;

import com.belmebex.christuniversity.MainActivity;
import com.belmebex.christuniversity.R;

public final class LogoutClickListener implements DialogInterface.OnClickListener {
    public final LogoutDialogFragment fragment;
    public final int mode;

    public LogoutClickListener(LogoutDialogFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;

    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(mode) {
        case 0: {
            SharedPreferences sharedPrefs = fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            // Clearing removes everything LoginTask stored, including the sttok001 token, the
            // authenticated flag and the user details, before the menu is reloaded.
            sharedPrefs.edit().clear().apply();
            ((MainActivity)fragment.requireActivity()).loadMenuItems();
            androidx.fragment.app.FragmentManager fm = fragment.requireActivity().getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            trans.replace(R.id.frame_container, new LoginFragment());
            trans.commit();
            break;
        }
        default: {
            androidx.fragment.app.FragmentManager fm = fragment.requireActivity().getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            trans.replace(R.id.frame_container, new NewsFragment());
            trans.commit();
            break;
        }
    }
}
}
