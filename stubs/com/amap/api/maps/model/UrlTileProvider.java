// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.UrlTileProvider (tiles by URL; nothing is downloaded here).
package com.amap.api.maps.model;

import java.net.URL;

public abstract class UrlTileProvider {
    private final int width;
    private final int height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract URL getTileUrl(int x, int y, int zoom);

    public int getTileWidth() {
        return width;
    }

    public int getTileHeight() {
        return height;
    }
}
