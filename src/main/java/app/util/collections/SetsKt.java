/*
 * Set counterparts of the list helpers: a shared empty set and shrinking of read-only sets by
 * size.
 */
package app.util.collections;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

class SetsKt extends SetsJvmKt {
    public static final <T> Set<T> emptySet() {
        return kotlin.collections.EmptySet.INSTANCE;
    }

    /**
     * Size 0 gives the shared empty set and size 1 a singleton of its only element; larger sets
     * come back as the same object.
     */
    public static final <T> Set<T> optimizeReadOnlySet(Set<? extends T> set) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        int size = set.size();
        if (size != 0) {
            if (size != 1) {
                return (Set<T>) set;
            }
            return SetsJvmKt.setOf(set.iterator().next());
        }
        return emptySet();
    }
}
