/*
 * Both result hooks default to empty bodies, so implementers override only the one they handle.
 */
package permission;

import android.content.Intent;

public interface PermissionCallbacks {

    /**
     * 权限结果回调方法，与 Activity.onRequestPermissionsResult 的参数一致
     */
    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    /**
     * 跳转回调方法，与 Activity.onActivityResult 参数一致
     */
    default void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
