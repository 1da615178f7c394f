package util;

/**
 * Entry points of the portal's params cipher (all of them hand on to LoginFragment.encrypt) and
 * the image loader's log.
 */
public class ParamSigner {
    /** An info line of the image loader's log (Universal Image Loader's L). */
    public static void logInfo(String message) {
        com.nostra13.universalimageloader.utils.L.i(message);
    }

    /**
     * A line of the image loader's log at an android.util.Log priority (3 debug, 4 info, 5 warning,
     * 6 error), with its cause when there is one.
     */
    public static void log(int priority, Throwable cause, String message) {
        if (cause != null && priority != android.util.Log.ERROR) {
            message = message + "\n" + android.util.Log.getStackTraceString(cause);
        }
        switch (priority) {
            case android.util.Log.DEBUG:
                com.nostra13.universalimageloader.utils.L.d(message);
                break;
            case android.util.Log.INFO:
                com.nostra13.universalimageloader.utils.L.i(message);
                break;
            case android.util.Log.WARN:
                com.nostra13.universalimageloader.utils.L.w(message);
                break;
            default:
                com.nostra13.universalimageloader.utils.L.e(cause, message);
                break;
        }
    }

    /** Encrypts a query string with the session's key, as the portal's params value. */
    public static String sign(String data, String secret) {
        return app.absence.LoginFragment.encrypt(data, secret);
    }

    public static String encode(String data, String secret) {
        return app.absence.LoginFragment.encrypt(data, secret);
    }
}
