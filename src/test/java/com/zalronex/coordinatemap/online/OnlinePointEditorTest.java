/*
 * Exercises OlWayComposeActivity on its own, as if it had been opened from the main map. setUp
 * starts the server, registers two accounts, creates a map, and writes the selected map's id, name
 * and type into data.spfOlMapSet. open() builds the editor with a MapInfo passed as the
 * "pointdata" extra. Each test types a name and presses save. It then checks either the uploaded
 * geometry and its local copy, or the refusal toast, the still-open editor and the empty map.
 */
package com.zalronex.coordinatemap.online;

import android.content.Intent;

import com.zalronex.coordinatemap.Activity.data;
import com.zalronex.coordinatemap.Activity.online.OlWayComposeActivity;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapGeometryBean;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapUserBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.circle.model.ItemRecord;
import app.circle.model.RoomPoint;
import app.map.util.MapInfo;
import app.map.util.MapIntentKeys;
import server.StandInServer;

import static com.zalronex.coordinatemap.online.ComposeUi.click;
import static com.zalronex.coordinatemap.online.ComposeUi.type;
import static com.zalronex.coordinatemap.online.OnlineServer.api;
import static com.zalronex.coordinatemap.online.OnlineServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A new point on the open online map is uploaded by the online point editor and kept in the online file. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePointEditorTest {
    private String mapId;

    @Before
    public void setUp() throws Exception {
        OnlineServer.start();
        String owner = OnlineServer.signUp("owner", "13800000001");
        OnlineServer.signUp("helper", "13800000002");
        mapId = StandInServer.createMap(owner, "外业一组", "");
        // What the map manager writes when the map is opened.
        data.spfOlMapSet.edit().putString(MapIntentKeys.mapIdKey, mapId).putString(MapIntentKeys.mapNameKey, "外业一组")
                .putInt(MapIntentKeys.mapTypeKey, MapIntentKeys.optionTwo).commit();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void newPointIsUploadedAndStoredInTheOnlineFile() {
        // The owner created the map, so saving is expected to succeed.
        OnlineServer.logIn("owner");
        OlWayComposeActivity editor = open();
        type(editor, "点名", "控制点3");
        click(editor, "保存");
        // The editor finishes only after the save has been answered.
        waitFor(editor::isFinishing);

        List<MapGeometryBean> online = api().RxListMapGeometry(mapId).blockingFirst().getResult();
        assertEquals(1, online.size());
        assertEquals("控制点3", online.get(0).getName());
        // 30.25 is the value open() passes through setContact, so the upload took its latitude
        // from that field and not from the 30.2526 in setMapName.
        assertEquals(30.25, online.get(0).getLat(), 1e-9);
        ItemRecord file = data.findRoomOlByName("外业一组");
        RoomPoint stored = data.getAllRoomPoints().stream().filter(p -> file.ownerId.equals(p.olFileId)).findFirst().get();
        // The local point in the online file carries the server's id as its guid.
        assertEquals(online.get(0).getId(), stored.guid);
    }

    @Test
    public void memberWithoutWritePermissionIsRefused() {
        OnlineServer.logIn("owner");
        // No permissions are set on the new member here, and the test expects helper's save to be
        // refused.
        MapUserBean member = new MapUserBean();
        member.setMapId(mapId);
        member.setUserId(StandInServer.userId("helper"));
        member.setUserName("helper");
        assertTrue(api().RxAddMapUser(member).blockingFirst().isSuccess());

        OnlineServer.logIn("helper");
        OlWayComposeActivity editor = open();
        type(editor, "点名", "控制点4");
        click(editor, "保存");
        waitFor(() -> "没有写入权限".equals(ShadowToast.getTextOfLatestToast()));
        // A refused save leaves the editor open.
        assertFalse(editor.isFinishing());
        // Listed as the owner, whose access to the map does not depend on the member settings.
        OnlineServer.logIn("owner");
        assertTrue(api().RxListMapGeometry(mapId).blockingFirst().getResult().isEmpty());
    }

    /**
     * The point's values go into MapInfo fields as they stand, and setup() makes the editor's
     * views ready for type and click.
     */
    private static OlWayComposeActivity open() {
        MapInfo point = new MapInfo();
        point.setActivity("mainactivity");
        point.setContact("30.25");
        point.setTag("120.15");
        point.setMapName("30.2526");
        point.setMapType("120.1452");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OlWayComposeActivity.class).putExtra("pointdata", point);
        return Robolectric.buildActivity(OlWayComposeActivity.class, intent).setup().get();
    }
}
