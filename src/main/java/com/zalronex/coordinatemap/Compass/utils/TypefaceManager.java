/*
 * Loads fonts from the app's assets fonts folder and keeps each Typeface in a static map keyed by
 * its asset path, so a path that loads is read from assets only once.
 */
package com.zalronex.coordinatemap.Compass.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceManager {
    private static HashMap<String, Typeface> mCache = new HashMap<String, Typeface>();

    public static Typeface get(Context c, String assetPath) {
        // A failed load stores nothing, so the next call for the same path tries the asset again.
        // For example, "a.ttf" loads fonts/a.ttf.
        if (!mCache.containsKey(assetPath)) {
            try {
                Typeface t;
                t = Typeface.createFromAsset(c.getAssets(), "fonts/" + assetPath);
                mCache.put(assetPath, t);
            } catch (Exception e) {
                // a missing font leaves the cache without an entry, so null is returned
            }
        }
        return mCache.get(assetPath);
    }
}
