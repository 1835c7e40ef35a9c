/*
 * Runs an AMap location client from construction onward and hands each fix to the subclass through
 * onLocation. The constructor sets privacy consent, builds and configures the client and starts
 * updates at once. stop and restart act on that same client, and destroy releases it.
 */
package location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public abstract class LocationHelper {
    private AMapLocationClient client;

    public LocationHelper(Context appContext) {
        initLocation(appContext);
    }

    private void initLocation(Context appContext) {
        // Consent is recorded before the client is constructed, which the AMap SDK expects.
        AMapLocationClient.updatePrivacyShow(appContext, true, true);
        AMapLocationClient.updatePrivacyAgree(appContext, true);
        try {
            client = new AMapLocationClient(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.setLocationListener(listener);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationCacheEnable(true);
        option.setNeedAddress(true);
        // 2000 ms asks for a fix about every two seconds.
        option.setInterval(2000);
        client.setLocationOption(option);
        client.startLocation();
    }

    /**
     * Field initializers run before the constructor body, so listener is already set when
     * initLocation registers it.
     */
    AMapLocationListener listener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            onLocation(aMapLocation);
        }
    };

    protected abstract void onLocation(AMapLocation aMapLocation);

    public void stop() {
        client.stopLocation();
    }

    public void destroy() {
        if (client != null)
            client.onDestroy();
        // With the field null, restart skips its work.
        client = null;
    }

    public void restart() {
        if (client != null) {
            client.stopLocation();
            client.startLocation();
        }
    }
}
