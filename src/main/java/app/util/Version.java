package app.util;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

public final class Version implements Comparable<Version> {
    private final int major;
    private final int minor;
    private final int patch;
    private final int code;

    public static final Companion Companion = new Companion(null);

    public static final Version DEFAULT = VersionDefaults.create();

    public Version(int i, int i2, int i3) {
        this.major = i;
        this.minor = i2;
        this.patch = i3;
        this.code = encode(i, i2, i3);
    }

    // Packs the three components into one int, one byte each.
    private final int encode(int i, int i2, int i3) {
        // Every component must lie in 0..255, or its bits would spill into the next field.
        boolean z = new IntRange(0, 255).contains(i) && new IntRange(0, 255).contains(i2) && new IntRange(0, 255).contains(i3);
        if (!z) {
            throw new IllegalArgumentException(("Version components are out of range: " + i + '.' + i2 + '.' + i3).toString());
        }
        // Each component takes one byte, so 1.2.3 encodes to (1<<16)+(2<<8)+3 = 66051.
        return (i << 16) + (i2 << 8) + i3;
    }

    @Override
    public int compareTo(Version version) {
        Intrinsics.checkNotNullParameter(version, "other");
        // Codes lie in 0..0xFFFFFF, so this subtraction cannot overflow.
        return this.code - version.code;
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
        // equals and hashCode both use code, which keeps them consistent with compareTo.
        return this.code == version.code;
    }

    @Override
    public int hashCode() {
        return this.code;
    }

    @Override
    public String toString() {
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
