/*
 * Holds an immutable, serializable pair of values whose equality and hash depend on both elements,
 * with nulls allowed in either slot.
 */
package app.util;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Pair2<A, B> implements Serializable {
    private final A first;
    private final B second;

    public Pair2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public final A getFirst() {
        return first;
    }

    public final B getSecond() {
        return second;
    }

    /**
     * componentN returns the same values as the getters, under Kotlin's destructuring names.
     */
    public final A component1() {
        return first;
    }

    public final B component2() {
        return second;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof Pair2)) {
            return false;
        } else {
            Pair2 other = (Pair2)object;
            // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals, so null
            // elements compare without throwing.
            if (!Intrinsics.areEqual(this.first, other.first)) {
                return false;
            } else if (!Intrinsics.areEqual(this.second, other.second)) {
                return false;
            }
            return true;
        }
    }

    @Override
    public int hashCode() {
        A first = this.first;
        // For example, hashes 1 and 2 give 1*31+2 = 33, and a null element contributes 0.
        int result = (first == null ? 0 : first.hashCode()) * 31;
        B second = this.second;
        return result + (second != null ? second.hashCode() : 0);
    }

    @Override
    public String toString() {
        // For example, first 1 and second "x" give "(1, x)".
        return "(" + first + ", " + second + ")";
    }
}
