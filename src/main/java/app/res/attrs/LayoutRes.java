/*
 * Holds the integer resource identifier of the main layout as a constant.
 */
package app.res.attrs;

public final class LayoutRes {

    public static final int mainLayout = 2131427356;
}
