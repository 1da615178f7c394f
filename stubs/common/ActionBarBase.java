package common;

import androidx.appcompat.app.ActionBar;

/**
 * Stands for the shrunk build's action bar: wraps the real support ActionBar; G0 sets its title.
 * encodeParams is the app's params cipher under this name (LoginFragment.encrypt).
 */
public final class ActionBarBase {
    public final ActionBar actionBar;

    public ActionBarBase(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public final void G0(CharSequence title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public static String encodeParams(String data, String secret) {
        return app.absence.LoginFragment.encrypt(data, secret);
    }
}
