package app.util.collections;

import java.util.List;

/**
 * Base of ArrayUtilsKt: the array helpers it forwards to, handed on to kotlin-stdlib's ArraysKt
 * (which is final, so it can't be the base itself).
 */
class ArraysKt {
    public static List asList(Object[] array) {
        return kotlin.collections.ArraysKt.asList(array);
    }

    public static char single(char[] array) {
        return kotlin.collections.ArraysKt.single(array);
    }

    public static Object singleOrNull(Object[] array) {
        return kotlin.collections.ArraysKt.singleOrNull(array);
    }

    public static List toList(Object[] array) {
        return kotlin.collections.ArraysKt.toList(array);
    }
}
