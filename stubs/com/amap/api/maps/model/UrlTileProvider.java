// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.UrlTileProvider (tiles by URL; nothing is
// downloaded here, so the tile size is not kept).
package com.amap.api.maps.model;

import java.net.URL;

public abstract class UrlTileProvider {

    public UrlTileProvider(int width, int height) {
    }

    public abstract URL getTileUrl(int x, int y, int zoom);
}
