/*
 * Implements DeviceInfoProvider by keeping the Context passed to init and handing it to static
 * DeviceInfoReader calls for the app name, version name and installed state. init must run before
 * those getters, or they receive a null context; clear and release do nothing.
 */
package app.device;

import android.content.Context;

import deviceinfo.DeviceInfoProvider;
import deviceinfo.DeviceInfoUtils;
import deviceinfo.InitCallback;

public class AndroidDeviceInfo implements DeviceInfoProvider {

    private Context context;

    @Override
    public void init(Context context, InitCallback callback) {
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public String getAppName() {
        return DeviceInfoReader.readAppName(context);
    }

    @Override
    public String getVersionName() {
        return DeviceInfoReader.readVersionName(context, DeviceInfoUtils.getIdentifier(context));
    }

    @Override
    public boolean isInstalled() {
        return DeviceInfoReader.checkInstalled(context);
    }

    @Override
    public void clear() {

    }

    @Override
    public void release() {

    }
}
