package H0;

import app.absence.LoginFragment;

/**
 * The name the attendance task calls the params cipher by (LoginFragment.encrypt).
 */
public final class f {
    public static String u(String data, String secret) {
        return LoginFragment.encrypt(data, secret);
    }
}
