/*
 * Starts GPS location updates for a hosting fragment once both fine and coarse location
 * permissions are held, and routes each fix through a GpsLocationListener to the caller's
 * LocationCallback. When a permission is missing, startLocationUpdates shows a dialog. Its confirm
 * button leads through onPermissionDialogClick to a runtime request, and that request's result
 * calls startLocationUpdates again. onPermissionResult offers a second entry for a permission
 * result carrying request code 1111. The callback and the live listener are kept in step by
 * setCallback, whether it runs before or after updates start.
 */
package app.location;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.Toast;

import ca.RationaleMessage;
import ca.PermissionFilter;

import com.zalronex.coordinatemap.R;

import java.util.List;

import lc.PermissionCallback;
import lc.PermissionRequest;

import q9.HostFragment;

import s9.LocationInfo;

import sc.PermissionGroups;

import w9.PermissionChecker;

public class GpsLocator {

    private LocationCallback callback;
    private GpsLocationListener locationListener;
    private Context context;
    private HostFragment fragment;

    public GpsLocator(HostFragment fragment) {

        this.context = fragment.getContext();
        this.fragment = fragment;

    }

    private void showPermissionDialog() {
        final Activity activity = fragment.getActivity();
        // The dialog needs an Activity. When the fragment has none, the method returns quietly, so
        // no dialog and no permission request happen.
        if (activity == null) {
            return;
        }


        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("我们需要获取GPS使用权限，用于在指南针中显示当前位置、经纬度和方向辅助信息，是否立即授权")
                .setPositiveButton("立刻授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPermissionDialogClick(activity,dialog,  which);
                    }
                })
                .setNegativeButton("取消授权",null)
                .show();
    }

    private void requestLocationPermission(final Activity activity, final String rationaleMsg) {


        PermissionRequest.with(activity).permission(PermissionGroups.fineLocation()).permission(PermissionGroups.coarseLocation())
                .filter(new PermissionFilter())
                .rationale(new RationaleMessage(rationaleMsg))
                .request(new PermissionCallback() {
                    @Override
                    public void onResult(List permissionsGranted, List permissionsDenied) {
                        // The granted and denied lists are ignored and both permissions are
                        // checked again. A partial grant, such as coarse location only, therefore
                        // counts as a refusal and shows the toast.
                        if (hasLocationPermission()) {
                            startLocationUpdates();
                        } else {
                            Toast.makeText(context, "需要定位权限才能使用指南针定位信息", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    public void onPermissionDialogClick(Activity activity, DialogInterface dialog, int which) {
        requestLocationPermission(activity, "我们需要获取GPS使用权限，用于在指南针中显示当前位置、经纬度和方向辅助信息，是否立即授权");

    }

    public void startLocationUpdates() {

        if (hasLocationPermission()) {
            // When this check fails, the method returns without a dialog or a message, unlike the
            // missing-permission path below.
            if (!PermissionChecker.isAvailable(context)) {
                return;
            }

            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Unregistering the old listener before creating a new one keeps a single
            // registration. Without it, repeated starts, such as after a permission result, would
            // deliver each fix several times.
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            locationListener = new GpsLocationListener(context);
            // The new listener takes the callback current at this moment. If none is set yet,
            // fixes are dropped until setCallback is called.
            locationListener.setCallback(callback);

            // 第一个参数为定位的类型，我们定的GPS，第二个为最小通知时间间隔(ms)，3000就是3s,第三个参数为最小更新距离(m)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 10, locationListener);

            return;
        }

        // Reached only when at least one of the two permissions is missing.
        showPermissionDialog();
    }




    /**
     * Nothing happens for other request codes or for fewer than two results. Only the first two
     * entries are checked, and both must be granted or the denial toast is shown.
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 1111) {
            if (grantResults.length >= 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                } else {
                    Toast.makeText(context, R.string.permission_denide, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Both permissions must be granted; if either one is missing, the result is false.
     */
    public boolean hasLocationPermission() {
        if (androidx.core.content.b_2.a(context, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED  ||
                androidx.core.content.b_2.a(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return  true;
    }


    public void setCallback(LocationCallback callback) {
        this.callback = callback;

        // Forwarding to the live listener lets a new callback take effect without restarting
        // updates. A listener created later gets it in startLocationUpdates.
        if(this.locationListener != null)
        {
            this.locationListener.setCallback(callback);
        }
    }


    public interface LocationCallback {
        void onLocation(LocationInfo locationInfo);
    }
}
