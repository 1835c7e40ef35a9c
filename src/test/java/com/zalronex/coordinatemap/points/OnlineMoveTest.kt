/*
 * Runs one Robolectric scenario against a StandInServer started on a free port. Before each test
 * it requests a check code, registers and logs in through the app's own Retrofit API, and stores
 * the returned token and user in SpUtils, so later calls carry that login. The test creates a map
 * on the server, stores a point locally, uploads its geometry and saves the returned id as the
 * point's guid, which links the local row to the server geometry. With that map chosen in
 * spfOlMapSet, it opens the main map, taps the point, drags the map under the centre pin and
 * confirms. It then checks both the local GCJ latitude and the server geometry against the camera
 * target.
 */
package com.zalronex.coordinatemap.points

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.circle.model.RoomPoint
import app.map.util.MapIntentKeys
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.DataModel.Common.BaseApi
import com.zalronex.coordinatemap.DataModel.Common.HttpControl
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.DataModel.model.Bean.LoggedInUser
import com.zalronex.coordinatemap.DataModel.model.Bean.Mobile
import com.zalronex.coordinatemap.DataModel.model.Bean.RegisterUser
import com.zalronex.coordinatemap.screens.ComposeUi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.StandInServer
import java.time.Duration

/** Moving a point while an online map is open: the moved point is saved locally and its geometry on the server follows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class OnlineMoveTest {
    /**
     * A new client is created from HttpControl's retrofit on every call, and it is only called
     * after server() has set BASE_URL_PROPERTY.
     */
    private fun api(): BaseApi = HttpControl.getInstance(RuntimeEnvironment.getApplication()).retrofit.create(BaseApi::class.java)

    @Before
    fun server() {
        // start(0) returns the port it bound to; the base URL ends in a slash because Retrofit
        // requires base URLs to end with '/'.
        System.setProperty(HttpControl.BASE_URL_PROPERTY, "http://127.0.0.1:" + StandInServer.start(0) + "/")
        // The check code is requested first, and the register call then reads that code back with
        // StandInServer.smsCode for the same phone number.
        api().RxGetCheckCode(Mobile().apply { mobile = "13800000009" }).blockingFirst()
        api().RxRegister(RegisterUser().apply {
            username = "surveyor"; password = "secret1"; phone = "13800000009"; smscode = StandInServer.smsCode("13800000009")
        }).blockingFirst()
        // blockingFirst waits for the first emission, so the token is stored before any test body
        // runs.
        val login = api().Rxlogin(LoggedInUser().apply { username = "surveyor"; password = "secret1" }).blockingFirst()
        SpUtils.setToken(login.result.token)
        SpUtils.setUser(login.result.userInfo)
    }

    @After
    fun stop() = StandInServer.stop()

    @Test
    fun movedPointIsSavedOnTheOpenOnlineMap() {
        // The id of a map owned by the registered user; it is stored below as the online map to
        // open.
        val mapId = StandInServer.createMap(StandInServer.userId("surveyor"), "测绘一区", "")
        // Falls back to file id 0 when there is no default file; the !! fails the test at once if
        // no point is created.
        val point = data.createRoomPointData(data.getDefaultRoomFileId() ?: 0L, RoomPoint().apply {
            name = "控制点M"; wgsLatitude = "32.10"; wgsLongitude = "122.10"; show = true
        })!!
        // Uploads the geometry built from the stored point for this map; its returned id becomes
        // the point's guid, which ties the later move to this server geometry.
        val uploaded = api().RxAddMapGeometry(data.getPointUploadPayload(point.id!!, mapId).geometry).blockingFirst()
        point.guid = uploaded.result.id
        data.updateRoomPointData(point)
        // commit writes synchronously, so the map type and id are already stored when the activity
        // below is built.
        data.spfOlMapSet.edit().putInt(MapIntentKeys.mapTypeKey, MapIntentKeys.optionTwo).putString(MapIntentKeys.mapIdKey, mapId).commit()

        val map = Robolectric.buildActivity(MainMapsComposeActivity::class.java).setup().get()
        settle()
        val view = find(map.window.decorView) { it is MapView } as MapView
        // Centres on the stored point at zoom 18 so that its screen position can be found by
        // projection.
        val at = geo.CoordConverter.toLatLngFromModel(data.findRoomPointDataById(point.id!!), 2)
        view.map.moveCamera(CameraUpdateFactory.newLatLngZoom(at, 18f))
        settle()
        val p = view.map.projection.toScreenLocation(at)
        // Same start and end, so this is a tap, 10 px above the point's projected position.
        touch(view, p.x.toFloat(), p.y - 10f, p.x.toFloat(), p.y - 10f)
        val ui = ComposeUi(map)
        ui.click("移动")
        // A 150 px drag down from the view's centre moves the camera; the target read next is the
        // new place under the centre pin.
        touch(view, view.width / 2f, view.height / 2f, view.width / 2f, view.height / 2f + 150f)
        val target = view.map.cameraPosition.target
        ui.click("确定")

        // Polls for up to 10 s until the row has a GCJ latitude, pumping the main looper each
        // round, because the save can finish after the click returns.
        val end = System.currentTimeMillis() + 10000
        while (data.findRoomPointDataById(point.id!!)!!.gcjLatitude == null && System.currentTimeMillis() < end) settle()
        val row = data.findRoomPointDataById(point.id!!)!!
        assertEquals(target.latitude, row.gcjLatitude.toDouble(), 1e-5)
        // The server geometry is checked on its own, against the same camera target, to 1e-5
        // degrees.
        val geometry = api().RxQuerMapGeometry(uploaded.result.id).blockingFirst().result
        assertEquals(target.latitude, geometry.lat, 1e-5)
        assertEquals(target.longitude, geometry.lng, 1e-5)
    }

    /**
     * Ten rounds of 50 ms of looper time plus a 5 ms real sleep: the looper runs posted and
     * delayed tasks, and the sleeps give background threads time to post their results.
     */
    private fun settle() {
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    // A tap when both ends are the same, else a drag.
    private fun touch(view: View, x0: Float, y0: Float, x1: Float, y1: Float) {
        // All events share this down time; the MOVE events come 20 ms apart and the UP comes at
        // 150 ms.
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0))
        // Five equal steps: for the 150 px drag each MOVE is 30 px further on, and the last one
        // lands on (x1, y1).
        if (x0 != x1 || y0 != y1) for (i in 1..5) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20L * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, x1, y1, 0))
        settle()
    }

    /**
     * Depth-first search, parent before children, returning the first match or null.
     */
    private fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }
}
