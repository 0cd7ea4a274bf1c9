/*
 * Attaches exception to throwable as suppressed, skipping the case where both are the same object,
 * which Throwable.addSuppressed rejects.
 */
package app.util;

import kotlin.jvm.internal.Intrinsics;

class ExceptionUtils {

    public static void addSuppressedException(Throwable throwable, Throwable exception) {
        Intrinsics.checkNotNullParameter(throwable, "<this>");
        Intrinsics.checkNotNullParameter(exception, "exception");
        if (throwable != exception) {
            throwable.addSuppressed(exception);
        }
    }

}
