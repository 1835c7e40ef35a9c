// Stand-in for the AMap 3D map SDK class com.amap.api.maps.AMapOptions (map options given when a MapView is made).
package com.amap.api.maps;

public class AMapOptions {
    private boolean tiltGesturesEnabled = true;

    public AMapOptions tiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
        return this;
    }
}
