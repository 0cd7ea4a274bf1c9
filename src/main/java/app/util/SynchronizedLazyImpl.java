/*
 * Computes a value on the first getValue call and returns the cached value after that. Reads first
 * check the volatile _value without locking, and only the first computation synchronizes on the
 * lock. The lock is the lazy itself unless another one is given.
 */
package app.util;

import java.io.Serializable;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

final class SynchronizedLazyImpl<T> implements Lazy<T>, Serializable {
    private Function0<? extends T> initializer;
    /**
     * Holds the UNINITIALIZED_VALUE sentinel until computed, so a computed null can be told apart
     * from "not computed yet".
     */
    private volatile Object _value;

    private final Object lock;

    public SynchronizedLazyImpl(Function0<? extends T> initializer, Object lock) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        this._value = UNINITIALIZED_VALUE.INSTANCE;
        this.lock = lock == null ? this : lock;
    }

    // Bit 2 of the mask means the lock argument was left out.
    public SynchronizedLazyImpl(Function0 initializer, Object lock, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(initializer, (mask & 2) != 0 ? null : lock);
    }

    public boolean isInitialized() {
        return this._value != UNINITIALIZED_VALUE.INSTANCE;
    }

    @Override
    public T getValue() {
        Object value = this._value;
        UNINITIALIZED_VALUE uninitialized = UNINITIALIZED_VALUE.INSTANCE;
        if (value != uninitialized) {
            return (T) value;
        }
        Object result;
        // Checked again under the lock so the initializer runs only once.
        synchronized (lock) {
            result = this._value;
            // If the initializer throws, _value keeps the sentinel and initializer is kept, so the
            // next getValue tries again.
            if (result == uninitialized) {
                Function0<? extends T> function = initializer;
                Intrinsics.checkNotNull(function);
                result = function.invoke();
                this._value = result;
                // Dropping the initializer lets whatever it captured be garbage-collected once the
                // value exists.
                initializer = null;
            }
        }
        return (T) result;
    }

    @Override
    public String toString() {
        // Checks isInitialized first, so printing never triggers the computation.
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
