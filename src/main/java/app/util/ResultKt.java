/*
 * Wraps a non-null Throwable in Result.Failure, the form that Result's _impl checks report as a
 * failure.
 */
package app.util;

import kotlin.jvm.internal.Intrinsics;

public final class ResultKt {
    public static final Object failure(Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        return new Result.Failure(exception);
    }


}
