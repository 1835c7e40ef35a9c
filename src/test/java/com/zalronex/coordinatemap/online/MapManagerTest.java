/*
 * Runs MapManagerComposeActivity against StandInServer, which OnlineServer starts before each test
 * with two signed-up users, owner and helper. Each test logs a user in through OnlineServer and
 * acts on the Compose screen with ComposeUi. It then waits for the screen to show the server's
 * answer and checks the server through api, the intent the screen started, and the map choice
 * written to data.spfOlMapSet.
 */
package com.zalronex.coordinatemap.online;

import android.content.Intent;

import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity;
import com.zalronex.coordinatemap.Activity.data;
import com.zalronex.coordinatemap.Activity.online.MapManagerComposeActivity;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapBean;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapUserBean;
import com.zalronex.coordinatemap.Login.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.map.util.MapIntentKeys;
import server.StandInServer;

import static com.zalronex.coordinatemap.online.ComposeUi.click;
import static com.zalronex.coordinatemap.online.ComposeUi.texts;
import static com.zalronex.coordinatemap.online.ComposeUi.type;
import static com.zalronex.coordinatemap.online.OnlineServer.api;
import static com.zalronex.coordinatemap.online.OnlineServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The online map manager against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MapManagerTest {
    /**
     * The id returned for the owner's signup; tests create maps for this user directly on the
     * server.
     */
    private String ownerId;

    @Before
    public void setUp() throws Exception {
        OnlineServer.start();
        ownerId = OnlineServer.signUp("owner", "13800000001");
        OnlineServer.signUp("helper", "13800000002");
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void createAMapThenOpenItOnTheMainMap() {
        OnlineServer.logIn("owner");
        MapManagerComposeActivity manager = open();
        click(manager, "新增");
        type(manager, "名称", "测绘一区");
        click(manager, "确定");
        // Waits for the new map to appear in the list before asking the server.
        waitFor(() -> texts(manager).contains("测绘一区"));
        // Reads the maps directly from the server; the new one is the first result.
        List<MapBean> stored = api().RxGetMap().blockingFirst().getResult();
        assertEquals("测绘一区", stored.get(0).getName());

        click(manager, "测绘一区");
        Intent started = nextStarted();
        assertEquals(MainMapsComposeActivity.class.getName(), started.getComponent().getClassName());
        // Opening a map starts the main map with the "onlinemap" extra set to that same word.
        assertEquals("onlinemap", started.getStringExtra("onlinemap"));
        assertEquals(stored.get(0).getId(), data.spfOlMapSet.getString(MapIntentKeys.mapIdKey, null));
        // getInt defaults to 1, so reading 2 shows the manager wrote the online map type.
        assertEquals(2, data.spfOlMapSet.getInt(MapIntentKeys.mapTypeKey, 1));
    }

    @Test
    public void shareCodeLetsAnotherUserJoinAndOpenTheMap() {
        // The owner's map is made directly on the server, so only the sharing goes through the
        // screen.
        String mapId = StandInServer.createMap(ownerId, "协作区", "");
        OnlineServer.logIn("owner");
        MapManagerComposeActivity owner = open();
        waitFor(() -> texts(owner).contains("协作区"));
        click(owner, "分享");
        click(owner, "生成分享码");
        waitFor(() -> texts(owner).stream().anyMatch(t -> t.startsWith("分享码：")));
        // The text reads "分享码：" followed by the code; that prefix is four characters, so
        // substring(4) leaves only the code.
        String code = texts(owner).stream().filter(t -> t.startsWith("分享码：")).findFirst().get().substring(4);

        OnlineServer.logIn("helper");
        MapManagerComposeActivity helper = open();
        click(helper, "协作地图");
        click(helper, "输入分享码加入");
        // The helper types the code into the join field, found by its label.
        type(helper, "分享码（6位字母数字）", code);
        click(helper, "加入地图");
        waitFor(() -> texts(helper).contains("协作区"));
        click(helper, "协作区");
        assertEquals(MainMapsComposeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The helper can open the owner's map, and its id is the one stored as the current map.
        assertEquals(mapId, data.spfOlMapSet.getString(MapIntentKeys.mapIdKey, null));
    }

    @Test
    public void coopMapWithoutReadPermissionIsNotOpened() {
        String mapId = StandInServer.createMap(ownerId, "保密区", "");
        MapUserBean member = new MapUserBean();
        member.setMapId(mapId);
        member.setMapName("保密区");
        member.setUserId(StandInServer.userId("helper"));
        member.setUserName("helper");
        // Adds helper to the map as a member through the api.
        assertTrue(api().RxAddMapUser(member).blockingFirst().isSuccess());
        // The member is read back from the server so the edit below carries the row as stored,
        // with read permission then set to 0.
        member = api().RxGetMapUserById(mapId).blockingFirst().getResult().get(0);
        member.setReadPermission(0);
        assertTrue(api().RxEditMapUser(member).blockingFirst().isSuccess());

        OnlineServer.logIn("helper");
        MapManagerComposeActivity helper = open();
        click(helper, "协作地图");
        waitFor(() -> texts(helper).contains("保密区"));
        click(helper, "保密区");
        // The manager refuses with a toast and starts nothing.
        assertEquals("没有读取权限，请向创建者申请", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        // No map id is written when opening is refused.
        assertNull(data.spfOlMapSet.getString(MapIntentKeys.mapIdKey, null));
    }

    @Test
    public void cloudFilesNewFolderIsStoredAndOpened() throws Exception {
        // A fresh temporary directory is set as the storage root through
        // CosXmlService.ROOT_PROPERTY, so the folder created through the screen lands on disk
        // where it can be checked.
        java.io.File bucket = java.nio.file.Files.createTempDirectory("cos").toFile();
        System.setProperty(com.tencent.cos.xml.CosXmlService.ROOT_PROPERTY, bucket.getPath());
        OnlineServer.logIn("owner");
        MapManagerComposeActivity manager = open();
        click(manager, "云端文件");
        click(manager, "新建文件夹");
        type(manager, "名称", "外业照片");
        click(manager, "确定");
        // The wait also needs the "请稍候" text gone, so the folder list has finished loading.
        waitFor(() -> texts(manager).contains("外业照片") && !texts(manager).contains("请稍候"));
        // The new folder is a directory under the bucket directory inside the root.
        assertTrue(new java.io.File(bucket, "examplebucket-1250000000/外业照片").isDirectory());
        click(manager, "外业照片");
        // Opening the folder shows its path.
        waitFor(() -> texts(manager).contains("/外业照片/") && !texts(manager).contains("请稍候"));
        // System properties are JVM-wide, so the root is cleared for later tests.
        System.clearProperty(com.tencent.cos.xml.CosXmlService.ROOT_PROPERTY);
    }

    @Test
    public void notLoggedInGoesToLogin() {
        MapManagerComposeActivity manager = open();
        // Without a login, the manager finishes itself.
        waitFor(manager::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static MapManagerComposeActivity open() {
        return Robolectric.buildActivity(MapManagerComposeActivity.class).setup().get();
    }

    private static Intent nextStarted() {
        // Robolectric's application shadow hands out started intents one at a time, removing each;
        // null means none was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
