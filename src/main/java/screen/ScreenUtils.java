/*
 * Reads the width from the context's resources on every call, so the value follows configuration
 * changes such as rotation.
 */
package screen;

import android.content.Context;

/**
 * Screen metrics the screens ask for.
 */
public abstract class ScreenUtils {

    /** The display width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
