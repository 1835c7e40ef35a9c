package app.mapui;

import com.zalronex.coordinatemap.Activity.data;

public abstract class DensityUtil {
    /**
     * dp*density = px
     * @param dpValue dp
     * @return px
     */
    public static int dpToPx(float dpValue) {
        float density = data.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel, e.g. 10 dp at density 2.75 is 27.5 and becomes
        // 28 px.
        return (int) (dpValue * density+0.5F);
    }
}
