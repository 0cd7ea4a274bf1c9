package app.util;

import i5.Intrinsics;

public final class ResultKt {
    public static final Object failure(Throwable exception) {
        Intrinsics.e(exception, "exception");
        // Wrapped in Failure so the Result helpers can tell it apart from a success value.
        return new Result.Failure(exception);
    }


}
