package CryptoUtil;

import app.absence.LoginFragment;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * The name the results and attendance tasks call the params cipher by (LoginFragment.encrypt),
 * and the month names of the exam list.
 */
public final class ParamSigner {
    public static String signParams(String data, String secret) {
        return LoginFragment.encrypt(data, secret);
    }

    public static String encodeParams(String data, String secret) {
        return LoginFragment.encrypt(data, secret);
    }

    /** English name of a month numbered from 0 (January); "" for any other number. */
    public static String monthName(int month) {
        String[] months = DateFormatSymbols.getInstance(Locale.ENGLISH).getMonths();
        return month >= 0 && month < 12 ? months[month] : "";
    }
}
