package util;

import app.absence.LoginFragment;

/**
 * The name the news fetch calls the params cipher by (LoginFragment.encrypt).
 */
public final class CryptoUtil {
    public static String encodeParams(String data, String secret) {
        return LoginFragment.encrypt(data, secret);
    }
}
