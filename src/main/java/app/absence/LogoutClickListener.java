package app.absence;

import android.content.Context;
import androidx.fragment.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.belmebex.christuniversity.MainActivity;
import com.belmebex.christuniversity.R;

public final class LogoutClickListener implements DialogInterface.OnClickListener {
    public final LogoutDialogFragment owner;
    public final int mode;

    public LogoutClickListener(LogoutDialogFragment fragment, int config) {
        owner = fragment;
        mode = config;

    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(mode) {
        case 0: {
            LogoutDialogFragment frag = owner;
            SharedPreferences sharedPrefs = frag.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            sharedPrefs.edit().clear().apply();
            ((MainActivity)frag.requireActivity()).loadMenuItems();
            androidx.fragment.app.FragmentManager fm = frag.requireActivity().getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            LoginFragment login = new LoginFragment();
            trans.replace(R.id.frame_container, login);
            trans.commit();
            break;
        }
        default: {
            LogoutDialogFragment frag = owner;
            androidx.fragment.app.FragmentManager fm = frag.requireActivity().getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            NewsFragment news = new NewsFragment();
            trans.replace(R.id.frame_container, news);
            trans.commit();
            break;
        }
    }
}
}
