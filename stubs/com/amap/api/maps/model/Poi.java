// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.Poi (a map POI passed to OnPOIClickListener;
// the stand-in map makes one for a tapped place of the search stand-in's PlaceList).
package com.amap.api.maps.model;

public class Poi {
    private final String name;
    private final LatLng coordinate;

    /**
     * The poiId is dropped here; AMap's Poi returns it from getPoiId.
     */
    public Poi(String name, LatLng coordinate, String poiId) {
        this.name = name;
        this.coordinate = coordinate;
    }

    public String getName() {
        return name;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }
}
