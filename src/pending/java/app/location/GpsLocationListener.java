/*
 * Receives location fixes from the Android location framework and passes each one to a
 * GpsLocator.LocationCallback as a LocationInfo holding longitude, latitude and altitude. The
 * callback is attached after construction through setCallback, and GpsLocator replaces it on a
 * live listener when its own callback changes. Fixes that arrive before a callback is set are
 * dropped, and status and provider events are ignored.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import geo.CoordConverter;

import s9.LocationInfo;

import w9.LogUtils;

public class GpsLocationListener implements LocationListener {

    private Context context;
    private GpsLocator.LocationCallback callback;

    public GpsLocationListener(Context context) {

        this.context = context;
    }

    public void setCallback(GpsLocator.LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLocationChanged(Location location) {
        LogUtils.debug("LocationListener", "onLocationChanged() called with: location = [" + location + "]");


        // A null callback means no consumer is attached yet, so the fix is discarded rather than
        // queued; a later fix is delivered once setCallback has run.
        if (callback != null && location != null) {
            double lon = location.getLongitude();
            double lat = location.getLatitude();


            final LocationInfo locationInfo = new LocationInfo();
            // The double-to-float narrowing keeps only about seven significant digits, so a
            // longitude such as 116.397428 is stored as roughly 116.39743, which is a precision of
            // metres.
            locationInfo.setLongitude((float) lon);
            locationInfo.setLatitude((float) lat);
            // Altitude keeps its double value. It is whatever the provider reported, and may be
            // zero when the fix has no altitude.
            locationInfo.setAltitude(location.getAltitude());

            CoordConverter.transform(lat, lon, 0);

            callback.onLocation(locationInfo);
        }
    }



    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
