/*
 * Passes the tag and message unchanged to Android's Log.d.
 */
package com.zalronex.coordinatemap.Compass.utils;

import android.util.Log;

/** Debug log wrapper. */
public class DLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
