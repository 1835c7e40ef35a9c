// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.PolygonHoleOptions (a hole cut out of a polygon;
// nothing is drawn, so its points are not kept).
package com.amap.api.maps.model;

public class PolygonHoleOptions {

    public PolygonHoleOptions addAll(Iterable<LatLng> points) {
        return this;
    }
}
