package com.zalronex.coordinatemap.online;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity;
import com.zalronex.coordinatemap.Activity.data;
import com.zalronex.coordinatemap.Activity.online.MapManagerComposeActivity;
import com.zalronex.coordinatemap.Activity.online.OlWayComposeActivity;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapGeometryBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import app.circle.model.RoomPoint;
import server.StandInServer;

import static com.zalronex.coordinatemap.online.ComposeUi.click;
import static com.zalronex.coordinatemap.online.ComposeUi.texts;
import static com.zalronex.coordinatemap.online.ComposeUi.type;
import static com.zalronex.coordinatemap.online.OnlineServer.api;
import static com.zalronex.coordinatemap.online.OnlineServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Online maps from the app's start: main map → 在线地图 (map manager) → open a map → the main map in online mode. */
@RunWith(RobolectricTestRunner.class)
public class OnlineFromMainMapTest {
    private String mapId;

    @Before
    public void setUp() throws Exception {
        OnlineServer.start();
        String owner = OnlineServer.signUp("owner", "13800000001");
        mapId = StandInServer.createMap(owner, "测绘一区", "");
        OnlineServer.logIn("owner");
        // Granted permissions and an enabled GPS provider let simulateLocation deliver the fix
        // that the point test uses.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void openedMapShowsItsGeometriesOnTheMainMap() {
        // Seeded on the server before the map is opened, so the load brings it into the local
        // online file.
        serverPoint(mapId, "控制点1");
        MainMapsComposeActivity map = openOnlineMap("测绘一区");
        // The failure message carries every shown text, so a failing run shows what the screen
        // held instead.
        assertTrue("the open map's name is shown: " + texts(map), texts(map).contains("测绘一区"));
        tapPoint(map, "控制点1");
        assertTrue(texts(map).toString(), texts(map).contains("控制点1"));

        // Another online map opened from 在线地图: only its geometries are on the map.
        serverPoint(StandInServer.createMap(StandInServer.userId("owner"), "测绘二区", ""), "样地03");
        MainMapsComposeActivity other = openOnlineMap("测绘二区");
        waitFor(() -> drawn(other).contains("样地03"));
        // Exact set equality shows that the first map's point is no longer drawn once the second
        // map is open.
        assertEquals(java.util.Set.of("样地03"), drawn(other));
    }

    @Test
    public void pointAddedOnTheOnlineMapIsUploaded() {
        MainMapsComposeActivity map = openOnlineMap("测绘一区");
        // Away from the server points of the other tests: the stored point outlives this test.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Time, elapsed realtime and accuracy are all set, so the fix counts as complete for
        // Android's location APIs.
        fix.setLatitude(30.35);
        fix.setLongitude(120.25);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locationManager().simulateLocation(fix);
        // The assertion below checks that saving here hands the point over to OlWayComposeActivity
        // instead of finishing on the main map.
        click(map, "标点");
        click(map, "保存");
        Intent toEditor = shadowOf(map).getNextStartedActivity();
        assertEquals(OlWayComposeActivity.class.getName(), toEditor.getComponent().getClassName());

        // Built from the very intent the main map started, so the editor receives the extras the
        // main map put in it.
        OlWayComposeActivity editor = Robolectric.buildActivity(OlWayComposeActivity.class, toEditor).setup().get();
        type(editor, "点名", "控制点2");
        click(editor, "保存");
        // The editor finishes itself once the upload has been answered, so waiting on isFinishing
        // waits for the server round trip.
        waitFor(editor::isFinishing);
        List<MapGeometryBean> online = api().RxListMapGeometry(mapId).blockingFirst().getResult();
        // The map is created fresh in setUp, so the one geometry must be the point saved here.
        assertEquals(1, online.size());
        assertEquals("控制点2", online.get(0).getName());
    }

    @Test
    public void editedOnlinePointIsUploadedAndKeepsItsPlace() {
        serverPoint(mapId, "控制点5");
        MainMapsComposeActivity map = openOnlineMap("测绘一区");
        // The local record is kept so that its id and position can be compared after the edit.
        RoomPoint before = tapPoint(map, "控制点5");
        click(map, "编辑");
        Intent toEditor = shadowOf(map).getNextStartedActivity();
        assertEquals(OlWayComposeActivity.class.getName(), toEditor.getComponent().getClassName());
        OlWayComposeActivity editor = Robolectric.buildActivity(OlWayComposeActivity.class, toEditor).setup().get();
        type(editor, "点名", "控制点9");
        click(editor, "保存");
        waitFor(editor::isFinishing);
        List<MapGeometryBean> online = api().RxListMapGeometry(mapId).blockingFirst().getResult();
        assertEquals(1, online.size());
        assertEquals("控制点9", online.get(0).getName());
        // The same local record, looked up by id, now has the new name and the same wgsLatitude,
        // showing that editing did not move the point.
        RoomPoint after = data.findRoomPointDataById(before.id);
        assertEquals("控制点9", after.name);
        assertEquals(before.wgsLatitude, after.wgsLatitude);
    }

    /**
     * Adds one point straight to the server for the given map; assertTrue makes a failed seed fail
     * the test at once, before any screen is opened.
     */
    private void serverPoint(String mapId, String name) {
        MapGeometryBean point = new MapGeometryBean();
        point.setMapId(mapId);
        point.setShapeType(1);
        point.setName(name);
        point.setLat(30.25);
        point.setLng(120.15);
        assertTrue(api().RxAddMapGeometry(point).blockingFirst().isSuccess());
    }

    // Taps the drawn marker of the stored point with this name.
    private static RoomPoint tapPoint(MainMapsComposeActivity map, String name) {
        MapView view = mapView(map);
        // The data layer draws off the main thread: the point's marker is on the map before the tap,
        // and the camera moves queued with it (fitting the opened map's data) run first.
        waitFor(() -> drawn(map).contains(name));
        // Idling the main looper for a second lets the queued camera moves run before the camera
        // is placed on the point.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        RoomPoint stored = data.getShowRoomPoints().stream().filter(x -> name.equals(x.name)).findFirst().get();
        // The stored point's coordinates become a LatLng, and the camera centres on it at zoom 18
        // so the marker stands apart.
        LatLng at = geo.CoordConverter.toLatLngFromModel(stored, 2);
        view.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(at, 18f));
        // The markers are laid out again for the new camera (clusters split) before the tap.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // With the camera settled, the projection turns the point into view pixels; the tap lands
        // 10 pixels above that spot.
        android.graphics.Point p = view.getMap().getProjection().toScreenLocation(at);
        tap(view, p.x, p.y - 10f);
        return stored;
    }

    // The user's way in: the drawer's 在线地图 opens the map manager, a tap on the map opens it on the main map.
    private MainMapsComposeActivity openOnlineMap(String name) {
        // A fresh main activity is built on every call, so the second open in a test goes through
        // the same path as the first.
        MainMapsComposeActivity main = Robolectric.buildActivity(MainMapsComposeActivity.class).setup().get();
        click(main, "在线地图");
        // The manager is built from the intent the drawer entry started, keeping whatever extras
        // the main map put in it.
        Intent toManager = shadowOf(main).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<MapManagerComposeActivity> managerRun =
                Robolectric.buildActivity(MapManagerComposeActivity.class, toManager).setup();
        MapManagerComposeActivity manager = managerRun.get();
        // The manager's map list comes from the server, so the map's name appears only after that
        // answer is handled.
        waitFor(() -> texts(manager).contains(name));
        click(manager, name);
        Intent toMap = shadowOf(manager).getNextStartedActivity();
        // The manager finished itself when it opened the map: its window goes.
        managerRun.pause().stop().destroy();
        MainMapsComposeActivity map = Robolectric.buildActivity(MainMapsComposeActivity.class, toMap).setup().get();
        // Returns only once the local online file with this name exists, so callers see the map's
        // loaded data.
        waitFor(() -> data.findRoomOlByName(name) != null);
        return map;
    }

    // Names of the points the main map's layer holds.
    private static java.util.Set<String> drawn(MainMapsComposeActivity map) {
        try {
            java.lang.reflect.Field items = MainMapsComposeActivity.class.getDeclaredField("items");
            items.setAccessible(true);
            java.util.Set<String> names = new java.util.HashSet<>();
            // Copied first: the layer fills the list off the main thread.
            for (Object item : ((List<?>) items.get(map)).toArray()) {
                // Each item is cast to MarkerItem, and its label is taken as the point's name.
                names.add(((app.map.MarkerItem) item).getMarkerInfo().getLabel());
            }
            return names;
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible items field becomes a test failure instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static org.robolectric.shadows.ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    private static void tap(View view, float x, float y) {
        // Down and up share one down time, and the up comes 50 ms later, well under the long-press
        // timeout, so the gesture reads as a tap; the 300 ms idle lets it be handled.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static MapView mapView(MainMapsComposeActivity activity) {
        // Takes the first MapView found in the activity's window.
        return (MapView) find(activity.getWindow().getDecorView());
    }

    /**
     * Searches the tree depth first and returns null if no MapView exists, in which case tapPoint
     * fails on the null.
     */
    private static View find(View view) {
        if (view instanceof MapView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
