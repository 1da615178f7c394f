package strings;

/**
 * The string joins of the marks card URL.
 */
public final class StringFormat {
    /** Appends both texts to the builder and returns it. */
    public static StringBuilder appendPair(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second);
    }

    /** Appends the text and returns the whole string. */
    public static String appendToString(StringBuilder builder, String text) {
        return builder.append(text).toString();
    }
}
