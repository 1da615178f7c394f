package J1;

import kotlin.collections.MapsKt;

/**
 * Stands for the shrunk build's kotlin.collections.MapsKt: S0 is mapCapacity.
 */
public final class p_2 {
    private p_2() {
    }

    public static int S0(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }
}
