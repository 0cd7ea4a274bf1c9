/*
 * Public wrappers that forward map helpers straight to the Kotlin standard library's MapsKt, using
 * raw Map types.
 */
package app.util.collections;

import java.util.Map;

public final class MapsKt extends MapsKtBase {
    /**
     * Gives a hash capacity large enough to hold expectedSize entries without rehashing;
     * IterablesKt.toSet uses it to size its LinkedHashSet.
     */
    public static int mapCapacity(int expectedSize) {
        return kotlin.collections.MapsKt.mapCapacity(expectedSize);
    }

    public static Map emptyMap() {
        return kotlin.collections.MapsKt.emptyMap();
    }

    public static Map toMap(Iterable iterable) {
        return kotlin.collections.MapsKt.toMap(iterable);
    }

    public static Map optimizeReadOnlyMap(Map map) {
        return kotlin.collections.MapsKt.optimizeReadOnlyMap(map);
    }
}
