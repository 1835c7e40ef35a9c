/*
 * Static helpers write GNSS measurements, NMEA sentences and navigation messages to the debug log
 * under one tag. They also report whether raw measurements and rotation vector sensing are
 * available.
 */
package gnssutil;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssMeasurement;
import android.location.GnssNavigationMessage;
import android.os.Build;
import android.util.Log;

/** Writes raw GNSS output to the log, and reports what the device supports. */
public final class GnssLogger {
    private static final String TAG = "GnssLogger";

    private GnssLogger() {
    }

    /** Raw measurements exist from Android 7 (API 24). */
    public static boolean isMeasurementSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** True when the device has a rotation vector sensor. */
    public static boolean isRotationVectorSensorSupported(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Both a rotation vector sensor and the gyroscope system feature are required. A missing
        // SensorManager returns false before the package manager is asked.
        return sm != null && sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
    }

    public static void logMeasurement(GnssMeasurement measurement) {
        Log.d(TAG, "measurement " + measurement);
    }

    /** A timestamp of Long.MIN_VALUE leaves the timestamp out. */
    public static void logNmea(String nmea, long timestamp) {
        // With a timestamp the line reads NMEA,<sentence>,<timestamp>, e.g. NMEA,<sentence>,1500.
        // The sentence is trimmed in both forms, so trailing line breaks never reach the log.
        Log.d(TAG, timestamp == Long.MIN_VALUE ? nmea.trim() : "NMEA," + nmea.trim() + "," + timestamp);
    }

    public static void logNavigationMessage(GnssNavigationMessage message) {
        Log.d(TAG, "navigation message " + message);
    }
}
