// Stand-in for the AMap 3D map SDK class com.amap.api.maps.MapsInitializer (SDK set-up: key, protocol, privacy flags).
// It only keeps the values; the stand-in map needs no key and no network.
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {
    public static final int HTTP = 1;
    public static final int HTTPS = 2;

    private static String apiKey;
    private static int protocol = HTTP;
    private static boolean privacyShown;
    private static boolean privacyContained;
    private static boolean privacyAgreed;

    public static void initialize(Context context) {
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static void setProtocol(int value) {
        protocol = value;
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyContained = isContains;
        privacyShown = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }
}
