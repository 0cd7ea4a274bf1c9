/*
 * Array helpers that reject null array arguments through Intrinsics checks: asList wraps
 * ArraysUtil.asList, and copyInto copies a range with System.arraycopy. The seven-argument
 * copyInto sets defaulted arguments from a bit mask and then calls the five-argument form.
 */
package app.util.collections;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

class ArraysJvmKt extends ArraysJvmBase {
        public static final <T> List<T> asList(T[] array) {
                Intrinsics.checkNotNullParameter(array, "<this>");
                List<T> asList = ArraysUtil.asList(array);
                Intrinsics.checkNotNullExpressionValue(asList, "asList(this)");
                return asList;
        }

        /**
         * Copies the half-open range from startIndex up to endIndex into destination at
         * destinationOffset and returns destination. With startIndex 2 and endIndex 5, three
         * elements move; System.arraycopy throws if the range or the offset falls outside either
         * array.
         */
        public static final <T> T[] copyInto(T[] array, T[] destination, int destinationOffset, int startIndex, int endIndex) {
                Intrinsics.checkNotNullParameter(array, "<this>");
                Intrinsics.checkNotNullParameter(destination, "destination");
                System.arraycopy(array, startIndex, destination, destinationOffset, endIndex - startIndex);
                return destination;
        }

        // Bits in mask select defaults: 2 -> destinationOffset, 4 -> startIndex, 8 -> endIndex
        public static Object[] copyInto(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
                // For example, mask 10 sets bits 2 and 8, so destinationOffset becomes 0 and
                // endIndex becomes array.length while startIndex is kept; other bits are not
                // checked.
                if ((mask & 2) != 0) {
                destinationOffset = 0;
            }
            if ((mask & 4) != 0) {
                startIndex = 0;
            }
            if ((mask & 8) != 0) {
                endIndex = array.length;
            }
            return copyInto(array, destination, destinationOffset, startIndex, endIndex);
        }
}
