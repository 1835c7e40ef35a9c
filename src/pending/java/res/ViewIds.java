/*
 * Exposes the R.id.amap resource id as the viewId constant.
 */
package res;

public abstract class ViewIds {

    public static final int viewId = R.id.amap;

}
