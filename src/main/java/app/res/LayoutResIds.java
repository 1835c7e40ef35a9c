/*
 * Exposes one fixed int constant, layoutId, assigned in a static initializer.
 */
package app.res;

public abstract class LayoutResIds {
    public static final int layoutId;

    static {
        layoutId = 2130968901;
    }
}
