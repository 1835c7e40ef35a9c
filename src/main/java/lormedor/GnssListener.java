/*
 * Combines LocationListener with GNSS callbacks for start, stop, pause, reset, measurements,
 * status, NMEA, sky position and satellite count. The default methods map GpsTestActivity's event
 * names onto these callbacks. gpsStop pauses, and status, measurements and orientation are
 * forwarded. gpsStart and onGnssFirstFix do nothing unless an implementer overrides them.
 */
package lormedor;

import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.LocationListener;

public interface GnssListener extends LocationListener {
	public void reset();

	public void onGnssStarted();
	
	public void onGnssMeasurements(GnssMeasurementsEvent event);

	public void onSkyPosition(double azimuth, double elevation);
	
	public void onGnssStatus(GnssStatus status);
	
	public void onGnssStopped();

	public void onNmeaMessage(String nmea, long timestamp);

	public void onGnssPaused();

	public void onSatelliteCount(int value);

	// GpsTestActivity's event names, handed on to the events above.

	default void gpsStart() {
	}

	default void gpsStop() {
		onGnssPaused();
	}

	default void onGnssFirstFix(int ttffMillis) {
	}

	default void onSatelliteStatusChanged(GnssStatus status) {
		onGnssStatus(status);
	}

	default void onGnssMeasurementsReceived(GnssMeasurementsEvent event) {
		onGnssMeasurements(event);
	}

	/**
	 * Orientation and tilt pass through unchanged as the azimuth and elevation of onSkyPosition.
	 */
	default void onOrientationChanged(double orientation, double tilt) {
		onSkyPosition(orientation, tilt);
	}
}
