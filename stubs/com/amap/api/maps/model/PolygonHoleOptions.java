// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.PolygonHoleOptions (a hole cut out of a polygon).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolygonHoleOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolygonHoleOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) this.points.add(p);
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
