// Stand-in for the AMap SDK core class com.amap.apis.utils.core.api.AMapUtilCoreApi (shared by the location and
// search SDKs). The stand-ins collect nothing, so the switch changes nothing.
package com.amap.apis.utils.core.api;

public class AMapUtilCoreApi {

    public static void setCollectInfoEnable(boolean enable) {
    }
}
