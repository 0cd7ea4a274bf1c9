package app.util;

import kotlin.KotlinVersion;

/**
 * Gives Version.DEFAULT: the version of the kotlin-stdlib on the class path.
 */
final class VersionDefaults {
    static Version create() {
        return new Version(KotlinVersion.CURRENT.getMajor(), KotlinVersion.CURRENT.getMinor(), KotlinVersion.CURRENT.getPatch());
    }
}
