/*
 * Holds one int view id constant, assigned once in the static initializer.
 */
package app.layout.ids;

public abstract class ResourceIdsSetB {
    public static final int viewId;

    static {
        viewId = 2131297323;
    }
}
