/*
 * Tests route planning on the main map and the planner screen over real HTTP to two local servers,
 * started once for the class: StandInServer for the app's API and TiandituServer for the Tianditu
 * route service. tapAt adds places by centring the camera on a LatLng and tapping the view's
 * centre. Results are read back by reflection from the AMap object's overlays list, where markers
 * with a title and an empty snippet are the stops and polylines are the legs. waitFor repeats
 * settle until a status text appears, because planning answers asynchronously. Stored data
 * outlives a test, so the test that saves a route deletes what it saved.
 */
package com.zalronex.coordinatemap.routes

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.circle.model.RoomPoint
import app.map.util.CoordinateCodec
import app.planner.PlannedRouteDatabase
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Polyline
import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity
import com.zalronex.coordinatemap.Activity.SplashActivity
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Activity.routeplan.PlannedRouteListActivity
import com.zalronex.coordinatemap.Activity.tools.ShortestRoutePlannerActivity
import com.zalronex.coordinatemap.DataModel.Common.HttpControl
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.DataModel.model.Bean.UserInfo
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity
import com.zalronex.coordinatemap.screens.ComposeUi
import config.ApiKeys
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import server.TiandituServer
import java.time.Duration
import java.util.Locale
import kotlin.math.abs

/** Route planning on the main map and the AMap and Tianditu route stand-ins behind it. */
@RunWith(RobolectricTestRunner::class)
class RoutePlanningTest {

    companion object {
        /**
         * Runs once per class: both servers and their system properties are in place before any
         * activity is built, and they stay up for every test.
         */
        @BeforeClass @JvmStatic
        fun startServer() {
            System.setProperty(HttpControl.BASE_URL_PROPERTY, "http://127.0.0.1:" + StandInServer.start(0) + "/")
            System.setProperty(ApiKeys.URL_PROPERTY, "http://127.0.0.1:" + TiandituServer.start(0) + "/")
            System.setProperty(ApiKeys.KEY_PROPERTY, "stand-in")
        }

        @AfterClass @JvmStatic
        fun stopServer() { StandInServer.stop(); TiandituServer.stop() }
    }

    @Test
    fun amapProviderNeedsVipThenDrawsLegsWithDistanceAndTime() {
        val activity = Robolectric.buildActivity(MainMapsComposeActivity::class.java).setup().get()
        val ui = ComposeUi(activity)
        // Without VIP, choosing 高德 and confirming the dialog opens the upgrade screen.
        ui.click("路线")
        ui.click("高德")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals(VipUpgradeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The server grants the VIP; the app takes it on its next launch.
        SpUtils.setUser(UserInfo().apply { setId("r1"); setUsername("planner"); setPhone(""); setPassword("") })
        StandInServer.setVip("r1", 1, "2099-01-01")
        data.settime()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Polls up to 100 rounds of 50 ms for SpUtils.getVip() to become 1, idling the main looper
        // each round so the splash's result is delivered.
        for (i in 0 until 100) { if (SpUtils.getVip() == 1) break; Thread.sleep(50); ShadowLooper.idleMainLooper() }

        ui.click("高德")
        assertTrue(ui.hasText("高德路线规划"))
        // Three taps give two legs.
        val taps = listOf(LatLng(30.25, 120.15), LatLng(30.27, 120.17), LatLng(30.26, 120.20))
        taps.forEach { tapAt(activity, it) }

        val stops = stops(activity)
        assertEquals(3, stops.size)
        taps.zip(stops).forEach { (tap, stop) -> assertNear(tap, stop.position) }
        val legs = overlays(activity).filterIsInstance<Polyline>()
        // Four polylines for two legs, a fill and a casing each; legs[0] ends at the second tap,
        // and legs[2] runs from the second tap to the third.
        assertTrue("each leg drawn (fill and casing)", legs.size == 4 && legs.all { it.points.size >= 2 })
        assertNear(taps[1], legs[0].points.last()); assertNear(taps[1], legs[2].points.first()); assertNear(taps[2], legs[2].points.last())
        // Arrow markers have no title, which also keeps them out of stops().
        assertTrue("arrows along the legs", overlays(activity).filterIsInstance<Marker>().count { it.title == null } > 2)
        // The stand-in computes the legs from the requested points: the summary adds their real lengths.
        val metres = AMapUtils.calculateLineDistance(stops[0].position, stops[1].position) +
            AMapUtils.calculateLineDistance(stops[1].position, stops[2].position)
        // Formatted with the default locale; for example, 4520 m gives 4.5公里. The minutes are
        // matched only as digits.
        val km = String.format(Locale.getDefault(), "%.1f公里", metres / 1000f)
        val summary = Regex("已规划2段，连接3个点：" + Regex.escape(km) + " · \\d+分钟")
        assertTrue(ui.texts().toString(), ui.texts().any { summary.containsMatchIn(it) })
    }

    @Test
    fun tiandituFromTheToolBoxDrawsLegsWithTheirDistance() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainMapsComposeActivity::class.java)
            .putExtra("extra_start_driving_route_planner", true)
        val activity = Robolectric.buildActivity(MainMapsComposeActivity::class.java, intent).setup().get()
        val ui = ComposeUi(activity)
        assertTrue(ui.hasText("天地图路线规划"))
        val taps = listOf(LatLng(30.25, 120.15), LatLng(30.27, 120.17), LatLng(30.26, 120.20))
        tapAt(activity, taps[0])
        assertTrue(ui.hasText("已设置起点“地图选点”"))
        tapAt(activity, taps[1])
        waitFor(ui) { ui.hasText("已规划1段，连接2个点") }
        tapAt(activity, taps[2])
        waitFor(ui) { ui.hasText("已规划2段，连接3个点") }
        // No toast may have been shown during planning; the message is the latest toast's text if
        // one was.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.shownToastCount() == 0)

        val stops = stops(activity)
        taps.zip(stops).forEach { (tap, stop) -> assertNear(tap, stop.position) }
        val legs = overlays(activity).filterIsInstance<Polyline>()
        assertTrue("each leg drawn (fill and casing)", legs.size == 4)
        // The legs run through the taps, up to the metre that the request's round trip through WGS-84 moves them.
        listOf(taps[0] to legs[0].points.first(), taps[1] to legs[2].points.first(), taps[2] to legs[2].points.last())
            .forEach { (tap, at) -> assertTrue("$tap vs $at", AMapUtils.calculateLineDistance(tap, at) < 5f) }
        // The stand-in answers straight legs through the requested points: the summary adds their real lengths.
        val metres = AMapUtils.calculateLineDistance(taps[0], taps[1]) + AMapUtils.calculateLineDistance(taps[1], taps[2])
        val km = String.format(Locale.getDefault(), "%.1f公里", metres / 1000f)
        val summary = Regex("已规划2段，连接3个点：" + Regex.escape(km) + " · \\d+分钟")
        assertTrue(ui.texts().toString(), ui.texts().any { summary.containsMatchIn(it) })
    }

    @Test
    fun shortestOrderIsTheBestOrderAndUndoRestoresThePicks() {
        val activity = Robolectric.buildActivity(MainMapsComposeActivity::class.java).setup().get()
        val ui = ComposeUi(activity)
        ui.click("最短路径")
        // 起点, 终点 and 点选 switch what the next tap sets.
        ui.click("起点")
        tapAt(activity, LatLng(30.20, 120.10))
        ui.click("终点")
        tapAt(activity, LatLng(30.20, 120.14))
        ui.click("点选")
        // 途径1..4 in tapping order; nearest neighbour would visit 2, 3, 1, 4.
        listOf(LatLng(30.18, 120.125), LatLng(30.20, 120.115), LatLng(30.195, 120.12), LatLng(30.215, 120.095))
            .forEach { tapAt(activity, it) }
        // Titles in tapping order, kept to compare with the stops after undo.
        val picked = stops(activity).map { it.title }
        assertTrue(ui.hasText("已添加途经点“地图选点”"))
        ui.click("规划")
        waitFor(ui) { ui.hasText("已规划5段，连接6个点") }
        // The expected order is the best one, and it differs from the nearest-neighbour order.
        assertEquals(listOf("起点", "途径4", "途径2", "途径3", "途径1", "终点"), stops(activity).map { it.title })

        // 撤销 goes back to picking, with the via points in their tapped order.
        ui.click("撤销")
        assertTrue(ui.hasText("已添加途经点“地图选点”"))
        assertEquals(picked, stops(activity).map { it.title })
    }

    @Test
    fun overTenViaPointsTheHeuristicWithTwoOptReachesTheBestOrderAndFifteenIsTheLimit() {
        val activity = Robolectric.buildActivity(MainMapsComposeActivity::class.java).setup().get()
        val ui = ComposeUi(activity)
        ui.click("最短路径")
        ui.click("起点")
        tapAt(activity, LatLng(30.20, 120.10))
        ui.click("终点")
        tapAt(activity, LatLng(30.20, 120.20))
        ui.click("点选")
        // 途径1..11; nearest neighbour alone gives 5, 10, 1, 7, 3, 2, 9, 6, 11, 8, 4 (3.4 km longer).
        listOf(30.161 to 120.105, 30.174 to 120.196, 30.176 to 120.176, 30.234 to 120.194, 30.188 to 120.135, 30.202 to 120.178,
            30.169 to 120.175, 30.224 to 120.186, 30.163 to 120.195, 30.167 to 120.134, 30.209 to 120.192)
            .forEach { (lat, lng) -> tapAt(activity, LatLng(lat, lng)) }
        ui.click("规划")
        waitFor(ui) { ui.hasText("已规划12段，连接13个点") }
        // The expected best order over 11 via points; nearest neighbour alone would give a
        // different list.
        assertEquals(listOf("起点") + listOf(1, 10, 5, 3, 7, 9, 2, 6, 8, 4, 11).map { "途径$it" } + "终点", stops(activity).map { it.title })

        // Start, end and 11 via points make 13; two more reach 15, and the third extra tap must be
        // refused with the limit message.
        ui.click("点选")
        tapAt(activity, LatLng(30.25, 120.15))
        tapAt(activity, LatLng(30.26, 120.15))
        assertTrue(ui.hasText("已添加途经点"))
        tapAt(activity, LatLng(30.27, 120.15))
        assertTrue(ui.hasText("最短路径最多支持15个点，请删减后再添加"))
    }

    @Test
    fun lassoedRouteFromThePlannerScreenIsSavedAndTheListOpens() {
        // 甲, 乙 and 丙 lie inside the lasso's longitude span of 120.11 to 120.19, and 丁 at 120.30
        // lies outside it, so three via points are added.
        for ((name, lng) in listOf("甲" to 120.16, "乙" to 120.12, "丙" to 120.14, "丁" to 120.30)) {
            data.createRoomPointData(data.getDefaultRoomFileId() ?: 0L, RoomPoint().apply {
                this.name = name; latitude = "30.20"; longitude = "$lng"; wgsLatitude = "30.20"; wgsLongitude = "$lng"; show = true
            })
        }
        val activity = Robolectric.buildActivity(ShortestRoutePlannerActivity::class.java).setup().get()
        val ui = ComposeUi(activity)
        ui.click("起点")
        tapAt(activity, LatLng(30.20, 120.10))
        ui.click("圈选")
        lasso(activity, listOf(LatLng(30.22, 120.11), LatLng(30.22, 120.19), LatLng(30.18, 120.19), LatLng(30.18, 120.11)))
        assertTrue(ui.hasText("圈选完成，已新增3个途经点"))
        ui.click("规划")
        waitFor(ui) { ui.hasText("已规划4段，连接5个点") }

        ui.click("保存")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // Exactly one saved route is expected in PlannedRouteDatabase, and it is marked as a
        // shortest-mode route.
        val saved = PlannedRouteDatabase(activity).listRoutes().single()
        assertTrue(saved.shortestMode)
        // Lassoed in stored order 甲, 乙, 丙 (途径1..3); the best round trip from the start visits 乙, 丙, 甲.
        assertEquals(listOf("起点", "途径2", "途径3", "途径1", "终点(同起点)"), saved.points.map { it.label })
        // The route's points and its line are in the file the dialog named, and the record keeps their ids.
        assertEquals(saved.points.map { it.label }, saved.savedPointIds.map { data.findRoomPointDataById(it)!!.name })
        val line = data.findRoomSqlPolylineById(saved.savedPolylineId)!!
        assertEquals(saved.name, line.url)
        // line.host, decoded with CoordinateCodec, must hold as many points as routePoints.
        assertEquals(saved.routePoints.size, CoordinateCodec.parseLatLngs(line.host, 2).size)
        // Saving also starts the route list, which must show the saved name.
        val list = shadowOf(activity).nextStartedActivity
        assertEquals(PlannedRouteListActivity::class.java.name, list.component!!.className)
        val listUi = ComposeUi(Robolectric.buildActivity(PlannedRouteListActivity::class.java, list).setup().get())
        assertTrue(listUi.texts().toString(), listUi.hasText(saved.name))
        // The stored data outlives a test: the saved line would be drawn on the other tests' maps.
        saved.savedPointIds.forEach { data.deletePointDataById(it) }
        data.deleteRoomSqlPolylineById(saved.savedPolylineId)
    }

    // ── helpers ──

    private fun settle() {
        // Ten rounds of 50 ms of looper time plus a 5 ms real sleep, so background replies can
        // post to the main thread.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(5) }
    }

    private fun waitFor(ui: ComposeUi, done: () -> Boolean) {
        // Up to 100 settles, which is 50 s of looper time and 5 s of real sleep, then fails with
        // the on-screen texts.
        for (i in 0 until 100) { if (done()) return; settle() }
        throw AssertionError("not reached: " + ui.texts())
    }

    private fun mapView(activity: MainMapsComposeActivity): MapView = find(activity.window.decorView) as MapView

    private fun find(view: View): View? {
        if (view is MapView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
        return null
    }

    // What the app's code added to the map, in order of adding.
    private fun overlays(activity: MainMapsComposeActivity): List<Any> =
        (AMap::class.java.getDeclaredField("overlays").apply { isAccessible = true }.get(mapView(activity).map) as List<*>).filterNotNull()

    // The route's start, via and end markers, in route order.
    private fun stops(activity: MainMapsComposeActivity): List<Marker> =
        overlays(activity).filterIsInstance<Marker>().filter { it.title != null && it.snippet == "" }

    private fun assertNear(expected: LatLng, actual: LatLng) =
        assertTrue("$expected vs $actual", abs(expected.latitude - actual.latitude) < 1e-5 && abs(expected.longitude - actual.longitude) < 1e-5)

    private fun tapAt(activity: MainMapsComposeActivity, at: LatLng) {
        val view = mapView(activity)
        // The camera centres on the target at zoom 17 and the tap hits the view's centre, so it
        // lands on the target without any projection.
        view.map.moveCamera(CameraUpdateFactory.newLatLngZoom(at, 17f))
        settle()
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, view.width / 2f, view.height / 2f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, view.width / 2f, view.height / 2f, 0))
        settle()
    }

    // Long press at the first corner, then drag round the corners and back.
    private fun lasso(activity: MainMapsComposeActivity, corners: List<LatLng>) {
        val view = mapView(activity)
        // One fixed camera for all corners; their screen points come from its projection.
        view.map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(30.20, 120.15), 13f))
        settle()
        // The first corner is added again at the end, so the drawn path closes.
        val points = (corners + corners.first()).map { view.map.projection.toScreenLocation(it) }
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, points[0].x.toFloat(), points[0].y.toFloat(), 0))
        // The press is held for 800 ms of looper time with no movement, so it runs past the
        // long-press timeout before the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        var t = down + 800
        // Ten MOVE events of 20 ms per side; four corners plus the closing side give 40 moves.
        for (k in 1 until points.size) for (s in 1..10) {
            t += 20
            view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE,
                points[k - 1].x + (points[k].x - points[k - 1].x) * s / 10f, points[k - 1].y + (points[k].y - points[k - 1].y) * s / 10f, 0))
        }
        // UP 20 ms after the last move, at the first corner where the path closed.
        view.dispatchTouchEvent(MotionEvent.obtain(down, t + 20, MotionEvent.ACTION_UP, points.last().x.toFloat(), points.last().y.toFloat(), 0))
        settle()
    }
}
