// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.Text; it keeps its state for the code to read back.
package com.amap.api.maps.model;

import java.util.Collection;

public final class Text {
    private final Collection<Object> owner;
    private final String id;
    private LatLng position;
    private String text;
    private float zIndex;
    private boolean visible;
    private Object object;

    /** Made by AMap.addText; owner is the map's overlay list. */
    public Text(TextOptions options, Collection<Object> owner, String id) {
        this.owner = owner;
        this.id = id;
        position = options.position;
        text = options.text;
        zIndex = options.zIndex;
        visible = options.visible;
        object = options.object;
    }

    public void remove() {
        owner.remove(this);
    }

    public void destroy() {
        remove();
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
