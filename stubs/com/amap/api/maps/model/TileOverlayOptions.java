// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.TileOverlayOptions.
package com.amap.api.maps.model;

public final class TileOverlayOptions {
    UrlTileProvider tileProvider;
    float zIndex;
    boolean visible = true;

    public TileOverlayOptions tileProvider(UrlTileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public TileOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public UrlTileProvider getTileProvider() {
        return tileProvider;
    }
}
