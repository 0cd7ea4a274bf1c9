package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Intrinsics;

class ContinuationsKt {

    /**
     * Returns intercepted() of a ContinuationImpl argument when that is non-null; in every other case returns the
     * argument itself.
     */
    public static <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
        Intrinsics.checkNotNullParameter(continuation, "<this>");
        ContinuationImpl impl = null;
        if (continuation instanceof ContinuationImpl) {
            impl = (ContinuationImpl) continuation;
        }
        Continuation<Object> intercepted = null;
        if (impl != null) {
            intercepted = impl.intercepted();
        }
        return (Continuation<T>) ((intercepted == null) ? continuation : intercepted);
    }
}
