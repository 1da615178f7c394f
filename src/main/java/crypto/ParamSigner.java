package crypto;

import app.absence.LoginFragment;

/**
 * The name the login task calls the params cipher by (LoginFragment.encrypt).
 */
public final class ParamSigner {
    public static String encrypt(String data, String secret) {
        return LoginFragment.encrypt(data, secret);
    }
}
