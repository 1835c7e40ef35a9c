// Stand-in for the AMap 3D map SDK class com.amap.api.maps.MapsInitializer (SDK set-up: key, protocol, privacy
// flags). The stand-in map needs no key and no network, so nothing is kept.
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {

    public static void initialize(Context context) {
    }

    public static void setApiKey(String key) {
    }

    public static void setProtocol(int protocol) {
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
