package app.util.collections;

import java.util.Map;

/**
 * Static forwarders to the map helpers with no logic of their own.
 */
public final class MapsKt extends MapsKtBase {
    /**
     * Used by IterablesKt.toSet to presize its LinkedHashSet.
     */
    public static int mapCapacity(int expectedSize) {
        return MapsJvmKt.mapCapacity(expectedSize);
    }

    public static Map emptyMap() {
        return MapsKtCommon.emptyMap();
    }

    public static Map toMap(Iterable iterable) {
        return MapsKtCommon.toMap(iterable);
    }

    public static Map optimizeReadOnlyMap(Map map) {
        return MapsKtCommon.optimizeReadOnlyMap(map);
    }
}
