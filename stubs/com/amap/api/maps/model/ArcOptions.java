// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.ArcOptions (an arc through three points).
package com.amap.api.maps.model;

public final class ArcOptions {
    LatLng start;
    LatLng passed;
    LatLng end;
    float strokeWidth = 10f;
    int strokeColor = 0xFF000000;
    float zIndex;
    boolean visible = true;

    public ArcOptions point(LatLng start, LatLng passed, LatLng end) {
        this.start = start;
        this.passed = passed;
        this.end = end;
        return this;
    }

    public ArcOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public ArcOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public ArcOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
