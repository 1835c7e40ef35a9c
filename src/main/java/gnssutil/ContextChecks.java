/*
 * A static lifecycle check in which a null, finishing or destroyed activity all give false.
 */
package gnssutil;

import android.app.Activity;

/** Lifecycle checks. */
public final class ContextChecks {
    private ContextChecks() {
    }

    /** True while the activity is neither finishing nor destroyed. */
    public static boolean isActivityActive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
