/*
 * Wraps an array as a read-only Collection: size is the array's length, and iteration goes through
 * a list view.
 */
package app.util.collections;

import java.util.AbstractCollection;
import java.util.Iterator;

/**
 * Read-only collection view of an array (kotlin-stdlib's ArrayAsCollection is package-private).
 */
final class ArrayAsCollection<T> extends AbstractCollection<T> {
    private final T[] values;

    ArrayAsCollection(T[] values, boolean isVarargs) {
        this.values = values;
    }

    @Override
    public Iterator<T> iterator() {
        // Arrays.asList is a view over the array, so later writes to the array are seen.
        return ArraysUtil.asList(values).iterator();
    }

    @Override
    public int size() {
        return values.length;
    }
}
