// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.MyLocationStyle. The plain map draws no
// my-location dot, so the style is not kept.
package com.amap.api.maps.model;

public class MyLocationStyle {

    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public MyLocationStyle interval(long interval) {
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        return this;
    }
}
