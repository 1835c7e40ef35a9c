// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.TextOptions. Position and visibility are kept.
package com.amap.api.maps.model;

public final class TextOptions {
    LatLng position;
    boolean visible = true;

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * The text is dropped here; AMap's TextOptions keeps it for getText.
     */
    public TextOptions text(String text) {
        return this;
    }

    public TextOptions fontColor(int fontColor) {
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        return this;
    }

    public TextOptions backgroundColor(int backgroundColor) {
        return this;
    }

    public TextOptions align(int alignX, int alignY) {
        return this;
    }
}
