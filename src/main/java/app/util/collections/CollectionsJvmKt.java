/*
 * Creates single-element lists and widens arrays to Object[]; null parameters are rejected through
 * Intrinsics checks.
 */
package app.util.collections;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

class CollectionsJvmKt {
    /**
     * Returns the same array only when isVarargs is true and its runtime class is exactly
     * Object[]; otherwise it copies into a new Object[] of equal length. A String[] is therefore
     * always copied, so storing a non-String element later cannot throw ArrayStoreException.
     */
    public static final <T> Object[] copyToArrayOfAny(T[] thisCollection, boolean isVarargs) {
        Intrinsics.checkNotNullParameter(thisCollection, "<this>");
        if (!isVarargs || !Intrinsics.areEqual(thisCollection.getClass(), Object[].class)) {
            Object[] copy = Arrays.copyOf(thisCollection, thisCollection.length, Object[].class);
            Intrinsics.checkNotNullExpressionValue(copy, "copyOf(this, this.size, Array<Any?>::class.java)");
            return copy;
        }
        return thisCollection;
    }

    /**
     * Collections.singletonList gives an immutable list of exactly one element, which may be null.
     */
    public static <T> List<T> listOf(T element) {
        List<T> singletonList = Collections.singletonList(element);
        Intrinsics.checkNotNullExpressionValue(singletonList, "singletonList(element)");
        return singletonList;
    }
}
