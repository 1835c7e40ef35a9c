/*
 * Turns display pixels into dp by dividing by the density. The status bar height stays in pixels
 * so that screenHeight can subtract it before that division.
 */
package app.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen sizes for ad slots: widths and heights in dp, the status bar in pixels. */
final class ScreenMetrics {

    private ScreenMetrics() {
    }

    static float screenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    static int statusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, so the height falls
        // back to 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    static float screenHeight(Context context, int statusBarHeight) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: 2400 px high, a 72 px bar and density 3 give (2400 - 72) / 3 = 776 dp.
        return (metrics.heightPixels - statusBarHeight) / metrics.density;
    }
}
