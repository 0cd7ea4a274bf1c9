package app.util.collections;

import java.util.Arrays;
import java.util.List;

/**
 * Fixed-size list view of an array (kotlin-stdlib's ArraysUtilJVM is package-private).
 */
class ArraysUtil {
    static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }
}
