/*
 * Converts any Iterable to lists and sets, and zips two iterables. toList and toSet choose a
 * result by size: a shared empty instance for zero elements, a singleton for one and a fresh copy
 * for more, with LinkedHashSet keeping first-seen order for sets. Inputs that are not Collections
 * have no known size, so they are first drained into a mutable container and then shrunk the same
 * way.
 */
package app.util.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

class IterablesKt extends IterablesKtBase {
        /**
         * Adds every item in iteration order and returns the same destination, so callers can pass
         * a new container and use the result directly.
         */
        public static final <T, C extends Collection<? super T>> C toCollection(Iterable<? extends T> iterable, C destination) {
                Intrinsics.checkNotNullParameter(iterable, "<this>");
                Intrinsics.checkNotNullParameter(destination, "destination");
                for (T item : iterable) {
                    destination.add(item);
                }
                return destination;
        }

        /**
         * A List of three items yields a new ArrayList copy, a one-item Set yields a singleton of
         * that item, and an empty Collection yields the shared empty list; later changes to the
         * input do not show in a copy.
         */
        public static <T> List<T> toList(Iterable<? extends T> thisCollection) {
                        Intrinsics.checkNotNullParameter(thisCollection, "<this>");
            if (!(thisCollection instanceof Collection)) {
                return CollectionsKt.optimizeReadOnlyList(toMutableList(thisCollection));
            }
            Collection collection = (Collection) thisCollection;
            int size = collection.size();
            return size != 0 ? size != 1 ? toMutableList(collection) : CollectionsKt.listOf(thisCollection instanceof List ? ((List) thisCollection).get(0) : thisCollection.iterator().next()) : ListsKt.emptyList();
        }

        /**
         * Collections go to the overload below so ArrayList can size itself from the collection;
         * other iterables are appended one by one.
         */
        public static final <T> List<T> toMutableList(Iterable<? extends T> iterable) {
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        if (iterable instanceof Collection) {
            return toMutableList((Collection) iterable);
        }
        return toCollection(iterable, new ArrayList<>());
    }

     public static final <T> List<T> toMutableList(Collection<? extends T> thisCollection) {
        Intrinsics.checkNotNullParameter(thisCollection, "<this>");
        return new ArrayList(thisCollection);
    }

        /**
         * Duplicates collapse in every branch: three items of which two are equal give a
         * two-element LinkedHashSet in first-seen order.
         */
        public static <T> Set<T> toSet(Iterable<? extends T> thisCollection) {
                    Intrinsics.checkNotNullParameter(thisCollection, "<this>");
            if (!(thisCollection instanceof Collection)) {
                return SetsKt.optimizeReadOnlySet(toCollection(thisCollection, new LinkedHashSet<>()));
            }
            Collection collection = (Collection) thisCollection;
                switch (collection.size()) {
                    case 0:
                        return SetsKt.emptySet();
                    case 1:
                        T element;
                        if (!(thisCollection instanceof List)) {
                            element = thisCollection.iterator().next();
                        } else {
                            element = ((List<? extends T>) thisCollection).get(0);
                        }
                        return SetsJvmKt.setOf(element);
                    default:
                        // Pre-sizes the set with mapCapacity so the expected number of elements
                        // fits without rehashing.
                        return toCollection(thisCollection, new LinkedHashSet<>(MapsKt.mapCapacity(collection.size())));
                }
            }

        /**
         * Pairs elements position by position and stops when either side runs out, so [1, 2, 3]
         * with [a, b] gives (1, a) and (2, b). The initial capacity is the smaller size, counting
         * 10 for an input that is not a Collection.
         */
        public static <T, R> List<Pair<T, R>> zip(Iterable<? extends T> iterable, Iterable<? extends R> other) {
                    Intrinsics.checkNotNullParameter(iterable, "<this>");
            Intrinsics.checkNotNullParameter(other, "other");
            Iterator<? extends T> firstIterator = iterable.iterator();
            Iterator<? extends R> secondIterator = other.iterator();
            List result = new ArrayList(Math.min(CollectionsKt.collectionSizeOrDefault(iterable, 10), CollectionsKt.collectionSizeOrDefault(other, 10)));
            while (firstIterator.hasNext() && secondIterator.hasNext()) {
                    result.add(TuplesKt.to(firstIterator.next(), secondIterator.next()));
            }
            return result;
        }
}
