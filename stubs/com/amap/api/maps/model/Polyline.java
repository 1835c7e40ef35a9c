// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.Polyline. It keeps its points and z-index for the code to read
// back; looks (width, colour, visibility) are not kept, as nothing is drawn.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Polyline {
    private final Collection<Object> owner;
    private List<LatLng> points;
    /**
     * Always starts at 0, as this PolylineOptions stub takes no z-index; only setZIndex changes
     * it.
     */
    private float zIndex;

    /** Made by AMap.addPolyline; owner is the map's overlay list. */
    public Polyline(PolylineOptions options, Collection<Object> owner) {
        this.owner = owner;
        points = new ArrayList<>(options.points);
    }

    public void remove() {
        owner.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void setWidth(float width) {
    }

    public void setColor(int color) {
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setVisible(boolean visible) {
    }
}
