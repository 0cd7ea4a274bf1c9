package app.util;

import h5.Function0;
import i5.Intrinsics;

class LazyKt {
    public static <T> Lazy<T> lazy(Function0<? extends T> function0) {
        Intrinsics.e(function0, "initializer");
        // Mask 2 leaves out the lock, so the lazy value locks on itself.
        return new SynchronizedLazyImpl<>(function0, null, 2, null);
    }
}
