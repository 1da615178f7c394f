package util;

/**
 * Entry points of the portal's params cipher (all of them hand on to LoginFragment.encrypt) and
 * the image loader's log.
 */
public class ParamSigner {
    /** Encrypts a query string with the session's key, as the portal's params value. */
    public static String sign(String data, String secret) {
        return app.absence.LoginFragment.encrypt(data, secret);
    }

    public static String encode(String data, String secret) {
        return app.absence.LoginFragment.encrypt(data, secret);
    }
}
