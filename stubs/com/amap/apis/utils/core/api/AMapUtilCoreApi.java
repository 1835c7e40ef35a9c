// Stand-in for the AMap SDK core class com.amap.apis.utils.core.api.AMapUtilCoreApi (shared by the location and
// search SDKs). Nothing is collected here, so the flag is only kept.
package com.amap.apis.utils.core.api;

public class AMapUtilCoreApi {
    private static boolean collectInfoEnable = true;

    public static void setCollectInfoEnable(boolean enable) {
        collectInfoEnable = enable;
    }
}
