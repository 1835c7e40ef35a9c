/*
 * Returns, in input order, the permissions whose current check is not granted; an empty array
 * gives an empty list. Each call checks again, so grants made since an earlier call are reflected.
 */
package permissionui;

import java.util.ArrayList;
import java.util.List;

/** Keeps the permissions of a request that are not yet granted (the others need no system dialog). */
public class PermissionFilter {
    public List<String> missing(android.content.Context context, String[] permissions) {
        List<String> out = new ArrayList<>();
        for (String p : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, p)
                    != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                out.add(p);
            }
        }
        return out;
    }
}
