/*
 * Converts latitude/longitude pairs between the three coordinate systems named by the int codes
 * WGS84, Baidu and GCJ2, and returns them as AMap LatLng values. Each public method switches on
 * the source system code, hands the math to JZLocationConverter and wraps its result in a new AMap
 * LatLng. A pair already in the target system is only rewrapped. The getlatlng overloads start
 * from a (0, 0) default instead of null, and one of them reads the coordinates stored on a
 * PointData.
 */
package com.zalronex.coordinatemap.computing;

import com.amap.api.maps.model.LatLng;
import com.zalronex.greendao.PointData;

public class Location3TheConvert {

    /**
     * Source-system codes matched by every switch in this class. A code outside 0 to 2 hits no
     * case, so the Conver methods return null and the getlatlng methods return (0, 0).
     */
    public static final int WGS84 = 0;
    public static final int Baidu = 1;
    public static final int GCJ2 = 2;

    public static com.amap.api.maps.model.LatLng ConverToBaidu(double latitude, double longitude, int system) {

        com.amap.api.maps.model.LatLng result = null;
        switch (system) {
            case WGS84:
                // There is no direct WGS84 to Baidu step here, so the point goes from WGS84 to
                // GCJ-02 first, and that result is then converted to BD-09.
                JZLocationConverter.LatLng gcj0020 = JZLocationConverter.wgs84ToGcj02(new JZLocationConverter.LatLng(latitude, longitude));
                JZLocationConverter.LatLng bdwgs84 = JZLocationConverter.gcj02ToBd09(gcj0020);
                result = new com.amap.api.maps.model.LatLng(bdwgs84.latitude, bdwgs84.longitude);
                break;
            case Baidu:
                result = new com.amap.api.maps.model.LatLng(latitude, longitude);
                break;
            case GCJ2:
                JZLocationConverter.LatLng bdgcj2 = JZLocationConverter.gcj02ToBd09(new JZLocationConverter.LatLng(latitude, longitude));
                result = new com.amap.api.maps.model.LatLng(bdgcj2.latitude, bdgcj2.longitude);
                break;
        }
        return result;
    }

    /**
     * Returns the point in GCJ-02. WGS84 and Baidu inputs each take one converter call; GCJ2 input
     * comes back unchanged in a new LatLng.
     */
    public static com.amap.api.maps.model.LatLng ConverToGCJ2(double latitude, double longitude, int system) {
        com.amap.api.maps.model.LatLng result = null;
        switch (system) {
            case WGS84:
                JZLocationConverter.LatLng gcj200 = JZLocationConverter.wgs84ToGcj02(new JZLocationConverter.LatLng(latitude, longitude));
                result = new com.amap.api.maps.model.LatLng(gcj200.latitude, gcj200.longitude);
                break;
            case Baidu:
                JZLocationConverter.LatLng gcj2bd = JZLocationConverter.bd09ToGcj02(new JZLocationConverter.LatLng(latitude, longitude));
                result = new com.amap.api.maps.model.LatLng(gcj2bd.latitude, gcj2bd.longitude);
                break;
            case GCJ2:
                result = new com.amap.api.maps.model.LatLng(latitude, longitude);
                break;
        }
        return result;
    }

    public static com.amap.api.maps.model.LatLng ConverToWGS84(double latitude, double longitude, int system) {
        com.amap.api.maps.model.LatLng result = null;
        switch (system) {
            case WGS84:
                result = new com.amap.api.maps.model.LatLng(latitude, longitude);
                break;
            // Works like ConverToGCJ2 with WGS84 as the target: Baidu and GCJ2 inputs each take a
            // single converter call.
            case Baidu:
                JZLocationConverter.LatLng wgs84bd = JZLocationConverter.bd09ToWgs84(new JZLocationConverter.LatLng(latitude, longitude));
                result = new com.amap.api.maps.model.LatLng(wgs84bd.latitude, wgs84bd.longitude);
                break;
            case GCJ2:
                JZLocationConverter.LatLng wgs84gcj2 = JZLocationConverter.gcj02ToWgs84(new JZLocationConverter.LatLng(latitude, longitude));
                result = new com.amap.api.maps.model.LatLng(wgs84gcj2.latitude, wgs84gcj2.longitude);

                break;
        }
        return result;
    }

    /**
     * Prefers the coordinates already stored on the point for the requested system. It converts
     * from the other stored pair only when the wanted latitude is null; the matching longitude is
     * not checked on its own. Baidu is not handled, so it yields the (0, 0) default.
     */
    public static com.amap.api.maps.model.LatLng getlatlng(PointData itempoint, int system) {
        com.amap.api.maps.model.LatLng result = new com.amap.api.maps.model.LatLng(0, 0);
        switch (system) {
            case WGS84:
                if (itempoint.getWgslatitude() != null) {
                    result = new com.amap.api.maps.model.LatLng(Double.valueOf(itempoint.getWgslatitude()), Double.valueOf(itempoint.getWgslongitude()));
                } else {
                    JZLocationConverter.LatLng wgs84gcj2 = JZLocationConverter.gcj02ToWgs84(new JZLocationConverter.LatLng(Double.valueOf(itempoint.getGcjlatitude()), Double.valueOf(itempoint.getGcjlongitude())));
                    result = new com.amap.api.maps.model.LatLng(wgs84gcj2.latitude, wgs84gcj2.longitude);
                }
                break;
            case Baidu:
                break;
            case GCJ2:
                if (itempoint.getGcjlatitude() != null) {
                    result = new com.amap.api.maps.model.LatLng(Double.valueOf(itempoint.getGcjlatitude()), Double.valueOf(itempoint.getGcjlongitude()));
                } else {
                    JZLocationConverter.LatLng gcj2wgs84 = JZLocationConverter.wgs84ToGcj02(new JZLocationConverter.LatLng(Double.valueOf(itempoint.getWgslatitude()), Double.valueOf(itempoint.getWgslongitude())));
                    result = new com.amap.api.maps.model.LatLng(gcj2wgs84.latitude, gcj2wgs84.longitude);
                }
                break;
        }
        return result;
    }

    /**
     * Treats the input as WGS84: a WGS84 request returns it as is, a GCJ2 request converts it from
     * WGS84 to GCJ-02, and Baidu returns (0, 0).
     */
    public static com.amap.api.maps.model.LatLng getlatlng(double latitude, double longitude, int system) {
        com.amap.api.maps.model.LatLng result = new com.amap.api.maps.model.LatLng(0, 0);
        switch (system) {
            case WGS84:
                result = new com.amap.api.maps.model.LatLng(latitude, longitude);
                break;
            case Baidu:
                break;
            case GCJ2:
                JZLocationConverter.LatLng gcj2wgs84 = JZLocationConverter.wgs84ToGcj02(new JZLocationConverter.LatLng(latitude, longitude));
                result = new com.amap.api.maps.model.LatLng(gcj2wgs84.latitude, gcj2wgs84.longitude);
                break;
        }
        return result;
    }
}
