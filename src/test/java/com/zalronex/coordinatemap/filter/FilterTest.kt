/*
 * Robolectric tests drive the main map activity's filter sheet through ComposeUi and check each
 * outcome twice: as the result text on screen and as the marker labels the activity holds.
 * points() seeds four points before each test so that every condition removes a known subset.
 * fileA holds three of them and fileB one, two are dated 40 days back, one has a description and
 * one has a picture. start() must run before shownOnMap() or shared(), because both read the
 * activity field it sets. Exports are written to a folder under the app cache, and exported()
 * reads the newest file with a given extension.
 */
package com.zalronex.coordinatemap.filter

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.circle.model.RoomPoint
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity
import com.zalronex.coordinatemap.screens.ComposeUi
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.Date

/** From the main map's drawer: filter the shown data and act on the result. */
@RunWith(RobolectricTestRunner::class)
class FilterTest {
    /**
     * A getter, so each use fetches the application Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Ids of the two files created in points(); fileA ends up holding three of the seeded points
     * and fileB one.
     */
    private var fileA = 0L
    private var fileB = 0L

    @Before
    fun points() {
        // The app's database outlives a test within this class: start from no points.
        data.getAllRoomPoints().forEach { data.deletePointDataById(it.id) }
        fileA = data.createRoomFiles("甲文件").id
        fileB = data.createRoomFiles("乙文件").id
        // Forty days before now, far enough back to fall outside the 近30天 range used later. The
        // 40L keeps the product a Long, since 40 × 24 × 3600 × 1000 = 3,456,000,000 is larger than
        // Int's maximum of about 2.147 billion.
        val old = Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000)
        // The description is set after creation and written back with updateRoomPointData; the
        // XLSX export check expects it in the fourth column.
        point(fileA, "水井一号", 30.25, 120.15).also { it.describe = "东门"; data.updateRoomPointData(it) }
        // The only point with a picture, so it alone passes the photo-only condition.
        point(fileA, "水塔", 30.26, 120.16).also { data.createPictureData(it.id, "/sdcard/p.jpg") }
        point(fileA, "电杆", 30.27, 120.17, old)
        // In fileB and dated 40 days back, so both the file condition and the date range exclude
        // it.
        point(fileB, "水闸", 30.28, 120.18, old)
    }

    @Test
    fun filterByKeywordFileDatePhotosAndChosenPoints_thenReset() {
        val ui = ComposeUi(start())
        ui.click("数据筛选")
        ui.type("关键词", "水")
        ui.click("应用")
        // The keyword 水 matches the three names that contain it and not 电杆; on failure the message
        // lists every text on screen.
        assertTrue(ui.texts().toString(), ui.hasText("筛选结果：3 个点位"))
        assertEquals(setOf("水井一号", "水塔", "水闸"), shownOnMap())

        ui.click("修改条件")
        // The keyword from the previous pass stays set. Adding fileA and the 30-day range drops
        // 水闸, which fails both, and leaves two points.
        ui.click("甲文件")
        ui.click("近30天")
        ui.click("应用")
        assertTrue(ui.hasText("筛选结果：2 个点位"))
        assertEquals(setOf("水井一号", "水塔"), shownOnMap())

        ui.click("修改条件")
        ui.click("仅显示有照片的点位")
        ui.click("应用")
        assertTrue(ui.hasText("筛选结果：1 个点位"))
        assertEquals(setOf("水塔"), shownOnMap())

        ui.click("修改条件")
        // Reset clears the keyword, file, range and photo conditions. Choosing 电杆 alone then
        // matches it, although it is old and has no 水 in its name.
        ui.click("重置")
        ui.click("电杆")
        ui.click("应用")
        assertTrue(ui.hasText("筛选结果：1 个点位"))
        assertEquals(setOf("电杆"), shownOnMap())

        ui.click("清除筛选")
        // Clearing the filter removes the result line and brings back all four markers.
        assertFalse(ui.hasText("筛选结果"))
        assertEquals(setOf("水井一号", "水塔", "电杆", "水闸"), shownOnMap())
    }

    @Test
    fun customDaysAndAreaDrawnOnTheMap() {
        val activity = start()
        val ui = ComposeUi(activity)
        ui.click("数据筛选")
        ui.click("自定义")
        // Today's date in the default locale closes a range that starts in 2020, so the range
        // covers all four points, including the two dated 40 days back.
        val today = java.text.SimpleDateFormat("yyyy-MM-dd").format(Date())
        ui.type("开始日期", "2020-01-01")
        ui.type("结束日期", today)
        ui.click("应用")
        assertTrue(ui.texts().toString(), ui.hasText("筛选结果：4 个点位"))

        ui.click("修改条件")
        // Back to all time, so only the keyword and the area narrow the next pass.
        ui.click("全部时间")
        ui.type("关键词", "井")
        ui.click("圈选范围")
        val view = find(activity.window.decorView) { it is MapView } as MapView
        // Centring at zoom 12 near the points puts the loop's corners on screen, where the
        // projection can turn them into touch positions.
        view.map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(30.27, 120.17), 12f))
        // A loop around the first two points (map coordinates are GCJ-02, a few hundred metres off).
        lasso(view, listOf(LatLng(30.24, 120.14), LatLng(30.24, 120.165), LatLng(30.265, 120.165), LatLng(30.265, 120.14)))
        assertTrue(ui.texts().toString(), ui.hasText("已圈选"))
        // The keyword typed before the area was drawn is still in the sheet.
        ui.click("应用")
        // Only 水井一号 both lies inside the loop and contains 井.
        assertTrue(ui.texts().toString(), ui.hasText("筛选结果：1 个点位"))
        assertEquals(setOf("水井一号"), shownOnMap())
    }

    @Test
    fun batchHideDeleteAndIcon() {
        val activity = start()
        val ui = ComposeUi(activity)
        filterKeyword(ui, "水")
        ui.click("隐藏")
        // Hiding takes the three 水 points out of getShowRoomPoints, and the filter ends
        // afterwards.
        assertEquals(setOf("电杆"), data.getShowRoomPoints().map { it.name }.toSet())
        assertFalse(ui.hasText("筛选结果"))

        filterKeyword(ui, "电")
        ui.click("改图标")
        // A member icon tapped without VIP opens VipUpgradeActivity and leaves the point's
        // markerId unset.
        ui.clickDesc("会员图标101")
        assertEquals(VipUpgradeActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        assertEquals(null, pointNamed("电杆").markerId)
        ui.click("改图标")
        // An ordinary icon is applied at once, so markerId becomes 3.
        ui.clickDesc("图标3")
        assertEquals(3, pointNamed("电杆").markerId)

        filterKeyword(ui, "电")
        ui.click("删除")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(data.getAllRoomPoints().none { it.name == "电杆" })
        // Only the four seeded points exist, so deleting one leaves three.
        assertEquals(3, data.getAllRoomPoints().size)
    }

    @Test
    fun exportsAreMembersOnly() {
        val activity = start()
        val ui = ComposeUi(activity)
        filterKeyword(ui, "水")
        ui.click("导出CSV")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // Without setVip, confirming the export opens the upgrade screen. The export folder stays
        // missing or empty, and isNullOrEmpty covers both because listFiles returns null for a
        // missing folder.
        assertEquals(VipUpgradeActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        assertTrue(exportDir().listFiles().isNullOrEmpty())
    }

    @Test
    fun exportXlsxCsvKmlOfTheFilterResult() {
        // Membership is stored before the activity starts.
        SpUtils.setVip(1)
        val activity = start()
        val ui = ComposeUi(activity)
        filterKeyword(ui, "水")
        // The expected rows come from the database: the shown points whose names contain 水, which
        // is three with the seeded data.
        val expected = data.getShowRoomPoints().filter { it.name.contains("水") }

        ui.click("导出XLSX")
        assertEquals(Intent.ACTION_CHOOSER, shared())
        XSSFWorkbook(exported("xlsx")).use { wb ->
            val sheet = wb.getSheetAt(0)
            assertEquals("名称", sheet.getRow(0).getCell(0).stringCellValue)
            // Row 0 is the header; data rows run from 1 to lastRowNum, one per point, in any
            // order.
            val rows = (1..sheet.lastRowNum).map { sheet.getRow(it) }
            assertEquals(expected.map { it.name }.toSet(), rows.map { it.getCell(0).stringCellValue }.toSet())
            val well = rows.single { it.getCell(0).stringCellValue == "水井一号" }
            // Coordinates are written as text with seven decimals. They equal the WGS-84 values
            // given to point(), not the converted map coordinates, so 30.25 becomes 30.2500000.
            assertEquals("30.2500000", well.getCell(1).stringCellValue)
            assertEquals("120.1500000", well.getCell(2).stringCellValue)
            assertEquals("东门", well.getCell(3).stringCellValue)
        }

        ui.click("导出CSV")
        assertEquals(Intent.ACTION_CHOOSER, shared())
        val csv = exported("csv").bufferedReader().readLines()
        // One header line plus one line per point.
        assertEquals(1 + expected.size, csv.size)
        assertTrue(csv.any { it.startsWith("水闸,30.2800000,120.1800000") })

        ui.click("导出KML")
        assertEquals(Intent.ACTION_CHOOSER, shared())
        val kml = exported("kml").bufferedReader().readText()
        assertEquals(expected.size, Regex("<Placemark>").findAll(kml).count())
        assertTrue(kml.contains("<name>水塔</name>"))
        // KML lists longitude before latitude.
        assertTrue(kml.contains("<coordinates>120.1600000,30.2600000</coordinates>"))
        // Only the filter result is exported.
        assertFalse(kml.contains("电杆"))
    }

    // ── helpers ──

    private fun point(file: Long, name: String, lat: Double, lng: Double, time: Date? = null): RoomPoint =
        data.createRoomPointData(file, RoomPoint().apply {
            this.name = name
            // latitude and longitude hold the GCJ-02 conversion of the given pair, and the wgs
            // fields keep the pair itself.
            val gcj = geo.CoordConverter.toGcj02(lat, lng, 0)
            latitude = gcj.latitude.toString(); longitude = gcj.longitude.toString()
            wgsLatitude = lat.toString(); wgsLongitude = lng.toString()
            // With no time passed, both timestamps stay null; only the two old points carry a
            // date.
            show = true; createTime = time; updateTime = time
        })!!

    /**
     * single() throws unless exactly one stored point has the name.
     */
    private fun pointNamed(name: String) = data.getAllRoomPoints().single { it.name == name }

    /**
     * Set by start() and read by shownOnMap() and shared(); using either of those before start()
     * throws.
     */
    private lateinit var activity: MainMapsComposeActivity

    private fun start(): MainMapsComposeActivity =
        Robolectric.buildActivity(MainMapsComposeActivity::class.java).setup().get().also { activity = it; settle() }

    /**
     * Each call advances the main looper ten times by 50 ms, 500 ms of looper time in all, running
     * whatever was posted or delayed within that span.
     */
    private fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    private fun filterKeyword(ui: ComposeUi, keyword: String) {
        ui.click("数据筛选")
        ui.type("关键词", keyword)
        ui.click("应用")
        settle()
    }

    /** Names of the points the map layer holds now (it loads them off the main thread). */
    private fun shownOnMap(): Set<String> {
        // Twenty rounds of settling, each followed by a 20 ms real sleep, give the background load
        // time to post its result to the main thread.
        repeat(20) { settle(); Thread.sleep(20) }
        // Reads the activity's private items list by reflection; each entry is a MarkerItem whose
        // label is the point's name.
        val field = MainMapsComposeActivity::class.java.getDeclaredField("items").apply { isAccessible = true }
        return (field.get(activity) as List<*>).map { (it as app.map.MarkerItem).markerInfo.label }.toSet()
    }

    /** The share chooser the export opens once the file is written off the main thread. */
    private fun shared(): String? {
        // Polls for up to 100 rounds. nextStartedActivity hands out each started intent once, so
        // the first one seen is the chooser's, and null means nothing started in time.
        repeat(100) {
            settle()
            shadowOf(activity).nextStartedActivity?.let { return it.action }
            Thread.sleep(20)
        }
        return null
    }

    private fun exportDir() = File(app.cacheDir, "Download/filter_point_exports")

    /**
     * Returns the newest file with the extension; it throws if the folder is missing or holds no
     * such file.
     */
    private fun exported(ext: String) = exportDir().listFiles()!!.filter { it.name.endsWith(".$ext") }.maxBy { it.lastModified() }.inputStream()

    private fun lasso(view: MapView, corners: List<LatLng>) {
        // Appending the first corner closes the loop, giving five screen points and four sides.
        val screen = (corners + corners.first()).map { view.map.projection.toScreenLocation(it) }
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, screen[0].x.toFloat(), screen[0].y.toFloat(), 0))
        // The pointer stays down for 700 ms of looper time before it moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        // Each side in short steps, as a finger traces it.
        for (i in 0 until screen.size - 1) for (s in 1..8) {
            // Each step goes s/8 of the way along a side. Four sides times eight steps gives 32
            // moves, and the eighth step of each side lands on the next corner.
            val x = screen[i].x + (screen[i + 1].x - screen[i].x) * s / 8f
            val y = screen[i].y + (screen[i + 1].y - screen[i].y) * s / 8f
            view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0))
        }
        val last = screen.last()
        // Lifts at the last point, which is the first corner again.
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, last.x.toFloat(), last.y.toFloat(), 0))
        settle()
    }

    private fun find(view: View, test: (View) -> Boolean): View? {
        // Depth-first search of the view tree that returns the first passing view, checking a
        // parent before its children.
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }
}
