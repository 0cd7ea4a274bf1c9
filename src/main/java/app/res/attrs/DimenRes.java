/*
 * Integer resource identifiers for four padding dimensions, named from small to extra large.
 */
package app.res.attrs;

public final class DimenRes {

    public static final int smallPadding = 2131165619;

    public static final int mediumPadding = 2131165620;

    public static final int largePadding = 2131165621;

    public static final int xlargePadding = 2131165622;
}
