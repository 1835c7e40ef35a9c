/*
 * Seven static flags, one per export column, shared as global state; being static booleans, all
 * start false until something sets them.
 */
package util;

/**
 * Which columns a point export writes. data.initspfFileSetting loads them from the "putout_set"
 * preferences at start.
 */
public class PutoutSettings {
    public static boolean showName;
    public static boolean showWgs;
    public static boolean showAltitude;
    public static boolean showBaidu;
    public static boolean showDescribe;
    public static boolean showAddress;
    public static boolean showPhoto;
}
