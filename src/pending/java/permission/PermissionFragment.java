package permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Lists the fragment methods the permission flow uses, with the same names and signatures as the
 * platform Fragment. isAdded and isRemoving let callers check its state.
 */
public interface PermissionFragment extends xc.a_2 {

    /**
     * 获取 Activity
     */
    Activity getActivity();

    /**
     * 申请权限
     */
    void requestPermissions(String[] permissions, int requestCode);

    /**
     * 获取参数
     */
    Bundle getArguments();

    /**
     * 设置参数
     */
    void setArguments(Bundle arguments);

    /**
     * 设置是否保留实例
     */
    void setRetainInstance(boolean retain);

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

    /**
     * 当前 Fragment 是否已经添加到 Activity
     */
    boolean isAdded();

    /**
     * 当前 Fragment 是否正在销毁
     */
    boolean isRemoving();
}
