/*
 * Public static wrappers that forward array helpers to ArraysKt and, for copyInto, to the
 * package-private ArraysJvmKt. copyInto takes the mask-and-marker form, where mask bits replace
 * chosen arguments with defaults before copying.
 */
package app.util.collections;

import java.util.List;

public final class ArrayUtilsKt extends ArraysKt {
    public static List asList(Object[] array) {
        return ArraysKt.asList(array);
    }

    public static Object[] copyInto(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
        return ArraysJvmKt.copyInto(source, destination, destinationOffset, startIndex, endIndex, mask, marker);
    }

    public static char single(char[] array) {
        return ArraysKt.single(array);
    }

    public static Object singleOrNull(Object[] array) {
        return ArraysKt.singleOrNull(array);
    }

    public static List toList(Object[] array) {
        return ArraysKt.toList(array);
    }
}
