// Stand-in for the AMap 3D map SDK class com.amap.api.maps.AMapOptions. The plain map has no tilt, so the option
// changes nothing.
package com.amap.api.maps;

public class AMapOptions {

    public AMapOptions tiltGesturesEnabled(boolean enabled) {
        return this;
    }
}
