/*
 * Holds a single integer resource id as a compile-time constant.
 */
package app.resources2;

public abstract class ResourceIds {
    public static final int resourceId = 2131297322;
}
