/*
 * Creates a single-element set, used when a set result holds exactly one item.
 */
package app.util.collections;

import java.util.Collections;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

class SetsJvmKt {
        /**
         * Collections.singleton returns an immutable one-element set that accepts null.
         */
        public static final <T> Set<T> setOf(T element) {
                Set<T> singleton = Collections.singleton(element);
                Intrinsics.checkNotNullExpressionValue(singleton, "singleton(element)");
                return singleton;
        }
}
