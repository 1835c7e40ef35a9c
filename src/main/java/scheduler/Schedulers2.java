/*
 * Returns the platform's permission names through static methods, so callers can build requests
 * without referring to Manifest. The class has no state and cannot be instantiated.
 */
package scheduler;

import android.Manifest;

/** Runtime permission names handed to PermissionRequest.permission. */
public final class Schedulers2 {
    private Schedulers2() {
    }

    public static String fineLocation() {
        return Manifest.permission.ACCESS_FINE_LOCATION;
    }

    public static String coarseLocation() {
        return Manifest.permission.ACCESS_COARSE_LOCATION;
    }

    /**
     * When handed to PermissionRequest, this name is held back and asked for in a separate second
     * step.
     */
    public static String backgroundLocation() {
        return Manifest.permission.ACCESS_BACKGROUND_LOCATION;
    }

    public static String activityRecognition() {
        return Manifest.permission.ACTIVITY_RECOGNITION;
    }

    public static String postNotifications() {
        return Manifest.permission.POST_NOTIFICATIONS;
    }

    public static String camera() {
        return Manifest.permission.CAMERA;
    }
}
