/*
 * Returns a Lazy that runs the initializer once, on its first getValue. Mask 2 drops the lock, so
 * the lazy locks on itself.
 */
package app.util;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

class LazyKt {
    public static <T> Lazy<T> lazy(Function0<? extends T> function0) {
        Intrinsics.checkNotNullParameter(function0, "initializer");
        return new SynchronizedLazyImpl<>(function0, null, 2, null);
    }
}
