/*
 * Holds one public static int constant inside an abstract holder class.
 */
package app.res2;

public abstract class LayoutIds {
    public static final int layoutId = 2131492984;

}
