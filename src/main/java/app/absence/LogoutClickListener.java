package app.absence;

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
            SharedPreferences sharedPrefs = frag.K().getSharedPreferences("MyPrefs", 0);
            sharedPrefs.edit().clear().apply();
            ((MainActivity)frag.K()).loadMenuItems();
            androidx.fragment.app.FragmentManager fm = frag.K().u();
            androidx.fragment.app.a_2 trans = new androidx.fragment.app.a_2(fm);
            LoginFragment login = new LoginFragment();
            trans.h(R.id.frame_container, login);
            trans.d(false);
            break;
        }
        default: {
            LogoutDialogFragment frag = owner;
            androidx.fragment.app.FragmentManager fm = frag.K().u();
            androidx.fragment.app.a_2 trans = new androidx.fragment.app.a_2(fm);
            NewsFragment news = new NewsFragment();
            trans.h(R.id.frame_container, news);
            trans.d(false);
            break;
        }
    }
}
}
