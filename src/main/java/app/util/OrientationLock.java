/*
 * Pins an Activity to its current orientation and later releases it. lockOrientation chooses a
 * normal or reverse orientation from the display rotation, requests it, and records it in a map
 * keyed by the activity's hashCode. unlockOrientation releases only activities found in that map.
 * Both methods synchronize on the class, so they never interleave on the shared map.
 */
package app.util;

import android.app.Activity;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

import android.os.Build;

public abstract class OrientationLock {

    /**
     * Maps an activity hashCode to the orientation constant it was locked to. Only a matching
     * entry lets unlockOrientation act.
     */
    private static final Map savedOrientations = new HashMap();

    private static int activityKey(final Activity activity) {
        return activity.hashCode();
    }

    /**
     * From API 30 the display comes from the Activity itself, and earlier from its WindowManager.
     * A missing display counts as not reversed.
     */
    private static boolean isReverseLandscape(final Activity activity) {
        Display display = null;
        if (Build.VERSION.SDK_INT >= 30) {
            display = activity.getDisplay();
        } else {
            final WindowManager windowManager = activity.getWindowManager();
            if (windowManager != null)
                display = windowManager.getDefaultDisplay();
        }
        if (display == null)
            return false;
        final int rotation = display.getRotation();
        // Rotations 2 and 3 are Surface.ROTATION_180 and ROTATION_270. For example, a landscape
        // device at rotation 3 locks to 8.
        return rotation == 2 || rotation == 3;
    }

    public static synchronized void lockOrientation(final Activity activity) {
        // An activity that already requests a specific orientation is left untouched, because only
        // -1, the unspecified orientation, is locked.
        if (activity.getRequestedOrientation() != -1)
            return;
        try {
            final android.content.res.Configuration config = activity.getResources().getConfiguration();
            switch (config.orientation) {
            default:
                break;

            case 1: // portrait: 9 = reverse portrait, 1 = portrait
                final int portraitOrientation = isReverseLandscape(activity) ? 9 : 1;
                activity.setRequestedOrientation(portraitOrientation);
                // The map is written after the request succeeds, so an IllegalStateException
                // thrown by setRequestedOrientation leaves no entry behind.
                savedOrientations.put(activityKey(activity), portraitOrientation);
                break;

            case 2: // landscape: 8 = reverse landscape, 0 = landscape
                final int landscapeOrientation = isReverseLandscape(activity) ? 8 : 0;
                activity.setRequestedOrientation(landscapeOrientation);
                savedOrientations.put(activityKey(activity), landscapeOrientation);
                break;
            }
        } catch (final IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void unlockOrientation(final Activity activity) {
        // The method returns early when the activity is already unspecified or has no saved entry,
        // so it never clears an orientation this class did not set.
        if (activity.getRequestedOrientation() == -1)
            return;
        final Integer orientation = (Integer) savedOrientations.get(activityKey(activity));
        if (orientation == null)
            return;
        if (orientation.intValue() == -1)
            return; 
        activity.setRequestedOrientation(-1);
    }
}
