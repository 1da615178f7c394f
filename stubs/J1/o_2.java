package J1;

import java.util.Set;

import kotlin.collections.SetsKt;

/**
 * Stands for the shrunk build's kotlin.collections.EmptySet: a is Kotlin's empty set.
 */
public final class o_2 {
    public static final Set a = SetsKt.emptySet();

    private o_2() {
    }
}
