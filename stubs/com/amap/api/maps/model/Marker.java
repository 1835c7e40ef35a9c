// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.Marker. It keeps what the code and the stand-in
// map's tap test read back; looks (flat, alpha, rotation) are not kept, as nothing is drawn.
package com.amap.api.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Object> owner;
    private final String id;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private final String title;
    private final String snippet;
    private final boolean visible;
    private LatLng position;
    private boolean clickable = true;
    private float zIndex;
    private boolean removed;

    /** Made by AMap.addMarker; owner is the map's overlay list. */
    public Marker(MarkerOptions options, Collection<Object> owner, String id) {
        this.owner = owner;
        this.id = id;
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        title = options.title;
        snippet = options.snippet;
        visible = options.visible;
        zIndex = options.zIndex;
    }

    public void remove() {
        removed = true;
        owner.remove(this);
    }

    public boolean isRemoved() {
        return removed;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setFlat(boolean flat) {
    }

    public void setAlpha(float alpha) {
    }

    public void setRotateAngle(float rotateAngle) {
    }
}
