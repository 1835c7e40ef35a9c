/*
 * Drives the main map activity under Robolectric to check how stored points are shown, edited,
 * moved, hidden, deleted, added and searched. Each test seeds rows through the app's data object
 * and starts MainMapsComposeActivity with start(). tapPoint reaches a point by centring the camera
 * on it and tapping just above its projected position, and ComposeUi then reads and clicks the
 * Compose texts. When the app starts another screen, open() builds that activity from the recorded
 * intent so the test can go on there. Every interaction ends in settle(), which pumps the main
 * looper and sleeps briefly, so posted work and background results land before the assertions.
 */
package com.zalronex.coordinatemap.points

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.circle.model.RoomPoint
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Activity.waypoint.WaypointComposeActivity
import com.zalronex.coordinatemap.screens.ComposeUi
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import config.ApiKeys
import server.TiandituServer
import java.time.Duration

/** Points from the main map: a tapped point, moving it, adding one, search, the waypoint screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class PointsTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun grantLocation() {
        // Location permissions and an enabled GPS provider are set up before every test, so that
        // fix() can feed a location to the app.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @Test
    fun editTappedPointInWaypointScreenAndSave() {
        val id = storePoint("测绘点P", 31.60, 121.60)
        val map = start()
        tapPoint(map, id)
        val ui = ComposeUi(map)
        assertTrue(ui.texts().toString(), ui.hasText("测绘点P"))
        // 编辑 on the point panel starts the waypoint screen, and open() builds it from that intent.
        ui.click("编辑")
        val editor = open(map)
        val eui = ComposeUi(editor)
        assertTrue(eui.hasText("测绘点P"))
        eui.type("名称", "界桩B")
        eui.type("备注", "东侧")
        eui.clickDesc("保存")
        // The row is read straight from storage, so these asserts check what was saved, not what
        // the screen shows.
        val row = data.findRoomPointDataById(id)!!
        assertEquals("界桩B", row.name)
        assertEquals("东侧", row.describe)
    }


    @Test
    fun panelShowsPointInChosenFormatAndExportsIt() {
        // The display format is written before the activity starts; the panel's latitude is then
        // expected in the form that geo.DmsConverter.toDms gives.
        data.getDefaultSharedPreferences(app).edit().putString("coordinatedisplayformat", "2").commit()
        val id = storePoint("测绘点A", 31.10, 121.10, address = "西湖区文三路")
        // A file with a few text bytes is enough, because only the picture count 照片:1张 is checked.
        val photo = java.io.File(app.filesDir, "p1.jpg").apply { writeText("jpg") }
        data.replacePointPictures(id, listOf(photo.path))
        val map = start()
        tapPoint(map, id)
        val ui = ComposeUi(map)
        val text = ui.texts().joinToString("\n")
        assertTrue(text, text.contains("纬度:" + geo.DmsConverter.toDms(31.10)))
        assertTrue(text, text.contains("地址:西湖区文三路") && text.contains("照片:1张"))

        ui.click("导出")
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        settle()
        // The share goes through a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT.
        val chooser = shadowOf(map).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString().endsWith(".kml"))
    }

    @Test
    fun navigateWithoutMapAppShowsTheMessageThenSendsThePoint() {
        val id = storePoint("测绘点A", 31.20, 121.20)
        val map = start()
        tapPoint(map, id)
        ComposeUi(map).click("导航")
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(com.zalronex.coordinatemap.R.id.ll_gaode)!!.performClick()
        assertEquals("未安装高德地图", ShadowToast.getTextOfLatestToast())

        // The point is stored with WGS-84 only: the AMap app gets it as the destination, in GCJ-02.
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = "com.autonavi.minimap" })
        // The point is tapped again to reopen its panel before the second attempt.
        tapPoint(map, id)
        ComposeUi(map).click("导航")
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(com.zalronex.coordinatemap.R.id.ll_gaode)!!.performClick()
        val uri = shadowOf(map).nextStartedActivity.data.toString()
        // The expected destination is the stored WGS-84 pair passed through toGcj02; it is
        // compared to 1e-6 with the dlat and dlon values parsed from the started intent's URI.
        val gcj = geo.CoordConverter.toGcj02(31.20, 121.20, 0)
        val dest = Regex("dlat=([0-9.]+)&dlon=([0-9.]+)").find(uri)!!.groupValues
        assertEquals(uri, gcj.latitude, dest[1].toDouble(), 1e-6)
        assertEquals(uri, gcj.longitude, dest[2].toDouble(), 1e-6)
    }

    @Test
    fun hideAndDeleteWithConfirmation() {
        val hidden = storePoint("测绘点A", 31.30, 121.30)
        val map = start()
        tapPoint(map, hidden)
        // Hiding clears show; the row itself stays and is read back here.
        ComposeUi(map).click("隐藏")
        assertEquals(false, data.findRoomPointDataById(hidden)!!.show)

        val deleted = storePoint("测绘点B", 31.40, 121.40)
        val map2 = start()
        tapPoint(map2, deleted)
        ComposeUi(map2).click("删除")
        // Delete asks first: the row still exists while the dialog is open, and it is gone only
        // after the positive button and a settle.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertNotNull(data.findRoomPointDataById(deleted))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertNull(data.findRoomPointDataById(deleted))
    }

    @Test
    fun movePointByDraggingTheMapUnderTheCentrePin() {
        val id = storePoint("测绘点A", 31.50, 121.50)
        val map = start()
        tapPoint(map, id)
        val ui = ComposeUi(map)
        ui.click("移动")
        assertTrue(ui.hasText("移动点位"))
        val view = mapView(map)
        // Dragging 200 px to the left pulls the map west, so the centre pin ends up over a place
        // east of the old one; the camera target afterwards is the new position.
        drag(view, view.width / 2f, view.height / 2f, view.width / 2f - 200f, view.height / 2f)
        val target = view.map.cameraPosition.target
        ui.click("确定")
        // The camera target is in GCJ-02; converting it back to WGS-84 gives the values the row
        // should store.
        val wgs = geo.CoordConverter.toWgs84(target.latitude, target.longitude, 2)
        val row = data.findRoomPointDataById(id)!!
        assertEquals(wgs.latitude, row.wgsLatitude.toDouble(), 1e-5)
        assertEquals(wgs.longitude, row.wgsLongitude.toDouble(), 1e-5)
        assertTrue("dragged east of the old place", row.wgsLongitude.toDouble() > 121.50 + 1e-4)
    }

    @Test
    fun addPointAtGpsFixThroughTheWaypointScreen() {
        val map = start()
        // A simulated fix at 31.70, 121.70 before 标点; the saved row keeps these WGS-84 values to
        // 1e-4.
        fix(31.70, 121.70)
        val ui = ComposeUi(map)
        ui.click("标点")
        assertTrue(ui.hasText("添加点位"))
        ui.click("保存")
        val editor = open(map)
        val eui = ComposeUi(editor)
        eui.type("名称", "GPS点")
        eui.clickDesc("保存")
        val row = data.searchRoomPointData("GPS点").single()
        assertEquals(31.70, row.wgsLatitude.toDouble(), 1e-4)
        assertEquals(121.70, row.wgsLongitude.toDouble(), 1e-4)
        assertEquals(true, row.show)
        // After saving, the editor goes back by starting the main map activity.
        assertEquals(MainMapsComposeActivity::class.java.name, shadowOf(editor).nextStartedActivity.component!!.className)
    }

    @Test
    fun addPointAtMapCentreWithoutFix() {
        val map = start()
        val ui = ComposeUi(map)
        ui.click("标点")
        // With no fix delivered, 标点 offers the map centre as the place.
        assertTrue(ui.hasText("地图中心选点"))
        val target = mapView(map).map.cameraPosition.target
        ui.click("确定")
        val intent = shadowOf(map).nextStartedActivity
        assertEquals(WaypointComposeActivity::class.java.name, intent.component!!.className)
        @Suppress("DEPRECATION")
        val point = intent.getParcelableExtra<app.map.util.MapInfo>("pointdata")!!
        // The parcel's contact and tag are compared with the camera's latitude and longitude.
        assertEquals(target.latitude, point.contact.toDouble(), 1e-5)
        assertEquals(target.longitude, point.tag.toDouble(), 1e-5)
    }

    @Test
    fun addPointByTypedCoordinates() {
        val map = start()
        val ui = ComposeUi(map)
        ui.click("标点")
        ui.click("输入坐标")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // radio_decimal picks decimal entry; the name field is set through ?., so the test goes on
        // if it is absent from the layout.
        dialog.findViewById<android.widget.RadioButton>(com.zalronex.coordinatemap.R.id.radio_decimal)!!.performClick()
        dialog.findViewById<android.widget.EditText>(com.zalronex.coordinatemap.R.id.edt_name)?.setText("界桩C")
        dialog.findViewById<android.widget.EditText>(com.zalronex.coordinatemap.R.id.edt_latitude)!!.setText("39.91")
        dialog.findViewById<android.widget.EditText>(com.zalronex.coordinatemap.R.id.edt_longtitude)!!.setText("116.4")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // The row is found by its exact latitude among the shown points, because stored data from
        // other tests is also present.
        val row = data.getShowRoomPoints().single { it.wgsLatitude?.toDouble() == 39.91 }
        assertEquals(39.91, row.wgsLatitude.toDouble(), 1e-6)
        assertEquals(116.4, row.wgsLongitude.toDouble(), 1e-6)
        // The typed values are WGS-84; the camera is expected to move to their GCJ-02 form.
        val gcj = geo.CoordConverter.toGcj02(39.91, 116.4, 0)
        val camera = mapView(map).map.cameraPosition.target
        assertEquals(gcj.latitude, camera.latitude, 1e-5)
    }

    @Test
    fun addPointByTappingAPoi() {
        val map = start()
        fix(31.80, 121.80)
        val ui = ComposeUi(map)
        ui.click("标点")
        val view = mapView(map)
        // Not the place that the search test stores (its point would sit over this POI).
        val poi = com.amap.api.maps.model.LatLng(39.999982, 116.275461)
        // At zoom 17 with the POI centred, its projected screen position is where the tap goes.
        view.map.moveCamera(CameraUpdateFactory.newLatLngZoom(poi, 17f))
        settle()
        val p = view.map.projection.toScreenLocation(poi)
        tap(view, p.x.toFloat(), p.y.toFloat())
        val editor = open(map)
        val eui = ComposeUi(editor)
        eui.type("名称", "颐和园北门")
        eui.clickDesc("保存")
        val row = data.searchRoomPointData("颐和园北门").single()
        // A POI's position is GCJ-02, so it is checked against the GCJ columns.
        assertEquals(39.999982, row.gcjLatitude.toDouble(), 1e-5)
        assertEquals(116.275461, row.gcjLongitude.toDouble(), 1e-5)
    }

    @Test
    fun iconFieldsPhotosAndNewFile() {
        val id = storePoint("测绘点Q", 31.90, 121.90)
        val map = start()
        tapPoint(map, id)
        ComposeUi(map).click("编辑")
        val editor = open(map)
        val ui = ComposeUi(editor)

        // 图标101 leads to the VIP screen while 图标3 is accepted; the row later stores markerId 3.
        ui.clickDesc("图标")
        ui.clickDesc("图标101")
        assertEquals(VipUpgradeActivity::class.java.name, shadowOf(editor).nextStartedActivity.component!!.className)
        ui.clickDesc("图标")
        ui.clickDesc("图标3")

        // A new file first: choosing a file brings in that file's fields.
        ui.clickDesc("新建文件")
        ui.typeField("外业文件", 3) // after 名称, 备注 and 地址 of the screen
        ui.click("确定")
        assertTrue(ui.hasText("外业文件"))

        // 自定义字段 also sends the user to the VIP screen, while 电话 is added as a field and then
        // filled in.
        ui.click("添加字段")
        ui.click("自定义字段")
        assertEquals(VipUpgradeActivity::class.java.name, shadowOf(editor).nextStartedActivity.component!!.className)
        ui.click("添加字段")
        ui.click("电话")
        ui.type("电话", "13800000000")

        val photo = java.io.File(app.filesDir, "q1.jpg").apply { writeText("jpg") }
        ui.clickDesc("添加照片")
        // The photo pick is answered by hand: the pick intent is fed back with RESULT_OK and a
        // file URI for q1.jpg.
        val pick = shadowOf(editor).nextStartedActivityForResult.intent
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(photo)))
        settle()

        ui.clickDesc("保存")

        val row = data.findRoomPointDataById(id)!!
        assertEquals(3, row.markerId)
        assertEquals("13800000000", row.phone)
        // The new file exists by its name, the point moved into it, and the file records 电话 as one
        // of its fields.
        val file = data.findRoomFileByName("外业文件")!!
        assertEquals(file.id, row.fileId)
        assertEquals("电话", file.phone)
        // One picture path for q1.jpg, added through the pick result above.
        assertEquals(1, data.getPointPicturePaths(id).size)
    }

    @Test
    fun addPointByPlaneXyInTheDefaultCoordinateSystem() {
        val map = start()
        val ui = ComposeUi(map)
        ui.click("标点")
        ui.click("输入坐标")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Switching to plane XY needs a settle before the XY fields can be found and filled.
        dialog.findViewById<android.widget.RadioButton>(com.zalronex.coordinatemap.R.id.radio_xy)!!.performClick()
        settle()
        dialog.findViewById<android.widget.EditText>(com.zalronex.coordinatemap.R.id.edt_xyname)!!.setText("平面点")
        dialog.findViewById<android.widget.EditText>(com.zalronex.coordinatemap.R.id.editx)!!.setText("3349000")
        dialog.findViewById<android.widget.EditText>(com.zalronex.coordinatemap.R.id.edity)!!.setText("500000")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // On the default system's central meridian (120°E) the easting 500 km gives longitude 120.
        val row = data.searchRoomPointData("平面点").single()
        assertEquals(120.0, row.wgsLongitude.toDouble(), 1e-6)
        // Only a band is checked for latitude: northing 3349000 has to land between 30.2 and 30.3.
        assertTrue(row.wgsLatitude, row.wgsLatitude.toDouble() in 30.2..30.3)
    }

    @Test
    fun blankNameExistingFileNameAndAddressLookup() {
        // The Tianditu client's URL and key are set to the local TiandituServer before the editor
        // is built.
        System.setProperty(ApiKeys.URL_PROPERTY, "http://127.0.0.1:" + TiandituServer.start(0) + "/")
        System.setProperty(ApiKeys.KEY_PROPERTY, "stand-in")
        val id = storePoint("测绘点R", 32.00, 122.00, address = "旧地址")
        // The editor is opened directly with a pointdata parcel for the stored point, without
        // going through the main map.
        val intent = Intent().setClassName(app, WaypointComposeActivity::class.java.name)
            .putExtra("pointdata", data.getPointDataParcelById(id, data.getDefaultRoomFileId() ?: 0L))
        val editor = Robolectric.buildActivity(WaypointComposeActivity::class.java, intent).setup().get()
        val ui = ComposeUi(editor)
        // A name of one space is refused with a toast, and the stored name stays 测绘点R.
        ui.type("名称", " ")
        ui.clickDesc("保存")
        assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals("测绘点R", data.findRoomPointDataById(id)!!.name)

        // The Tianditu geocoder (its stand-in) answers the address of the nearest listed place, 东方明珠.
        ui.click("获取地址")
        // Waits up to 5 s (50 × 100 ms) for the old address to leave the screen, because the
        // lookup answers asynchronously.
        for (i in 0 until 50) { if (!ui.hasText("旧地址")) break; Thread.sleep(100) }
        assertTrue(ui.texts().toString(), ui.hasText("上海市浦东新区世纪大道1号"))

        ui.clickDesc("新建文件")
        // The default file's own title must be refused: the toast says 文件已存在 and the dialog stays
        // open.
        ui.typeField(data.getDefaultRoomFile()!!.title, 3)
        ui.click("确定")
        assertEquals("文件已存在", ShadowToast.getTextOfLatestToast())
        assertTrue("the dialog stays", ui.hasText("请输入文件名"))
    }

    @Test
    fun searchedPlaceIsShownOnTheMap() {
        val map = start()
        ComposeUi(map).clickDesc("搜索")
        val request = shadowOf(map).nextStartedActivityForResult.intent
        // The search screen is built from the intent that the map started for a result; its result
        // intent is later handed back to the map.
        val search = Robolectric.buildActivity(com.zalronex.coordinatemap.Activity.search.SearchActivity::class.java, request).setup().get()
        val sui = ComposeUi(search)
        sui.typeField("故宫")
        // 700 ms of real time passes, then idling, before the suggestion 故宫博物院 is expected on
        // screen.
        Thread.sleep(700)
        sui.idle()
        sui.click("故宫博物院")
        val result = shadowOf(search).resultIntent
        shadowOf(map).receiveResult(request, Activity.RESULT_OK, result)
        settle()
        @Suppress("DEPRECATION")
        val tip = result.getParcelableExtra<app.map.util.MapInfo>("ExtraTip")!!
        val camera = mapView(map).map.cameraPosition.target
        // The camera must centre on the tip's contact and tag, to 1e-5.
        assertEquals(tip.contact.toDouble(), camera.latitude, 1e-5)
        assertEquals(tip.tag.toDouble(), camera.longitude, 1e-5)
        val view = mapView(map)
        val p = view.map.projection.toScreenLocation(camera)
        // A tap 10 px above the centre must open a panel that names the place.
        tap(view, p.x.toFloat(), p.y.toFloat() - 10f)
        assertTrue(ComposeUi(map).hasText("故宫博物院"))
    }

    // ── helpers ──

    // Each test puts its points at a place of its own (the stored data outlives a test).
    private fun storePoint(name: String, lat: Double, lng: Double, address: String? = null): Long {
        // Only the WGS-84 fields are set, as strings; show is true so the point is drawn.
        val point = RoomPoint().apply {
            this.name = name
            this.address = address
            wgsLatitude = lat.toString(); wgsLongitude = lng.toString()
            show = true
        }
        // Falls back to file id 0 when no default file exists; the !! calls fail the test if
        // creation returns null.
        return data.createRoomPointData(data.getDefaultRoomFileId() ?: 0L, point)!!.id!!
    }

    private fun start(): MainMapsComposeActivity {
        // setup() creates, starts, resumes and shows the activity; settle then lets the map finish
        // its posted work.
        val activity = Robolectric.buildActivity(MainMapsComposeActivity::class.java).setup().get()
        settle()
        return activity
    }

    /** Starts the screen the activity asked for, with its intent. */
    private fun open(from: Activity): Activity {
        // Robolectric removes the intent it returns, so each started screen can be opened only
        // once, and a second call with nothing new fails with the message.
        val intent: Intent = shadowOf(from).nextStartedActivity ?: error("nothing started")
        // The class is taken from the intent's component, so the same helper opens the editor or
        // any other screen.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        settle()
        return activity
    }

    private fun tapPoint(activity: MainMapsComposeActivity, id: Long) {
        val view = mapView(activity)
        // The map position of the stored row, centred at zoom 18 so that it can be projected to
        // the screen.
        val target = geo.CoordConverter.toLatLngFromModel(data.findRoomPointDataById(id), 2)
        view.map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 18f))
        settle()
        val p = view.map.projection.toScreenLocation(target)
        // The tap goes 10 px above the projected point.
        tap(view, p.x.toFloat(), p.y.toFloat() - 10f)
    }

    private fun fix(lat: Double, lng: Double) {
        val location = android.location.Location(LocationManager.GPS_PROVIDER).apply {
            // time and elapsedRealtimeNanos are set from the current clocks, so the fix carries
            // the present time; accuracy is 5 m.
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
        settle()
    }

    private fun drag(view: View, x0: Float, y0: Float, x1: Float, y1: Float) {
        // Down, five MOVE events 20 ms apart, then UP at 150 ms, all sharing one down time.
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0))
        for (i in 1..5) {
            // A float fraction, because the Int expression i / 5 would be 0 for i = 1 to 4; for a
            // 200 px drag each step is 40 px.
            val f = i / 5f
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20L * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, x1, y1, 0))
        settle()
    }

    private fun settle() {
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /**
     * DOWN and UP 50 ms apart at the same spot with no MOVE, so the view gets a tap.
     */
    private fun tap(view: View, x: Float, y: Float) {
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
        settle()
    }

    /**
     * Casts the first MapView found; a screen without one fails the test here.
     */
    private fun mapView(activity: Activity): MapView = find(activity.window.decorView) { it is MapView } as MapView

    private fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }
}
