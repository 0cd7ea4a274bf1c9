/*
 * List helpers shared by the facade classes: empty and varargs list creation, shrinking lists to
 * empty or singleton forms, and an overflow error.
 */
package app.util.collections;

import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

class ListsKt extends CollectionsJvmKt {
            public static final <T> Collection<T> asCollection(T[] array) {
                Intrinsics.checkNotNullParameter(array, "<this>");
                return new ArrayAsCollection(array, false);
            }

        public static final <T> List<T> emptyList() {
        return kotlin.collections.EmptyList.INSTANCE;
    }

    public static <T> List<T> listOf(T... elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        // A zero-length array gives the shared empty list instead of wrapping the array.
        return elements.length > 0 ? ArraysJvmKt.asList(elements) : emptyList();
    }

    /**
     * Returns the empty list for size 0 and a singleton of the first element for size 1; larger
     * lists come back as the same object, without copying.
     */
    public static <T> List<T> optimizeReadOnlyList(List<? extends T> list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        int size = list.size();
        if (size != 0) {
            return size != 1 ? (List<T>) list : CollectionsKt.listOf(list.get(0));
        }
        return emptyList();
    }

     public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }
}
