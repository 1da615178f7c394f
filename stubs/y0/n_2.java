package y0;

import androidx.work.Logger;

/**
 * Stands for the shrunk build's androidx.work.Logger: d() is Logger.get(), g a warning.
 */
public final class n_2 {
    private static final n_2 SHARED = new n_2();

    private n_2() {
    }

    public static n_2 d() {
        return SHARED;
    }

    public void g(String tag, String message) {
        Logger.get().warning(tag, message);
    }
}
