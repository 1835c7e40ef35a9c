// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.ArcOptions (an arc through three points).
package com.amap.api.maps.model;

public final class ArcOptions {

    /**
     * The points, width and colour are dropped here, while the SDK keeps them.
     */
    public ArcOptions point(LatLng start, LatLng passed, LatLng end) {
        return this;
    }

    public ArcOptions strokeWidth(float strokeWidth) {
        return this;
    }

    public ArcOptions strokeColor(int strokeColor) {
        return this;
    }
}
