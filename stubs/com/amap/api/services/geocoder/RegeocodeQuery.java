// Stand-in for the AMap search SDK class com.amap.api.services.geocoder.RegeocodeQuery (point and radius in metres;
// the code always passes AMap coordinates, GeocodeSearch.AMAP, so the coordinate type is not kept).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;
    private final float radius;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public float getRadius() {
        return radius;
    }
}
