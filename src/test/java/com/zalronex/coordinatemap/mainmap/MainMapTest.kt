/*
 * Robolectric tests launch MainMapsComposeActivity and check one feature each: following location,
 * tapping markers and the map, map layers, drawer entries, login state, membership prompts and the
 * trial banner. Compose content is read and clicked through semantics trees gathered from the
 * activity and from any dialog windows still showing. The map is driven through its MapView, touch
 * events and reflection on private AMap fields, and location through the shadow LocationManager.
 * Local servers are reached through system properties, and state lives in shared preferences,
 * SpUtils and data, set before start() reads it.
 */
package com.zalronex.coordinatemap.mainmap

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.circle.model.LogRecord
import app.circle.model.RoomPoint
import app.map.MapOverlayManager
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.DataModel.Common.BaseApi
import com.zalronex.coordinatemap.DataModel.Common.HttpControl
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.DataModel.model.Bean.LoggedInUser
import com.zalronex.coordinatemap.DataModel.model.Bean.Mobile
import com.zalronex.coordinatemap.DataModel.model.Bean.RegisterUser
import com.zalronex.coordinatemap.Login.activity.LoginActivity
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity
import config.ApiKeys
import map.cluster.ClusterManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StandInServer
import server.TiandituServer
import java.time.Duration
import kotlin.math.abs

/** The main map as the app starts it: one test per job. */
@RunWith(RobolectricTestRunner::class)
class MainMapTest {
    /**
     * A getter, so it always yields the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun grantLocation() {
        // Granted before every test, because the activity may start locating as soon as it
        // launches.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @Test
    fun mapShowsMyLocationAndFollows() {
        val activity = start()
        fix(30.25, 120.15)
        val target = mapView(activity).map.cameraPosition.target
        // The first reading centres the camera within 0.01 degrees.
        assertTrue("camera on the first fix, was $target", abs(target.latitude - 30.25) < 0.01 && abs(target.longitude - 120.15) < 0.01)

        click(activity, "定位")
        // Tapping 定位 turns on following, shown as 跟随中.
        assertTrue(shown(activity).contains("跟随中"))
        fix(30.30, 120.20)
        val followed = mapView(activity).map.cameraPosition.target
        // A second reading 0.05 degrees away moves the camera along with it.
        assertTrue("camera follows the fix, was $followed", abs(followed.latitude - 30.30) < 0.01)
    }

    @Test
    fun storedPointIsDrawnAndTappable() {
        val point = RoomPoint().apply {
            name = "测绘点A"
            latitude = "30.25"; longitude = "120.15"
            wgsLatitude = "30.25"; wgsLongitude = "120.15"
            show = true
        }
        // Falls back to file id 0 when no default file exists.
        data.createRoomPointData(data.getDefaultRoomFileId() ?: 0L, point)
        val activity = start()
        settle()
        val map = mapView(activity).map
        // Converts the point as stored into the LatLng the map draws it at; the camera zooms there
        // to 18 before projecting it to the screen.
        val converted = geo.CoordConverter.toLatLngFromModel(data.getShowRoomPoints().first { it.name == "测绘点A" }, 2)
        map.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(converted, 18f))
        settle()
        val p = map.projection.toScreenLocation(converted)
        // The tap lands 10 px above the point's projected position, and the point's name must then
        // appear on screen.
        tap(mapView(activity), p.x.toFloat(), p.y.toFloat() - 10f)
        assertTrue(shown(activity).contains("测绘点A"))
    }

    @Test
    fun tapShowsCoordinateAndAddress() {
        // The Tianditu server listens on the port start() returns; its URL and key reach the app
        // as system properties.
        System.setProperty(ApiKeys.URL_PROPERTY, "http://127.0.0.1:" + TiandituServer.start(0) + "/")
        System.setProperty(ApiKeys.KEY_PROPERTY, "stand-in")
        // The AMap base map (GCJ-02), whatever style another test chose, away from the points other tests store.
        app.getSharedPreferences("spfmaps", Context.MODE_PRIVATE).edit().clear().commit()
        val activity = start()
        val view = mapView(activity)
        view.map.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(LatLng(39.9087, 116.3975), 17f))
        settle()
        // The map coordinate under the view's centre, read before the tap at that same centre.
        val tapped: LatLng = view.map.projection.fromScreenLocation(android.graphics.Point(view.width / 2, view.height / 2))
        tap(view, view.width / 2f, view.height / 2f)
        settle()
        // Polls up to 50 times, each a 100 ms real sleep plus a settle, until the address
        // placeholder is gone.
        for (i in 0 until 50) { if (!shown(activity).contains("正在获取地址…")) break; Thread.sleep(100); settle() }
        val text = shown(activity)
        assertTrue(text, text.contains("点击位置："))
        // The shown coordinate is WGS-84, so the tapped map coordinate is converted before the two
        // are compared.
        val wgs = geo.CoordConverter.toWgs84(tapped.latitude, tapped.longitude, 2)
        // Within a few metres: the camera may still settle under the tap (GCJ-02 lies some 100 m off WGS-84 here).
        val shownLatitude = Regex("点击位置：([0-9.]+)").find(text)!!.groupValues[1].toDouble()
        assertEquals(text, wgs.latitude, shownLatitude, 5e-5)
        assertTrue("the address replaces the placeholder", !text.contains("正在获取地址…"))
        // Tianditu answers (its stand-in: the nearest listed place's street, 天安门's), before AMap's fallback, which adds the place's name.
        assertTrue(text, text.lines().any { it.trim() == "北京市东城区东长安街" })
    }

    @Test
    fun switchToTiandituSatellite() {
        val activity = start()
        click(activity, "图层")
        click(activity, "天地图卫星图")
        assertTrue(shown(activity).contains("天地图卫星图"))
        // Choosing the layer persists mapstyle and coordiname, and the values are compared as
        // stored.
        assertEquals(3, app.getSharedPreferences("spfmaps", Context.MODE_PRIVATE).getInt("mapstyle", -1))
        assertEquals(0, app.getSharedPreferences("spfmaps", Context.MODE_PRIVATE).getInt("coordiname", -1))
        // Tianditu imagery and its labels are laid as tiles; a restart restores the same layers.
        assertEquals(2, tileLayers(activity))
        // Applying a filter reloads the data, which clears the map: the style is laid again.
        click(activity, "数据筛选")
        click(activity, "应用")
        assertEquals(2, tileLayers(activity))
        // A new activity reads the same preferences.
        val restarted = start()
        assertTrue(shown(restarted).contains("天地图卫星图"))
        assertEquals(2, tileLayers(restarted))
    }

    @Test
    fun drawerOpensFileManagerAndServerData() {
        val activity = start()
        click(activity, "文件管理")
        assertEquals("com.zalronex.coordinatemap.Activity.filemanager.FileManagerComposeActivity", nextStarted(activity))
        click(activity, "云端数据")
        assertEquals("com.zalronex.coordinatemap.Activity.datamanager.DataServerManagerComposeActivity", nextStarted(activity))
    }

    @Test
    fun drawerLoginLogoutAndVip() {
        var activity = start()
        assertTrue(shown(activity).contains("普通用户"))
        click(activity, "登录/注册")
        assertEquals(LoginActivity::class.java.name, nextStarted(activity))

        // Logged in on the stand-in server as LoginActivity stores it, with an online map of the user's own.
        System.setProperty(HttpControl.BASE_URL_PROPERTY, "http://127.0.0.1:" + StandInServer.start(0) + "/")
        val api = HttpControl.getInstance(app).retrofit.create(BaseApi::class.java)
        // Requests a check code, registers with the code the server issued, then logs in;
        // blockingFirst waits for each reply.
        api.RxGetCheckCode(Mobile().apply { mobile = "13900000002" }).blockingFirst()
        api.RxRegister(RegisterUser().apply { username = "surveyor"; password = "secret1"; phone = "13900000002"; smscode = StandInServer.smsCode("13900000002") }).blockingFirst()
        val login = api.Rxlogin(LoggedInUser().apply { username = "surveyor"; password = "secret1" }).blockingFirst().result
        // The token and user are stored, and the server holds a map for that user, before a new
        // activity reads them.
        SpUtils.setToken(login.token); SpUtils.setUser(login.userInfo)
        StandInServer.createMap(login.userInfo.id, "旧用户地图", "")
        activity = start()
        assertTrue(shown(activity).contains("surveyor"))
        click(activity, "退出登录")
        // Logging out empties the stored user name and brings back the login entry.
        assertEquals("", SpUtils.getUserName())
        assertTrue(shown(activity).contains("登录/注册"))
        // The request behind 在线地图 no longer carries the old user's token: none of the user's maps come back.
        assertTrue("old user's maps listed", runCatching { api.RxGetMap().blockingFirst().result }.getOrNull().isNullOrEmpty())
        StandInServer.stop()

        click(activity, "升级会员")
        click(activity, "立即升级")
        assertEquals(VipUpgradeActivity::class.java.name, nextStarted(activity))
        // Only opening the upgrade screen leaves membership unchanged.
        assertEquals(0, SpUtils.getVip())

        // A free user installed two days ago, never shown the VIP popup: the map raises the upgrade dialog once.
        data.time = 1
        // Two days back is 2 × 24 × 3600 × 1000 = 172,800,000 ms, kept a Long by the trailing
        // 1000L.
        data.inittime = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L
        SpUtils.setVipPopupCount(0)
        val later = start()
        assertTrue(shown(later).contains("立即升级"))
        // The counter records the one showing.
        assertEquals(1, SpUtils.getVipPopupCount())
    }

    @Test
    fun drawerOpensTools() {
        val activity = start()
        click(activity, "工具箱")
        assertEquals("com.zalronex.coordinatemap.Activity.tools.ToolBoxActivity", nextStarted(activity))
        click(activity, "指南针")
        assertEquals("com.zalronex.coordinatemap.Compass.CompassActivity", nextStarted(activity))
        click(activity, "帮助")
        assertEquals("com.zalronex.coordinatemap.Activity.ZalleRaActivity", nextStarted(activity))
    }

    @Test
    fun expiredTrialShowsBannerThatLoadsNoAd() {
        data.settime()
        // An inittime of 0 is the epoch, the oldest install time possible.
        data.inittime = 0L
        SpUtils.setHWAD(1)
        val activity = start()
        // The banner view may be anywhere in the view tree.
        assertNotNull("trial card with the banner", find(activity.window.decorView) { it is com.qq.e.ads.banner2.UnifiedBannerView })

        SpUtils.setVip(1)
        val vip = start()
        // Once VIP is stored, a new activity has no banner view.
        assertNull("no banner for VIP", find(vip.window.decorView) { it is com.qq.e.ads.banner2.UnifiedBannerView })
    }

    // ── helpers ──

    @Test
    fun storedShapesAreDrawnOnTheMainThread() {
        // Builds MapOverlayManager directly on a plain activity's map, with a callback that
        // records the thread of every call.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val map = MapView(activity).map
        val texts = ArrayList<Any>()
        val threads = java.util.Collections.synchronizedList(ArrayList<Thread>())
        var loading = true
        val text = LogRecord().apply { durationMs = 30.0; progress = 120.0; source = "水井" }
        // The dynamic proxy answers by method name. It returns one text for getTextDataList, empty
        // lists for the other kinds, a fresh bounds builder, 2 for coordinate type and map style,
        // and null otherwise; setLoading records its flag.
        val callback = java.lang.reflect.Proxy.newProxyInstance(
            javaClass.classLoader, arrayOf(MapOverlayManager.MapCallback::class.java)
        ) { _, method, args ->
            threads.add(Thread.currentThread())
            when (method.name) {
                "getTextDataList" -> listOf(text)
                "getPointDataList", "getLineDataList", "getPolygonDataList", "getShapeDataList" -> emptyList<Any>()
                "newBoundsBuilder" -> com.amap.api.maps.model.LatLngBounds.Builder()
                "getCoordType", "getMapStyle" -> 2
                "setLoading" -> { loading = args[0] as Boolean; null }
                else -> null
            }
        } as MapOverlayManager.MapCallback
        // Of the collections passed in, only texts is checked, for the one loaded text.
        val layer = MapOverlayManager(
            activity, map, ClusterManager(activity, map), ArrayList<Any>(), ArrayList<Any>(),
            ArrayList<Any>(), ArrayList<Any>(), texts, HashMap<Any, Any>(), HashMap<Any, Any>(), callback
        )

        layer.loadAll(false)
        // Settles for up to 5 s of real time until the manager reports that loading has finished.
        val end = System.currentTimeMillis() + 5000
        while (loading && System.currentTimeMillis() < end) settle()

        assertEquals(false, loading)
        assertEquals(1, texts.size)
        // Every callback, including those made while loading, ran on the main thread.
        assertTrue(threads.toString(), threads.all { it == Looper.getMainLooper().thread })
    }

    private fun start(): MainMapsComposeActivity {
        val activity = Robolectric.buildActivity(MainMapsComposeActivity::class.java).setup().get()
        settle()
        return activity
    }

    /**
     * Ten rounds of 50 ms looper time and a 5 ms real sleep, letting background threads post work
     * to the main looper between rounds.
     */
    private fun settle() {
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    private fun fix(lat: Double, lng: Double) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
            // Both wall-clock time and elapsed realtime are set on the simulated reading.
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
        settle()
    }

    private fun tap(view: View, x: Float, y: Float) {
        val down = SystemClock.uptimeMillis()
        // A down and an up 50 ms apart at one point make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
        settle()
    }

    private fun nextStarted(activity: Activity): String? =
        shadowOf(activity).nextStartedActivity?.component?.className

    /**
     * Counts the TileOverlay entries in AMap's private overlays list, read by reflection.
     */
    private fun tileLayers(activity: Activity): Int =
        (com.amap.api.maps.AMap::class.java.getDeclaredField("overlays").apply { isAccessible = true }
            .get(mapView(activity).map) as List<*>).count { it is com.amap.api.maps.model.TileOverlay }

    private fun mapView(activity: Activity): MapView = find(activity.window.decorView) { it is MapView } as MapView

    private fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }

    // The screen and the dialogs shown over it (a Compose dialog has a window of its own).
    private fun nodes(activity: Activity): List<SemanticsNode> {
        // Dialog windows still showing are listed after the activity's window.
        val windows = listOf(activity.window.decorView) +
            ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }
        val out = ArrayList<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            out += node
            node.children.forEach { walk(it) }
        }
        // Walking in reverse puts the latest dialog's nodes first and the activity's last, so
        // click() prefers a button in the topmost dialog.
        windows.reversed().forEach { window ->
            (find(window) { it is ViewRootForTest } as? ViewRootForTest)?.let { walk(it.semanticsOwner.rootSemanticsNode) }
        }
        return out
    }

    /**
     * Joins text and content description; a node with neither yields a single space.
     */
    private fun SemanticsNode.label(): String =
        (config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text } ?: "") + " " +
            (config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ") ?: "")

    private fun shown(activity: Activity): String = nodes(activity).joinToString("\n") { it.label() }

    private fun click(activity: Activity, label: String) {
        // Takes the first clickable node whose label contains the given text, so a short label
        // also matches longer ones and node order decides.
        val node = nodes(activity).firstOrNull { it.config.contains(SemanticsActions.OnClick) && it.label().contains(label) }
            ?: error("no button \"$label\" in:\n" + shown(activity))
        // Invokes the click action directly, without touch events.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }
}
