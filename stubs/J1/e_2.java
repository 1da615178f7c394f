package J1;

import java.util.Collection;

import kotlin.collections.CollectionsKt;

/**
 * Stands for the shrunk build's kotlin.collections.CollectionsKt: j0 is toCollection.
 */
public final class e_2 {
    private e_2() {
    }

    public static <T, C extends Collection<? super T>> C j0(Iterable<? extends T> source, C destination) {
        return CollectionsKt.toCollection(source, destination);
    }
}
