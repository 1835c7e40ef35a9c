/*
 * Static helpers turn a C/N0 value into a horizontal offset on the legend scale and apply offsets
 * to views as margins.
 */
package gpsutil;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Places the C/N0 average labels on the sky legend's 10..45 dB-Hz scale. */
public final class SnrLayoutHelper {
    /** The legend scale: 10 dB-Hz at its left end, 45 at its right. */
    public static final float MIN_SNR = 10f;
    public static final float MAX_SNR = 45f;
    /** The legend scale is this many dp wide. */
    public static final float SCALE_WIDTH_DP = 140f;

    private SnrLayoutHelper() {
    }

    public static float clampSnr(float snr) {
        return Math.max(MIN_SNR, Math.min(MAX_SNR, snr));
    }

    /**
     * Rounds to the nearest pixel; e.g. 70 dp at density 2.75 is 192.5, which becomes 193.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The left offset in dp of a C/N0 value on the legend scale. */
    public static float snrToOffsetDp(float snr) {
        // Clamping first pins out-of-range values to the ends. E.g. 27.5 dB-Hz gives (17.5 / 35) ·
        // 140 = 70 dp, and 5 gives 0.
        return (clampSnr(snr) - MIN_SNR) / (MAX_SNR - MIN_SNR) * SCALE_WIDTH_DP;
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // The view's layout params must already be MarginLayoutParams, or this cast throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }
}
