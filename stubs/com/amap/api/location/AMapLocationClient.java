// Stand-in for the AMap location SDK class com.amap.api.location.AMapLocationClient. It hands on to Android's
// LocationManager (GPS provider, else network, else passive) and, like AMap, delivers GCJ02 coordinates inside
// China (WGS84 outside), with the address of the nearest place from the stand-in search when asked for.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;

import java.util.List;

public class AMapLocationClient {
    private static boolean privacyContained;
    private static boolean privacyShown;
    private static boolean privacyAgreed;

    private final Context context;
    private final LocationManager manager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private AMapLocation lastLocation;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            AMapLocation fix = toAMapLocation(location);
            lastLocation = fix;
            if (option.isOnceLocation()) stopLocation();
            if (listener != null) listener.onLocationChanged(fix);
        }
    };

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyContained = isContains;
        privacyShown = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    /** Like the SDK, refuses to be made before the privacy policy was shown and agreed to. */
    public AMapLocationClient(Context context) throws Exception {
        if (!(privacyContained && privacyShown && privacyAgreed)) {
            throw new Exception("AMap location: privacy policy not shown and agreed (updatePrivacyShow/updatePrivacyAgree)");
        }
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Asks LocationManager for a single provider: GPS if enabled, else network, else passive. The
     * AMap SDK instead runs its own positioning, which in high-accuracy mode combines GPS with
     * AMap's network location service.
     */
    public void startLocation() {
        String provider = LocationManager.PASSIVE_PROVIDER;
        List<String> enabled = manager.getProviders(true);
        if (enabled.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (enabled.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        try {
            manager.requestLocationUpdates(provider, option.getInterval(), 0f, fixListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            fail(provider, AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
        } catch (IllegalArgumentException e) {
            fail(provider, AMapLocation.ERROR_CODE_FAILURE_LOCATION, "定位失败：" + e.getMessage());
        }
    }

    private void fail(String provider, int code, String info) {
        final AMapLocation failure = new AMapLocation(provider);
        failure.setErrorCode(code);
        failure.setErrorInfo(info);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onLocationChanged(failure);
            }
        });
    }

    public void stopLocation() {
        manager.removeUpdates(fixListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** The last fix of this client, else the system's last known one. */
    public AMapLocation getLastKnownLocation() {
        if (lastLocation != null) return lastLocation;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                    LocationManager.PASSIVE_PROVIDER}) {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null) return toAMapLocation(known);
            }
        } catch (SecurityException | IllegalArgumentException ignored) {
        }
        return null;
    }

    private AMapLocation toAMapLocation(Location location) {
        AMapLocation fix = new AMapLocation(location);
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        if (!outOfChina(lat, lng)) {
            double[] gcj = wgs84ToGcj02(lat, lng);
            fix.setLatitude(gcj[0]);
            fix.setLongitude(gcj[1]);
        }
        // The address comes from GeocodeSearch within 200 m, and any failure leaves the fields
        // empty without being reported; the SDK gets the address from its own location service.
        if (option.isNeedAddress()) {
            try {
                RegeocodeAddress address = new GeocodeSearch(context).getFromLocation(new RegeocodeQuery(
                        new LatLonPoint(fix.getLatitude(), fix.getLongitude()), 200f, GeocodeSearch.AMAP));
                fix.setAddress(address.getFormatAddress());
                fix.setCity(address.getCity());
                fix.setCityCode(address.getCityCode());
            } catch (Exception ignored) {
            }
        }
        return fix;
    }

    // The published WGS84 -> GCJ02 formula (Krasovsky ellipsoid offsets).
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    static boolean outOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    static double[] wgs84ToGcj02(double lat, double lng) {
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
