package app.coroutine;

import b5.c_2;
import i5.i_2;
import z4.d_2;

class ContinuationsKt {

    /**
     * Returns f() of a c_2 argument when that is non-null; in every other case returns the
     * argument itself.
     */
    public static <T> d_2<T> intercepted(d_2<? super T> continuation) {
        i_2.e(continuation, "<this>");
        c_2 impl = null;
        if (continuation instanceof c_2) {
            impl = (c_2) continuation;
        }
        d_2<Object> intercepted = null;
        if (impl != null) {
            intercepted = impl.f();
        }
        return (d_2<T>) ((intercepted == null) ? continuation : intercepted);
    }
}
