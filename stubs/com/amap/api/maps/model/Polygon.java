// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.Polygon. It keeps its points and z-index for the code to read
// back; looks (stroke, fill, visibility) are not kept, as nothing is drawn.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polygon {
    private final Collection<Object> owner;
    private List<LatLng> points;
    /**
     * Always starts at 0, as this PolygonOptions stub takes no z-index; only setZIndex changes it.
     */
    private float zIndex;

    /** Made by AMap.addPolygon; owner is the map's overlay list. */
    public Polygon(PolygonOptions options, Collection<Object> owner) {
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

    public void setStrokeWidth(float strokeWidth) {
    }

    public void setStrokeColor(int strokeColor) {
    }

    public void setFillColor(int fillColor) {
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
