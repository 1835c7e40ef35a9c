/*
 * Shows a GNSS status page built in code, with a fix summary, satellite counts and a monospaced
 * per-satellite table. The fragment registers as a GnssListener with GpsTestActivity's current
 * instance when its view is created, and removes itself when the view is destroyed. The last
 * location and the time to first fix are kept in fields and re-rendered by showFix on each update.
 * Satellite lines are rebuilt from scratch for every GnssStatus, and the other listener callbacks
 * are ignored.
 */
package lormedor;

import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalronex.coordinatemap.gpsTest.GpsTestActivity;

import java.util.Locale;

/**
 * GPS status tab: the fix (position, altitude, accuracy, time to first fix), the satellite counts
 * and one line per satellite (constellation, id, C/N0, elevation, azimuth, used in fix).
 */
public class GpsStatusFragment extends Fragment implements GnssListener {
	private TextView fixText;
	private TextView countText;
	private TextView satelliteText;
	/**
	 * Holds the last fix from onLocationChanged. It is null before the first fix and after reset.
	 */
	private Location location;
	/**
	 * Time to first fix in milliseconds. A value of -1 means none yet, and the line is then left
	 * out.
	 */
	private int ttffMillis = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scroll = new ScrollView(inflater.getContext());
		LinearLayout column = new LinearLayout(inflater.getContext());
		column.setOrientation(LinearLayout.VERTICAL);
		// Converts 12 dp to pixels; e.g. density 3 gives 36, with any fraction truncated by the
		// cast.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		column.setPadding(pad, pad, pad, pad);
		fixText = new TextView(inflater.getContext());
		countText = new TextView(inflater.getContext());
		satelliteText = new TextView(inflater.getContext());
		satelliteText.setTypeface(android.graphics.Typeface.MONOSPACE);
		column.addView(fixText);
		column.addView(countText);
		column.addView(satelliteText);
		scroll.addView(column);
		// Fields outlive the view, so a recreated view shows the kept fix straight away instead of
		// waiting for a callback.
		showFix();
		// The counts read zero until the first onGnssStatus arrives.
		countText.setText("可见卫星 0 · 参与定位 0");

		// Registration happens only if the activity instance exists right now. Otherwise this view
		// receives no updates at all.
		GpsTestActivity activity = GpsTestActivity.getInstance();
		if (activity != null) {
			activity.addListener(this);
		}
		return scroll;
	}

	@Override
	public void onDestroyView() {
		// Unregisters before the views are discarded, so later callbacks no longer reach them.
		GpsTestActivity activity = GpsTestActivity.getInstance();
		if (activity != null) {
			activity.removeListener(this);
		}
		super.onDestroyView();
	}

	private void showFix() {
		// Does nothing before the view exists. The fields still hold the latest state for the next
		// render.
		if (fixText == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		if (location == null) {
			sb.append("等待定位…");
		} else {
			// Locale.ROOT keeps a dot as the decimal separator. Seven decimals are shown, e.g.
			// 39.9042000.
			sb.append(String.format(Locale.ROOT, "纬度 %.7f\n经度 %.7f\n", location.getLatitude(), location.getLongitude()));
			if (location.hasAltitude()) {
				sb.append(String.format(Locale.ROOT, "海拔 %.1f m\n", location.getAltitude()));
			}
			if (location.hasAccuracy()) {
				sb.append(String.format(Locale.ROOT, "精度 %.1f m", location.getAccuracy()));
			}
		}
		// This line is appended after either the fix lines or the waiting text; e.g. 12340 ms
		// shows as 12.3 s.
		if (ttffMillis >= 0) {
			sb.append(String.format(Locale.ROOT, "\n首次定位 %.1f s", ttffMillis / 1000.0));
		}
		fixText.setText(sb.toString());
	}

	/**
	 * Maps GnssStatus constellation constants to display labels, and any type not listed falls
	 * back to one fixed label.
	 */
	private static String constellation(int type) {
		switch (type) {
			case GnssStatus.CONSTELLATION_GPS: return "GPS";
			case GnssStatus.CONSTELLATION_BEIDOU: return "北斗";
			case GnssStatus.CONSTELLATION_GLONASS: return "GLONASS";
			case GnssStatus.CONSTELLATION_GALILEO: return "Galileo";
			case GnssStatus.CONSTELLATION_QZSS: return "QZSS";
			case GnssStatus.CONSTELLATION_SBAS: return "SBAS";
			case GnssStatus.CONSTELLATION_IRNSS: return "IRNSS";
			default: return "未知";
		}
	}

	@Override
	public void onGnssStatus(GnssStatus status) {
		if (satelliteText == null) {
			return;
		}
		int used = 0;
		// The header columns follow the per-row format below: constellation, id, C/N0, elevation,
		// azimuth, used in fix.
		StringBuilder sb = new StringBuilder("星座 ID C/N0 高度角 方位角 定位\n");
		// Writes one row per satellite in status order, and used counts the rows flagged
		// usedInFix. E.g. 12 visible with 8 used shows both numbers.
		for (int i = 0; i < status.getSatelliteCount(); i++) {
			if (status.usedInFix(i)) {
				used++;
			}
			// C/N0 keeps one decimal, and both angles are rounded to whole degrees.
			sb.append(String.format(Locale.ROOT, "%s %d %.1f %.0f° %.0f° %s\n",
					constellation(status.getConstellationType(i)), status.getSvid(i), status.getCn0DbHz(i),
					status.getElevationDegrees(i), status.getAzimuthDegrees(i), status.usedInFix(i) ? "是" : "否"));
		}
		countText.setText("可见卫星 " + status.getSatelliteCount() + " · 参与定位 " + used);
		satelliteText.setText(sb.toString());
	}

	@Override
	public void onGnssFirstFix(int ttffMillis) {
		this.ttffMillis = ttffMillis;
		showFix();
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
		showFix();
	}

	@Override
	public void reset() {
		// Clears only the fix and the first-fix time. The satellite rows and counts stay until the
		// next onGnssStatus.
		location = null;
		ttffMillis = -1;
		showFix();
	}

	/**
	 * These callbacks carry nothing this page shows, so they are left empty.
	 */
	@Override
	public void onGnssStarted() {
	}

	@Override
	public void onGnssMeasurements(GnssMeasurementsEvent event) {
	}

	@Override
	public void onSkyPosition(double azimuth, double elevation) {
	}

	@Override
	public void onGnssStopped() {
	}

	@Override
	public void onNmeaMessage(String nmea, long timestamp) {
	}

	@Override
	public void onGnssPaused() {
	}

	@Override
	public void onSatelliteCount(int value) {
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
