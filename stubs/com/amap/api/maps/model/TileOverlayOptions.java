// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.TileOverlayOptions. No tiles are fetched, so
// neither the provider nor the cache settings are needed.
package com.amap.api.maps.model;

public final class TileOverlayOptions {

    public TileOverlayOptions tileProvider(UrlTileProvider tileProvider) {
        return this;
    }

    /**
     * The z-index is dropped too; AMap orders overlays by it.
     */
    public TileOverlayOptions zIndex(float zIndex) {
        return this;
    }

    public TileOverlayOptions diskCacheEnabled(boolean enabled) {
        return this;
    }

    public TileOverlayOptions diskCacheSize(int size) {
        return this;
    }

    public TileOverlayOptions diskCacheDir(String dir) {
        return this;
    }

    public TileOverlayOptions memoryCacheEnabled(boolean enabled) {
        return this;
    }

    public TileOverlayOptions memCacheSize(int size) {
        return this;
    }
}
