package work;

/**
 * Stands for the shrunk build's androidx.work.Data: EMPTY is the real empty Data.
 */
public final class Data {
    public static final androidx.work.Data EMPTY = androidx.work.Data.EMPTY;

    private Data() {
    }
}
