/*
 * Runs the cloud data screen against StandInServer. It registers and logs in a user, then creates
 * a map with two points through the same Retrofit API the app uses. It stores the session and the
 * chosen map id where the app reads them, then opens the main map and follows its 云端数据 button to
 * DataServerManagerComposeActivity. There it waits for the list to load, filters it by search and
 * checks the result a tapped point returns. The server is stopped after each test.
 */
package com.zalronex.coordinatemap.files

import android.Manifest
import android.app.Activity
import android.os.Looper
import app.map.util.MapInfo
import app.map.util.MapIntentKeys
import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Activity.datamanager.DataServerManagerComposeActivity
import com.zalronex.coordinatemap.DataModel.Common.BaseApi
import com.zalronex.coordinatemap.DataModel.Common.HttpControl
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.DataModel.model.Bean.LoggedInUser
import com.zalronex.coordinatemap.DataModel.model.Bean.MapGeometryBean
import com.zalronex.coordinatemap.DataModel.model.Bean.Mobile
import com.zalronex.coordinatemap.DataModel.model.Bean.RegisterUser
import com.zalronex.coordinatemap.tools.ComposeUi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.time.Duration

/** The main map's "云端数据" lists the online map's points from the server; search; a tapped point goes back to the map. */
@RunWith(RobolectricTestRunner::class)
class ServerDataManagerTest {

    /**
     * Builds the API from the app's own HttpControl client, so requests go to the base URL set in
     * the test.
     */
    private fun api() = HttpControl.getInstance(RuntimeEnvironment.getApplication()).retrofit.create(BaseApi::class.java)

    @After
    fun stop() = StandInServer.stop()

    @Test
    fun listSearchAndOpenOnMap() {
        // The base URL property is set before any request, so the client talks to the server on
        // the port that start returns.
        System.setProperty(HttpControl.BASE_URL_PROPERTY, "http://127.0.0.1:" + StandInServer.start(0) + "/")
        api().RxGetCheckCode(Mobile().apply { mobile = "13900000001" }).blockingFirst()
        // Registration needs the SMS code that the server issued for the phone in the check-code
        // call just before.
        api().RxRegister(RegisterUser().apply { username = "surveyor"; password = "secret1"; phone = "13900000001"; smscode = StandInServer.smsCode("13900000001") }).blockingFirst()
        val login = api().Rxlogin(LoggedInUser().apply { username = "surveyor"; password = "secret1" }).blockingFirst().result
        // Token and user are stored so that the screen's own requests are made as this user.
        SpUtils.setToken(login.token); SpUtils.setUser(login.userInfo)
        val mapId = StandInServer.createMap(StandInServer.userId("surveyor"), "一区", "")
        for ((name, lat) in listOf("界桩1" to 30.5, "水井" to 30.6)) {
            // Shape type 1 adds a point; the two share longitude 114.3 and differ in name and
            // latitude.
            assertTrue(api().RxAddMapGeometry(MapGeometryBean().apply { this.name = name; this.mapId = mapId; shapeType = 1; this.lat = lat; lng = 114.3 }).blockingFirst().isSuccess)
        }
        // The map id and name go into spfOlMapSet, from which the cloud screen picks the map to
        // list.
        data.spfOlMapSet.edit().putString(MapIntentKeys.mapIdKey, mapId).putString(MapIntentKeys.mapNameKey, "一区").commit()

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val map = Robolectric.buildActivity(MainMapsComposeActivity::class.java).setup().get()
        com.zalronex.coordinatemap.screens.ComposeUi(map).click("云端数据")
        // The button starts the cloud screen for a result, and its intent is kept both to launch
        // that screen and to return the result later.
        val request = shadowOf(map).nextStartedActivityForResult
        assertEquals(DataServerManagerComposeActivity::class.java.name, request.intent.component!!.className)

        val screen = Robolectric.buildActivity(DataServerManagerComposeActivity::class.java, request.intent).setup().get()
        val ui = ComposeUi(screen)
        val end = System.currentTimeMillis() + 10000
        // Requests finish off the main thread, so the loop alternates 20 ms of main-looper time
        // with a 20 ms sleep until 水井 appears or ten seconds pass.
        while (!ui.hasText("水井") && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        assertTrue(ui.hasText("界桩1") && ui.hasText("水井"))

        ui.type("搜索点位名称", "界桩")
        // Typing 界桩 keeps only names that contain it, so 水井 drops out.
        assertFalse(ui.hasText("水井"))
        ui.click("界桩1")
        assertTrue(screen.isFinishing)
        val result = shadowOf(screen).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Tapping a point finishes the screen with RESULT_OK, data set to one, and the point as a
        // MapInfo parcel.
        assertEquals("one", result.getStringExtra("data"))
        assertEquals("界桩1", result.getParcelableExtra("getpointdataparcel", MapInfo::class.java)!!.imagePath) // PointConverter keeps the name there
        shadowOf(map).receiveResult(request.intent, Activity.RESULT_OK, result) // the map shows it
    }
}
