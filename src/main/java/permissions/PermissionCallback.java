package permissions;

import java.util.List;

/** Result of a {@link PermissionRequest}: the permissions granted and those denied. */
public interface PermissionCallback {
    void onResult(List<String> grantedList, List<String> deniedList);
}
