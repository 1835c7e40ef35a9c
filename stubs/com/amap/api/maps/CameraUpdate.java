// Stand-in for the AMap 3D map SDK class com.amap.api.maps.CameraUpdate (a camera move made by CameraUpdateFactory).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {

    /** The camera after this update, from the current camera and the map view's size in pixels. */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
