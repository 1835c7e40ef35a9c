// Stand-in for the AMap search SDK class com.amap.api.services.geocoder.GeocodeSearch. AMap's server cannot be
// had: reverse geocoding answers with the administrative area of the nearest place of the stand-in place list
// (PlaceList), and that place's own address and name when it lies within the query's radius.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;

public final class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) throws AMapException {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        LatLonPoint point = query.getPoint();
        if (point == null) {
            throw new AMapException("无效的参数 - IllegalArgumentException", AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
        }
        PlaceList.Place place = PlaceList.nearest(point.getLatitude(), point.getLongitude());
        if (place == null) return new RegeocodeAddress("", "", "");
        StringBuilder text = new StringBuilder(place.province);
        if (!place.city.equals(place.province)) text.append(place.city);
        text.append(place.district);
        if (PlaceList.distance(point.getLatitude(), point.getLongitude(), place.latitude, place.longitude) <= query.getRadius()) {
            text.append(place.address).append(place.name);
        }
        return new RegeocodeAddress(text.toString(), place.city, place.cityCode);
    }

    /** Answers on the main thread, like the SDK. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        // The lookup itself runs on the main thread in this stub, unlike the SDK, which queries
        // its server in the background and only reports on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int code = AMapException.CODE_AMAP_SUCCESS;
                try {
                    result = new RegeocodeResult(query, getFromLocation(query));
                } catch (AMapException e) {
                    code = e.getErrorCode();
                }
                if (listener != null) listener.onRegeocodeSearched(result, code);
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
