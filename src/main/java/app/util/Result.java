/*
 * Represents an outcome as a plain Object: a success is the value itself, and a failure is a
 * Failure wrapping a Throwable. The static _impl methods inspect such an Object only by testing
 * whether it is a Failure. ResultKt.failure builds the failure form.
 */
package app.util;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Result<T> implements Serializable {
    public static final Companion Companion = new Companion(null);

    /**
     * Returns the value unchanged, so a success costs no wrapper object.
     */
    public static <T> Object constructor_impl(Object value) {
        return value;
    }

    public static final Throwable exceptionOrNull_impl(Object $this) {
        return $this instanceof Failure ? ((Failure)$this).exception : null;
    }

    public static final boolean isFailure_impl(Object $this) {
        return $this instanceof Failure;
    }

    /**
     * A success holding null still counts as a success, since null is not a Failure.
     */
    public static final boolean isSuccess_impl(Object $this) {
        return !($this instanceof Failure);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final class Failure implements Serializable {
        /**
         * Never null; the constructor rejects null.
         */
        public final Throwable exception;

        public Failure(Throwable exception) {
            Intrinsics.checkNotNullParameter(exception, "exception");
            this.exception = exception;
        }

        @Override
        public boolean equals(Object other) {
            // Two failures are equal when their exceptions are equal, which for Throwables
            // normally means the same object.
            return other instanceof Failure && Intrinsics.areEqual(exception, ((Failure)other).exception);
        }

        @Override
        public int hashCode() {
            return exception.hashCode();
        }

        @Override
        public String toString() {
            return "Failure(" + exception + ')';
        }
    }


}
