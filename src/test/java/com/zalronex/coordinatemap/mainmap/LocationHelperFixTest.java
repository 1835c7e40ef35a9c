/*
 * Exercises LocationHelper under Robolectric. Each test builds a host activity, grants fine
 * location and enables the GPS provider on the shadow LocationManager. It then creates the helper
 * with a LocationHost that records what it receives. A simulated GPS reading pushed through the
 * shadow manager and delivered by idling the main looper reaches onLocationResult and, with
 * following on, moveCamera. helperWithGps() fills the activity and manager fields that
 * simulateFix() needs, so it must run first, and JUnit gives each test fresh recording lists.
 */
package com.zalronex.coordinatemap.mainmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.zalronex.coordinatemap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import geo.CoordTransform;
import location2.LocationHelper;

/** My location — a device fix reaches the map through LocationHelper, converted back to WGS84, and follow mode moves the camera. */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperFixTest {

    /**
     * Public and static so Robolectric can instantiate it. The AppCompat theme is set before
     * super.onCreate because AppCompatActivity requires one.
     */
    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            setTheme(R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void deviceFixIsDeliveredToTheHostAndFollowed() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        final List<AMapLocation> fixes = new ArrayList<>();
        final List<LatLng> converted = new ArrayList<>();
        final List<LatLng> cameraMoves = new ArrayList<>();
        LocationHelper helper = new LocationHelper(activity, new MapView(activity).getMap(), new LocationHelper.LocationHost() {
            public void onLocationResult(AMapLocation location, LatLng latLng, LatLng convertedLatLng, CoordTransform.Point2 point) {
                // Calls without a location are not recorded, so the lists count only delivered
                // readings.
                if (location != null) {
                    fixes.add(location);
                    converted.add(convertedLatLng);
                }
            }
            public void moveCamera(LatLng latLng) { cameraMoves.add(latLng); }
            public void setLocating(boolean locating) { }
            public void showLocation() { }
            // Following is always on, so every delivered reading should move the camera.
            public boolean isFollowing() { return true; }
            public int getMode() { return 2; }
            public void onLocationRefreshed() { }
        });

        // locate() starts listening; the reading is simulated afterwards and the looper is idled
        // to deliver it.
        helper.locate(false, 0L);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        assertEquals(1, fixes.size());
        // The converted coordinate returns to the device's WGS-84 input within 1e-4 degrees.
        assertEquals(39.9, converted.get(0).latitude, 1e-4);
        assertEquals(116.4, converted.get(0).longitude, 1e-4);
        // AMap delivers GCJ02, which is offset from the device's WGS84 fix inside China.
        assertTrue(Math.abs(fixes.get(0).getLongitude() - 116.4) > 1e-3);
        assertNotNull(helper.getLocation());
        // The camera goes to the delivered AMap latitude, not to the converted one.
        LatLng last = cameraMoves.get(cameraMoves.size() - 1);
        assertEquals(fixes.get(0).getLatitude(), last.latitude, 1e-9);
    }

    private HostActivity activity;
    private LocationManager manager;
    private final List<AMapLocation> fixes = new ArrayList<>();
    private final List<LatLng> cameraMoves = new ArrayList<>();
    private final List<Boolean> locating = new ArrayList<>();

    /**
     * Builds a fresh activity and stores it, with its LocationManager, in the fields that
     * simulateFix() uses.
     */
    private LocationHelper helperWithGps() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return new LocationHelper(activity, new MapView(activity).getMap(), new LocationHelper.LocationHost() {
            public void onLocationResult(AMapLocation location, LatLng latLng, LatLng convertedLatLng, CoordTransform.Point2 point) {
                if (location != null) fixes.add(location);
            }
            public void moveCamera(LatLng latLng) { cameraMoves.add(latLng); }
            public void setLocating(boolean on) { locating.add(on); }
            public void showLocation() { }
            public boolean isFollowing() { return true; }
            public int getMode() { return 2; }
            public void onLocationRefreshed() { }
        });
    }

    private void simulateFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void locateWithoutAFixShowsTheNoGpsToastAndKeepsTheCamera() {
        LocationHelper helper = helperWithGps();

        // With no reading yet, locate() shows the text below, moves no camera and never calls
        // setLocating.
        helper.locate(false, 0L);
        ShadowLooper.idleMainLooper();

        assertEquals("gps未开或没有网络", ShadowToast.getTextOfLatestToast());
        assertTrue(cameraMoves.toString(), cameraMoves.isEmpty());
        assertTrue(locating.toString(), locating.isEmpty());
    }

    @Test
    public void locateWithAFixOnTheEquatorFollowsIt() {
        LocationHelper helper = helperWithGps();
        helper.locate(false, 0L);
        // A latitude of exactly zero still counts as a location.
        simulateFix(0.0, 30.0);

        // The second locate() finds the stored location. It calls setLocating(true) once, and the
        // camera lands on the location exactly, with no offset at this position.
        helper.locate(false, 0L);

        assertEquals(List.of(true), locating);
        LatLng last = cameraMoves.get(cameraMoves.size() - 1);
        assertEquals(0.0, last.latitude, 1e-9);
        assertEquals(30.0, last.longitude, 1e-9);
    }

    @Test
    public void retryLocatingLeavesOnlyOneClientRunning() {
        LocationHelper helper = helperWithGps();
        helper.locate(false, 0L);

        // After a retry only one client listens, so one simulated reading is delivered once; after
        // destroy() a reading is not delivered at all.
        helper.retryLocating(true, false, 0L);
        simulateFix(39.9, 116.4);

        assertEquals(1, fixes.size());
        helper.destroy();
        simulateFix(39.91, 116.41);
        assertEquals(1, fixes.size());
    }
}
