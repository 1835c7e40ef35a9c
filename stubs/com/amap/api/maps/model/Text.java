// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.Text. It keeps its position and visibility for the
// code to read back; nothing is drawn.
package com.amap.api.maps.model;

import java.util.Collection;

public final class Text {
    private final Collection<Object> owner;
    private LatLng position;
    private boolean visible;

    /** Made by AMap.addText; owner is the map's overlay list. */
    public Text(TextOptions options, Collection<Object> owner) {
        this.owner = owner;
        position = options.position;
        visible = options.visible;
    }

    public void remove() {
        owner.remove(this);
    }

    public void destroy() {
        remove();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The z-index is ignored in this stub, whereas AMap's Text keeps it.
     */
    public void setZIndex(float zIndex) {
    }
}
