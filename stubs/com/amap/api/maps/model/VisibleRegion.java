// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.VisibleRegion (the part of the map in the view).
package com.amap.api.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
