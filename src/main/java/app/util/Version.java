/*
 * Holds a major.minor.patch version whose components must each be 0 to 255. The constructor packs
 * them into one int code, and ordering, equality and hashing all use that code alone.
 */
package app.util;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

public final class Version implements Comparable<Version> {
    private final int major;
    private final int minor;
    private final int patch;
    /**
     * Packed as major<<16 | minor<<8 | patch, so comparing codes orders by major, then minor, then
     * patch.
     */
    private final int code;

    public static final Companion Companion = new Companion(null);

    public static final Version DEFAULT = VersionDefaults.create();

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.code = encode(major, minor, patch);
    }

    // Packs the three components into one int, one byte each.
    private final int encode(int major, int minor, int patch) {
        // For example, 1.256.0 throws here, because 256 would spill into the major byte.
        boolean inRange = new IntRange(0, 255).contains(major) && new IntRange(0, 255).contains(minor) && new IntRange(0, 255).contains(patch);
        if (!inRange) {
            throw new IllegalArgumentException("Version components are out of range: " + major + '.' + minor + '.' + patch);
        }
        // For example, 1.2.3 gives 65536 + 512 + 3 = 66051.
        return (major << 16) + (minor << 8) + patch;
    }

    @Override
    public int compareTo(Version other) {
        Intrinsics.checkNotNullParameter(other, "other");
        // Codes lie between 0 and 16777215, so the difference can't overflow. Its sign gives the
        // order.
        return this.code - other.code;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        Version version = object instanceof Version ? (Version)object : null;
        if (version == null) {
            return false;
        }
        return this.code == version.code;
    }

    @Override
    public int hashCode() {
        return this.code;
    }

    @Override
    public String toString() {
        // For example, 1.2.3 prints as "1.2.3".
        return this.major + "." + this.minor + "." + this.patch;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
