/*
 * Public facade for list, set and iterable helpers: most methods forward to package-private
 * classes here, while collectionSizeOrDefault goes to the Kotlin standard library. Signatures use
 * raw types, so callers get unchecked List and Set results.
 */
package app.util.collections;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class CollectionsKt extends IterablesKt {
    /**
     * A call with exactly one argument binds to this overload rather than the varargs one, giving
     * a singleton list.
     */
    public static List listOf(Object element) {
        return CollectionsJvmKt.listOf(element);
    }

    public static List listOf(Object... elements) {
        return ListsKt.listOf(elements);
    }

    public static List optimizeReadOnlyList(List list) {
        return ListsKt.optimizeReadOnlyList(list);
    }

    /**
     * Never returns normally, because ListsKt.throwIndexOverflow always throws
     * ArithmeticException.
     */
    public static void throwIndexOverflow() {
        ListsKt.throwIndexOverflow();
    }

    /**
     * Returns the size for a Collection and defaultSize for any other Iterable.
     */
    public static int collectionSizeOrDefault(Iterable iterable, int defaultSize) {
        return kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, defaultSize);
    }

    public static boolean addAll(Collection collection, Iterable iterable) {
        return MutableCollectionsKt.addAll(collection, iterable);
    }

    public static List toList(Iterable iterable) {
        return IterablesKt.toList(iterable);
    }

    public static Set toSet(Iterable iterable) {
        return IterablesKt.toSet(iterable);
    }

    public static List zip(Iterable iterable, Iterable other) {
        return IterablesKt.zip(iterable, other);
    }
}
