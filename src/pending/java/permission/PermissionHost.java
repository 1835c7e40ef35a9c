/*
 * Joins the PermissionFragment contract with PermissionRequester in one type, restating four
 * fragment methods with unchanged signatures, so that one implementation serves both roles.
 */
package permission;

import android.app.Activity;
import android.content.Intent;

public interface PermissionHost extends PermissionFragment, PermissionRequester {

    /**
     * 获取 Activity
     */
    @Override
    Activity getActivity();

    /**
     * 申请权限
     */
    @Override
    void requestPermissions(String[] permissions, int requestCode);

    /**
     * 跳转 Intent
     */
    @Override
    void startActivity(Intent intent);

    /**
     * 跳转 Intent 并回调结果
     */
    @Override
    void startActivityForResult(Intent intent, int requestCode);
}
