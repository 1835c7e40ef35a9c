/*
 * Both lists come from PermissionRequest and are never null, though either may be empty.
 */
package permission;

import java.util.List;

/** Result of a PermissionRequest: the requested permissions split into granted and denied. */
public interface PermissionCallback {
    void onResult(List<String> grantedList, List<String> deniedList);
}
