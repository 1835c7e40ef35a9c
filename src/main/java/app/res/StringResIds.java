/*
 * Exposes one fixed int constant, stringId, assigned in a static initializer.
 */
package app.res;

public abstract class StringResIds {
    public static final int stringId;

    static {
        stringId = 2131886872;
    }
}
