package permissiongroups;

import android.Manifest;

/** Permission groups requested through permissions.PermissionRequest. */
public final class Schedulers2 {
    private Schedulers2() {
    }

    public static String camera() {
        return Manifest.permission.CAMERA;
    }
}
