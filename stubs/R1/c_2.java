package R1;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stands for the shrunk build's kotlin.jvm.internal.Intrinsics: d is checkNotNullExpressionValue,
 * e checkNotNullParameter.
 */
public final class c_2 {
    private c_2() {
    }

    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void e(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }
}
