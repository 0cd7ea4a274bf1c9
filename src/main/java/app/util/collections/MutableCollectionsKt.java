/*
 * Bulk add that accepts any Iterable, not only a Collection.
 */
package app.util.collections;

import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

class MutableCollectionsKt extends MutableCollectionsKtBase {
        /**
         * Returns true if the collection changed. Collections take the addAll fast path, and other
         * iterables are added one at a time, so adding [x, x] to a set that lacks x adds it once
         * and still returns true.
         */
        public static <T> boolean addAll(Collection<? super T> collection, Iterable<? extends T> elements) {
                Intrinsics.checkNotNullParameter(collection, "<this>");
                Intrinsics.checkNotNullParameter(elements, "elements");
                if (elements instanceof Collection) {
                        return collection.addAll((Collection) elements);
            }
            boolean modified = false;
            for (T element : elements) {
                if (collection.add(element)) {
                    modified = true;
                }
            }
            return modified;
        }
}
