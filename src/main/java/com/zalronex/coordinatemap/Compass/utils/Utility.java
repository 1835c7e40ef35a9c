package com.zalronex.coordinatemap.Compass.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalronex.coordinatemap.R;

import java.util.Locale;

public class Utility {

    private static final String TAG = "Utility";

    /**
     * Maps an azimuth in degrees to one of eight 45° sectors centred on the compass points. For
     * example, 30 gives "NE" and 350 gives "N".
     */
    public static String getDirectionText(float azimuth) {
        String directionText = "";
        // North spans both ends of the circle, so the sector is split into a low part and a high
        // part.
        if (azimuth >= 0 && azimuth < 22.5 || azimuth > 337.5)
            directionText = "N";
        if (azimuth >= 22.5 && azimuth < 67.5)
            directionText = "NE";
        if (azimuth >= 67.5 && azimuth < 112.5)
            directionText = "E";
        if (azimuth >= 112.5 && azimuth < 157.5)
            directionText = "SE";
        if (azimuth >= 157.5 && azimuth < 202.5)
            directionText = "S";
        if (azimuth >= 202.5 && azimuth < 247.5)
            directionText = "SW";
        if (azimuth >= 247.5 && azimuth < 292.5)
            directionText = "W";
        // Negative values, NaN, values of 360 and above, and exactly 337.5 match no sector, so an
        // empty string is returned.
        if (azimuth >= 292.5 && azimuth < 337.5)
            directionText = "NW";
        return directionText;
    }

    /**
     * Helper method to provide the icon resource id according to the weather condition id.
     *
     * @param weatherId weather condition id
     * @return resource id for the corresponding icon. -1 if no relation is found.
     */
    public static int getIconResourceForWeatherCondition(int weatherId) {
        DLog.d(TAG, "getIconResourceForWeatherCondition() called with: weatherId = [" + weatherId + "]");
        // Branches are checked top to bottom, and the first matching range wins. Ids between the
        // listed ranges, such as 250 or 900, fall through to -1.
        if (weatherId >= 200 && weatherId <= 232) {
            return R.drawable.ic_snow;
        } else if (weatherId >= 300 && weatherId <= 321) {
            return R.drawable.ic_light_rain;
        } else if (weatherId >= 500 && weatherId <= 504) {
            return R.drawable.ic_rain;
        } else if (weatherId == 511) {
            return R.drawable.ic_snow;
        } else if (weatherId >= 520 && weatherId <= 531) {
            return R.drawable.ic_rain;
        } else if (weatherId >= 600 && weatherId <= 622) {
            return R.drawable.ic_snow;
        } else if (weatherId >= 701 && weatherId <= 761) {
            return R.drawable.ic_fog;
        } else if (weatherId == 761 || weatherId == 781) {
            return R.drawable.ic_snow;
        } else if (weatherId == 800) {
            return R.drawable.ic_clear;
        } else if (weatherId == 801) {
            return R.drawable.ic_light_clouds;
        } else if (weatherId >= 802 && weatherId <= 804) {
            return R.drawable.ic_cloudy;
        }
        return -1;
    }

    /**
     * Helper method to provide the string according to the temperature value.
     *
     * @param temperature temperature value
     * @return string for the corresponding temperature.
     */
    public static String formatTemperature(Context context, float temperature) {
        // The value is rounded to whole degrees with Locale.US, so the decimal format does not
        // depend on the device locale. For example, 72.6 gives "73°F".
        return String.format(Locale.US, "%.0f°F", temperature);
    }

    /**
     * Helper method to determine if the device has an active connection to the network
     *
     * @return true if device is connected to network
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, so this reports false rather than
        // throwing.
        return activeNetwork != null && activeNetwork.isConnected();
    }

}
