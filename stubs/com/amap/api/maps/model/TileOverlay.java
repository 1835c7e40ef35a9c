// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.TileOverlay. No tiles are fetched or drawn.
package com.amap.api.maps.model;

import java.util.Collection;

public final class TileOverlay {
    private final Collection<Object> owner;
    private boolean visible = true;

    /** Made by AMap.addTileOverlay; owner is the map's overlay list. */
    public TileOverlay(TileOverlayOptions options, Collection<Object> owner) {
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }

    public void clearTileCache() {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
