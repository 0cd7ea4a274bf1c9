/*
 * Holds the integer resource identifier of the title string as a constant.
 */
package app.res.strings;

public final class StringRes {

    public static final int titleRes = 2131821671;
}
