// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.TileOverlay. No tiles are fetched: it only keeps its options.
package com.amap.api.maps.model;

import java.util.Collection;

public final class TileOverlay {
    private final Collection<Object> owner;
    private final String id;
    private final TileOverlayOptions options;
    private float zIndex;
    private boolean visible;

    /** Made by AMap.addTileOverlay; owner is the map's overlay list. */
    public TileOverlay(TileOverlayOptions options, Collection<Object> owner, String id) {
        this.owner = owner;
        this.id = id;
        this.options = options;
        zIndex = options.zIndex;
        visible = options.visible;
    }

    public void remove() {
        owner.remove(this);
    }

    public void clearTileCache() {
    }

    public String getId() {
        return id;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
