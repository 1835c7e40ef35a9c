/*
 * Tests OnlineMapHelper without the main map screen. setUp starts the server, registers two
 * accounts and creates one map for the owner. Each test writes the map id into data.spfOlMapSet,
 * where the helper's callback reads it. The loading field is the only link between helper and
 * test: it is set true before loadOnlineMap, and the callback's hideLoading clears it. waitFor(()
 * -> !loading) therefore waits for the load to end, whether the server answered with data or with
 * a refusal. Results are then read from the local store through data and from the latest toast.
 */
package com.zalronex.coordinatemap.online;

import com.zalronex.coordinatemap.Activity.data;
import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapGeometryBean;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapUserBean;
import com.zalronex.coordinatemap.DataModel.model.Res.ResAddMapGeometry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import app.circle.model.ExtendedRecord;
import app.circle.model.ItemRecord;
import app.circle.model.RoomFile;
import app.circle.model.RoomPoint;
import app.circle.model.SummaryRecord;
import app.map.util.MapIntentKeys;
import online.OnlineMapHelper;
import server.StandInServer;

import static com.zalronex.coordinatemap.online.OnlineServer.api;
import static com.zalronex.coordinatemap.online.OnlineServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Opening an online map (and the data manager's upload path): a stored point is uploaded to an online map as the data facade builds it
 * (data.getPointUploadPayload + RxAddMapGeometry), and OnlineMapHelper, with the callback the main map gives it
 * (createOnlineHelper: every member handed to data), brings the map's geometries into a local online file.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineGeometryTest {
    private String ownerId;
    private String mapId;
    /**
     * Set true by the test itself before each load, so the wait cannot pass before the helper has
     * even begun; only hideLoading sets it false.
     */
    private boolean loading;

    @Before
    public void setUp() throws Exception {
        OnlineServer.start();
        ownerId = OnlineServer.signUp("owner", "13800000001");
        OnlineServer.signUp("helper", "13800000002");
        mapId = StandInServer.createMap(ownerId, "测绘一区", "");
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void uploadedPointComesBackIntoTheOnlineFile() {
        OnlineServer.logIn("owner");
        // The upload runs logged in as the owner, who created the map.
        ResAddMapGeometry uploaded = upload("控制点1");
        assertTrue(uploaded.isSuccess());

        // commit() writes synchronously, so the id is in place when the helper's
        // getSelectedOnlineMapId reads it.
        data.spfOlMapSet.edit().putString(MapIntentKeys.mapIdKey, mapId).commit();
        loading = true;
        // The name given here becomes the name of the local online file; the map id comes through
        // the callback.
        new OnlineMapHelper(mainMapCallback()).loadOnlineMap("测绘一区");
        waitFor(() -> !loading);

        ItemRecord file = data.findRoomOlByName("测绘一区");
        // Filtering on olFileId keeps only the points of the online file and leaves out the local
        // point that upload created in another file.
        List<RoomPoint> online = data.getAllRoomPoints().stream()
                .filter(p -> file.ownerId.equals(p.olFileId)).collect(Collectors.toList());
        assertEquals(1, online.size());
        assertEquals("控制点1", online.get(0).name);
        // The local copy's guid equals the id the server gave the geometry, which ties the two
        // records together.
        assertEquals(uploaded.getResult().getId(), online.get(0).guid);
    }

    @Test
    public void memberWithoutReadPermissionGetsNoOnlineData() {
        // helper joins with read and write both 0 before logging in as itself.
        join("helper", 0, 0);
        OnlineServer.logIn("helper");
        data.spfOlMapSet.edit().putString(MapIntentKeys.mapIdKey, mapId).commit();
        loading = true;
        new OnlineMapHelper(mainMapCallback()).loadOnlineMap("只读区");
        waitFor(() -> !loading);
        assertEquals("没有读取权限", ShadowToast.getTextOfLatestToast());
        // No local online file is created for a member whose read is refused.
        assertNull(data.findRoomOlByName("只读区"));
    }

    /**
     * The point is stored in an ordinary local file first, and getPointUploadPayload builds the
     * geometry for this map from its id. The raw response is returned so the test can check
     * success and the server id.
     */
    private ResAddMapGeometry upload(String name) {
        RoomFile local = data.createRoomFiles("外业");
        RoomPoint point = new RoomPoint();
        point.name = name;
        point.wgsLatitude = "30.25";
        point.wgsLongitude = "120.15";
        point = data.createRoomPointData(local.id, point);
        MapGeometryBean geometry = data.getPointUploadPayload(point.id, mapId).geometry;
        return api().RxAddMapGeometry(geometry).blockingFirst();
    }

    /**
     * Logs in as the owner to add and edit the member, and leaves the owner logged in, so callers
     * log in again as needed. get(0) is the new member because the map is fresh and has no other
     * members.
     */
    private void join(String username, int read, int write) {
        OnlineServer.logIn("owner");
        MapUserBean member = new MapUserBean();
        member.setMapId(mapId);
        member.setUserId(StandInServer.userId(username));
        member.setUserName(username);
        assertTrue(api().RxAddMapUser(member).blockingFirst().isSuccess());
        member = api().RxGetMapUserById(mapId).blockingFirst().getResult().get(0);
        member.setReadPermission(read);
        member.setWritePermission(write);
        assertTrue(api().RxEditMapUser(member).blockingFirst().isSuccess());
    }

    // What MainMapsComposeActivity.createOnlineHelper() hands to OnlineMapHelper, minus the screen state.
    private OnlineMapHelper.Callback mainMapCallback() {
        return new OnlineMapHelper.Callback() {
            public BaseApi createApi() {
                return HttpControl.getInstance(RuntimeEnvironment.getApplication()).getRetrofit().create(BaseApi.class);
            }

            public void showLoading() {
                loading = true;
            }

            public void hideLoading() {
                loading = false;
            }

            public void showToast(String message, int duration) {
                android.widget.Toast.makeText(RuntimeEnvironment.getApplication(), message, duration).show();
            }

            public String getSelectedOnlineMapId() {
                return data.spfOlMapSet.getString(MapIntentKeys.mapIdKey, null);
            }

            // Returns the file's ownerId, the value points carry as olFileId, and passes null
            // through when no file has that name.
            public Long findOnlineFileId(String name) {
                ItemRecord file = data.findRoomOlByName(name);
                return file == null ? null : file.ownerId;
            }

            public Long createOnlineFile(String name) {
                ItemRecord file = data.createRoomOlFile(name);
                return file == null ? null : file.ownerId;
            }

            public void deleteOnlineFile(long id) {
                data.deleteRoomOlFileById(id);
            }

            // The helper's grouped inserts run inside data's Room transaction, so they commit
            // together.
            public void runInTransaction(Runnable runnable) {
                data.runInRoomTransaction(runnable);
            }

            public RoomPoint createPointData(long fileId, RoomPoint pointData) {
                return data.createOnlineRoomPointData(fileId, pointData);
            }

            public SummaryRecord createPolyline(long fileId, SummaryRecord sqlPolyline) {
                return data.createOnlineRoomPolyline(fileId, sqlPolyline);
            }

            public ExtendedRecord createPolygon(long fileId, ExtendedRecord sqlPolygon) {
                return data.createOnlineRoomPolygon(fileId, sqlPolygon);
            }

            public void showPointData(long id) {
                data.showPointDataById(id);
            }

            public void showPolyline(SummaryRecord sqlPolyline) {
                data.showRoomSqlPolyline(sqlPolyline);
            }

            public void showPolygon(ExtendedRecord sqlPolygon) {
                data.showRoomSqlPolygon(sqlPolygon);
            }

            // The follow and mode hooks are left empty because no map screen exists in these
            // tests.
            public void stopFollowMode() {
            }

            public void onFollowModeChanged(boolean enabled) {
            }

            public void refreshModeState() {
            }
        };
    }
}
