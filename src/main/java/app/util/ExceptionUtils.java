package app.util;

import i5.Intrinsics;

class ExceptionUtils {

    public static void addSuppressedException(Throwable throwable, Throwable exception) {
        Intrinsics.e(throwable, "<this>");
        Intrinsics.e(exception, "exception");
        // A throwable is never added as suppressed to itself.
        if (throwable != exception) {
            c5.b_2.a.a(throwable, exception);
        }
    }

}
