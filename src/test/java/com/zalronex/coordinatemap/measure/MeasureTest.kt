/*
 * Drives the main map screen as a user would. Compose buttons are clicked through ComposeUi, map
 * taps and drags are MotionEvents sent at the pixels the AMap projection gives for a LatLng, and
 * readouts are parsed from the screen texts. Each test follows the result into the next screen by
 * launching the intent the map started, then checks the rows stored through data. startMap centres
 * and zooms the camera before any projection is used, and each gesture ends with settle so that
 * posted work has run. Rows from other tests may be present, so tests pick their own rows by label
 * or id.
 */
package com.zalronex.coordinatemap.measure

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.circle.model.ExtendedRecord
import app.drawing.DrawPath
import app.drawing.MapDefaults
import app.map.util.CoordinateCodec
import app.map.util.MapIntentKeys
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Polyline
import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Activity.settings.StyleActivity
import com.zalronex.coordinatemap.Activity.tools.CircleSaveActivity
import com.zalronex.coordinatemap.Activity.tools.MeasureActivity
import com.zalronex.coordinatemap.screens.ComposeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.time.Duration
import kotlin.math.abs

/**
 * From the main map's own buttons: measuring, the measure screen, the style screen's way back,
 * saved shapes, circles and the calculator's line.
 * True sizes on the WGS84 ellipsoid at 30°N: 0.002° of latitude is 221.7 m, 0.002° of longitude
 * 193.0 m, so the 0.002° square is 42 783 m² and its half 21 392 m².
 */
@RunWith(RobolectricTestRunner::class)
class MeasureTest {
    /**
     * Read on each use, giving the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Corners of a 0.002° square at 30°N, named by compass corner; the class comment gives its
     * sizes.
     */
    private val sw = LatLng(30.0, 120.0)
    private val nw = LatLng(30.002, 120.0)
    private val ne = LatLng(30.002, 120.002)
    private val se = LatLng(30.0, 120.002)

    /**
     * Builds the activity, with the intent when one is given, and runs it through setup to the
     * resumed, visible state.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        (if (intent == null) Robolectric.buildActivity(type) else Robolectric.buildActivity(type, intent)).setup().get()

    @Before
    fun grantLocation() {
        // Granted before each test so the map screen finds the location permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @Test
    fun tappedAreaWithInsertedAndDeletedVertices() {
        val map = startMap()
        val ui = ComposeUi(map)
        ui.click("测面")
        // Tapped in the order sw, nw, ne, se, giving the whole square.
        listOf(sw, nw, ne, se).forEach { tapAt(map, it) }
        assertNear(42783.0, number(ui, "面积为："), 0.005)
        // (30.001, 120.0) is the middle of the west edge sw–nw, and it is tapped before the insert
        // button is pressed.
        tapAt(map, LatLng(30.001, 120.0))
        ui.click("插入点")
        // Deleting se leaves sw, the west midpoint, nw and ne. The midpoint lies on the sw–nw
        // edge, so the area is that of triangle sw–nw–ne, half the square.
        tapAt(map, se)
        ui.click("删除点")
        assertNear(21392.0, number(ui, "面积为："), 0.005)
        ui.click("保存")
        // nextStartedActivity takes the intent that the save started from the map's queue.
        val started = shadowOf(map).nextStartedActivity
        assertEquals(MeasureActivity::class.java.name, started.component?.className)
        val path = started.getSerializableExtra("parceldata") as DrawPath
        // Four corners, plus one inserted point, minus one deleted point, leave four points.
        assertEquals(4, path.pointCount)
        assertNear(21392.0, path.computeArea(), 0.005)
        // The measure screen stores the area by its vertices only.
        val screen = launch(MeasureActivity::class.java, started)
        ComposeUi(screen).type("测量名称", "菜地")
        ComposeUi(screen).click("保存测量结果")
        val row = data.getAllRoomPolygons().single { it.label == "菜地" }
        // parseLatLngs reads the stored comment text back into points, and the same four come
        // back.
        assertEquals(4, CoordinateCodec.parseLatLngs(row.comment, 2).size)
        // The stored data outlives a test: the area would lie under the other tests' taps.
        data.deleteRoomSqlPolygonById(row.serial!!)
    }

    @Test
    fun freehandLine() {
        val map = startMap()
        val ui = ComposeUi(map)
        ui.click("测距")
        ui.click("手绘")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val view = mapView(map)
        // Screen pixels of sw, nw and ne at the camera that startMap set.
        val corners = listOf(sw, nw, ne).map { view.map.projection.toScreenLocation(it) }
        // All events share one down time; t is the event time and moves forward with each event.
        val down = SystemClock.uptimeMillis()
        var t = down
        fun touch(action: Int, x: Float, y: Float) = view.dispatchTouchEvent(MotionEvent.obtain(down, t, action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, corners[0].x.toFloat(), corners[0].y.toFloat())
        // The finger rests for 800 ms of looper time at sw before the first move, and t follows
        // that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        t += 800
        // An L-shaped stroke: up the west side, then along the north side.
        for (leg in 0..1) for (i in 1..10) {
            val from = corners[leg]; val to = corners[leg + 1]
            t += 20
            touch(MotionEvent.ACTION_MOVE, from.x + (to.x - from.x) * i / 10f, from.y + (to.y - from.y) * i / 10f)
        }
        touch(MotionEvent.ACTION_UP, corners[2].x.toFloat(), corners[2].y.toFloat())
        settle()
        // The readout is the stroke length: the west side of 221.7 m plus the north side of 193.0
        // m gives 414.7 m, within 1 %.
        assertNear(414.7, number(ui, "距离为"), 0.01)
        ui.click("保存")
        val path = shadowOf(map).nextStartedActivity.getSerializableExtra("parceldata") as DrawPath
        assertNear(414.7, path.length, 0.01)
    }

    @Test
    fun measureScreenSavesTheLineWithItsStyle() {
        val map = startMap()
        ComposeUi(map).click("测距")
        tapAt(map, sw)
        tapAt(map, nw)
        ComposeUi(map).click("保存")
        // The measure screen is launched with the exact intent the map started, so it gets the
        // path as the map sent it.
        val screen = launch(MeasureActivity::class.java, shadowOf(map).nextStartedActivity)
        val ui = ComposeUi(screen)
        // One tapped segment from sw to nw, 0.002° of latitude.
        assertNear(221.7, number(ui, "距离为"), 0.01)
        // The style screen gets the path and hands the edited style back.
        ui.click("样式设置")
        val styleIntent = shadowOf(screen).nextStartedActivity
        assertEquals(StyleActivity::class.java.name, styleIntent.component?.className)
        val style = launch(StyleActivity::class.java, styleIntent)
        // Picks red through the style screen's colour callback, then saves.
        style.onColorSelected(1, android.graphics.Color.RED)
        ComposeUi(style).click("保存")
        // Delivers the style screen's result intent to the measure screen, as if it had returned
        // from startActivityForResult.
        shadowOf(screen).receiveResult(styleIntent, Activity.RESULT_OK, shadowOf(style).resultIntent)
        assertTrue(ui.texts().toString(), ui.hasText("线色 #FFFF0000"))

        ui.type("测量名称", "河堤")
        ui.click("保存测量结果")
        val row = data.getAllRoomPolylines().single { it.url == "河堤" }
        assertNear(221.7, row.amount!!, 0.01)
        // The stored code is the line colour as an ARGB int, the red picked above.
        assertEquals(0xFFFF0000.toInt(), row.code)
        // Saving finishes the screen with the result extra datatype 2; the circle test gets 4 from
        // its own save screen.
        assertEquals(2, shadowOf(screen).resultIntent.getIntExtra("datatype", 0))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun onlineShapeOpenedForEditShowsItsSavedName() {
        // On an online map the edit sends the name field to the server: it must start with the stored name.
        data.spfOlMapSet.edit().putInt(MapIntentKeys.mapTypeKey, MapIntentKeys.optionTwo).commit()
        val path = DrawPath().apply { setType(1); setName("河堤") }
        val intent = Intent(app, MeasureActivity::class.java)
            .putExtra("ACTIVITY", "dataManagerActivty").putExtra("parceldata", path)
        val ui = ComposeUi(launch(MeasureActivity::class.java, intent))
        assertTrue(ui.texts().toString(), ui.hasText("河堤"))
    }

    @Test
    fun savedPolygonDetailEditHideDelete() {
        val fileId = data.getDefaultRoomFileId()!!
        // Creates a stored polygon over the test square: the comment holds the vertices as text
        // from formatLatLngs, and the fill and stroke colours are the defaults.
        val record = data.createRoomPolygon(fileId, ExtendedRecord().apply {
            label = "林地"
            comment = CoordinateCodec.formatLatLngs(listOf(sw, nw, ne, se), 2)
            index = MapDefaults.DEFAULT_FILL_COLOR; quantity = MapDefaults.DEFAULT_STROKE_COLOR; step = 5
        })
        val id = record.serial!!
        // Shown so the map draws the polygon when it starts.
        data.showRoomSqlPolygonById(id)
        val map = startMap()
        val ui = ComposeUi(map)
        // (30.001, 120.001) is the centre of the square, so the tap selects the polygon and shows
        // its label and area.
        tapAt(map, LatLng(30.001, 120.001))
        assertTrue(ui.texts().toString(), ui.hasText("林地"))
        assertNear(42783.0, number(ui, "面积为："), 0.005)

        ui.click("编辑顶点")
        // Deleting se first leaves the triangle sw, nw, ne.
        tapAt(map, se)
        ui.click("删除点")
        // Move the north-east vertex 0.001° further north by dragging its handle.
        tapAt(map, ne)
        // The handle is the DragView found anywhere in the window after ne is tapped in vertex
        // edit mode.
        val handle = find(map.window.decorView) { it is com.zalronex.coordinatemap.widget.DragView }!!
        // The drag runs from the pixel of ne to the pixel of the point 0.001° further north.
        val from = mapView(map).map.projection.toScreenLocation(ne)
        val to = mapView(map).map.projection.toScreenLocation(LatLng(30.003, 120.002))
        val down = SystemClock.uptimeMillis()
        handle.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from.x.toFloat(), from.y.toFloat(), 0))
        handle.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, to.x.toFloat(), to.y.toFloat(), 0))
        handle.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, to.x.toFloat(), to.y.toFloat(), 0))
        settle()
        ui.click("保存")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        val saved = CoordinateCodec.parseLatLngs(data.findRoomSqlPolygonById(id)!!.comment, 2)
        // Compares within 2e-5°, about 2 m, so rounding in the stored text does not matter.
        fun has(p: LatLng) = saved.any { abs(it.latitude - p.latitude) < 2e-5 && abs(it.longitude - p.longitude) < 2e-5 }
        assertTrue(saved.toString(), has(sw) && has(nw) && has(LatLng(30.003, 120.002)) && !has(ne) && !has(se))
        // Only the three vertices are stored (no midpoints), with the new area.
        assertEquals(saved.toString(), 3, saved.size)
        // The triangle sw, nw, (30.003, 120.002) has the 221.7 m west edge as its base and its
        // apex 193.0 m east of it, so its area is 221.7 × 193.0 / 2 ≈ 21 392 m², the same as half
        // the square.
        assertNear(21392.0, data.findRoomSqlPolygonById(id)!!.weight!!, 0.01)
        ui.click("退出")

        // (30.0015, 120.0005) lies inside the edited triangle, so the tap selects the polygon
        // again.
        tapAt(map, LatLng(30.0015, 120.0005))
        ui.click("隐藏")
        // Hiding clears enabled in the stored row, not only on screen.
        assertFalse(data.findRoomSqlPolygonById(id)!!.enabled!!)
        // The polygon is shown again and a fresh map is started, so it is drawn and can be
        // selected for deletion.
        data.showRoomSqlPolygonById(id)
        val again = startMap()
        tapAt(again, LatLng(30.0015, 120.0005))
        ComposeUi(again).click("删除")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertNull(data.findRoomSqlPolygonById(id))
    }

    @Test
    fun circleByTypedRadiusSavedThenSelectedAndDeleted() {
        // The camera is centred on the circle's centre so the taps around it fall on screen.
        val map = startMap(LatLng(30.011, 120.011))
        val ui = ComposeUi(map)
        ui.click("画圆")
        tapAt(map, LatLng(30.011, 120.011))
        ui.click("输入半径")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Types 150 into the first EditText found in the radius dialog.
        find(dialog.window!!.decorView) { it is EditText }.let { (it as EditText).setText("150") }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        ui.click("保存")
        val intent = shadowOf(map).nextStartedActivity
        assertEquals(CircleSaveActivity::class.java.name, intent.component?.className)
        // The typed radius goes to the save screen in metres.
        assertEquals(150.0, intent.getDoubleExtra("extra_radius_meters", 0.0), 0.01)

        val screen = launch(CircleSaveActivity::class.java, intent)
        val cs = ComposeUi(screen)
        cs.click("样式设置")
        val style = shadowOf(screen).nextStartedActivity
        assertEquals(StyleActivity::class.java.name, style.component?.className)
        // The style screen is told that the shape is a circle.
        assertEquals("circle", style.getStringExtra("style_shape"))
        cs.type("名称", "水井范围")
        cs.click("保存", 1)
        val circle = data.getAllRoomCircles().single { it.address == "水井范围" }
        // The radius is stored in the altitude field of the circle row.
        assertEquals(150.0, circle.altitude!!, 0.01)
        assertEquals(4, shadowOf(screen).resultIntent.getIntExtra("datatype", 0))
        // The save screen's result goes back to the map, which then draws the stored circle.
        shadowOf(map).receiveResult(intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        settle()

        // 0.0005° north of the centre is about 55 m, inside the 150 m radius, so the tap selects
        // the circle.
        tapAt(map, LatLng(30.0115, 120.011))
        ui.click("编辑")
        // The edit screen gets the circle by its timestamp, the id used to find it.
        assertEquals(circle.timestamp, shadowOf(map).nextStartedActivity.getLongExtra("extra_circle_id", 0))
        ui.click("删除")
        settle()
        assertNull(data.findRoomSqlCircleById(circle.timestamp!!))
    }

    @Test
    fun calculatorLineIsDrawn() {
        // Two far-apart WGS84 points, sent to the map as the calculator's A and B.
        val a = LatLng(39.9075, 116.3913)
        val b = LatLng(31.2304, 121.4737)
        val intent = Intent(app, MainMapsComposeActivity::class.java)
            .putExtra("distanceAtoB", doubleArrayOf(a.latitude, a.longitude, b.latitude, b.longitude))
            .putExtra("distanceactivity", "ToolCalculationComposeActivity")
        val map = launch(MainMapsComposeActivity::class.java, intent)
        settle()
        val amap = mapView(map).map
        // The AMap keeps its overlays in a private field, which is read through reflection to list
        // the polylines drawn.
        val field = amap.javaClass.getDeclaredField("overlays").apply { isAccessible = true }
        val lines = (field.get(amap) as List<*>).filterIsInstance<Polyline>().map { line -> line.points.map { it.latitude to it.longitude } }
        // The ends are converted to GCJ02 before comparing, because the drawn points are compared
        // exactly as latitude/longitude pairs.
        val ends = listOf(geo.CoordConverter.toGcj02(a.latitude, a.longitude, 0), geo.CoordConverter.toGcj02(b.latitude, b.longitude, 0))
        // Lines saved by the other tests are drawn too.
        assertTrue(lines.toString(), ends.map { it.latitude to it.longitude } in lines)
    }

    // ── helpers ──

    @Test
    fun dragHandleStaysPutWhenTappedAfterADrag() {
        // A bare DragView with a listener that does nothing, tested on its own without the map.
        val handle = com.zalronex.coordinatemap.widget.DragView(app)
        handle.setDragListener(object : com.zalronex.coordinatemap.widget.DragView.DragListener {
            override fun onDown(x: Int, y: Int) {}
            override fun onMove(x: Int, y: Int) {}
            override fun onUp(x: Int, y: Int) {}
        })
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, y: Float) =
            handle.dispatchTouchEvent(MotionEvent.obtain(down, down, action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(MotionEvent.ACTION_MOVE, 140f, 130f)
        touch(MotionEvent.ACTION_UP, 140f, 130f)
        // The drag moves the handle by the finger's offset: 140−100 in x and 130−100 in y.
        assertEquals(40f, handle.translationX, 0f)
        assertEquals(30f, handle.translationY, 0f)
        // A plain tap, no move: the handle stays where the drag left it.
        touch(MotionEvent.ACTION_DOWN, 200f, 200f)
        touch(MotionEvent.ACTION_UP, 200f, 200f)
        touch(MotionEvent.ACTION_DOWN, 200f, 200f)
        touch(MotionEvent.ACTION_MOVE, 210f, 200f)
        // The new drag is measured from its own down point: 40 + (210−200) = 50 in x, with y
        // unchanged at 30.
        assertEquals(50f, handle.translationX, 0f)
        assertEquals(30f, handle.translationY, 0f)
    }

    /**
     * The default centre is the middle of the test square. Zoom 17 is applied after the first
     * settle, once the activity has started.
     */
    private fun startMap(centre: LatLng = LatLng(30.001, 120.001)): MainMapsComposeActivity {
        val activity = launch(MainMapsComposeActivity::class.java)
        settle()
        mapView(activity).map.moveCamera(CameraUpdateFactory.newLatLngZoom(centre, 17f))
        settle()
        return activity
    }

    private fun number(ui: ComposeUi, after: String): Double {
        // Takes the first screen text containing the label; the error lists all texts so a failure
        // shows what was on screen.
        val text = ui.texts().firstOrNull { it.contains(after) } ?: error("no '$after' in ${ui.texts()}")
        // Reads the digits and dots right after the label: for "面积为：42783.0平方米" it returns
        // 42783.0, stopping at the first other character.
        return Regex(Regex.escape(after) + "([0-9.]+)").find(text)!!.groupValues[1].toDouble()
    }

    /**
     * relative is a fraction of the expected value: 0.005 around 42 783 allows ±214 m².
     */
    private fun assertNear(expected: Double, actual: Double, relative: Double) =
        assertTrue("expected about $expected, was $actual", abs(actual - expected) <= expected * relative)

    private fun tapAt(activity: Activity, at: LatLng) {
        val view = mapView(activity)
        // The projection gives the pixel of the point for the current camera, so the camera must
        // already be set.
        val p = view.map.projection.toScreenLocation(at)
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p.x.toFloat(), p.y.toFloat(), 0))
        // A down, then an up 50 ms later at the same pixel with no move between, gives a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, p.x.toFloat(), p.y.toFloat(), 0))
        settle()
    }

    private fun settle() {
        // Ten rounds of 50 ms of looper time, 500 ms in all.
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The real sleep lets threads off the main looper run between rounds, which looper
            // time alone does not.
            Thread.sleep(5)
        }
    }

    /**
     * The first MapView in the window, found depth first.
     */
    private fun mapView(activity: Activity): MapView = find(activity.window.decorView) { it is MapView } as MapView

    /**
     * Searches depth first, parent before children, and returns the first view that passes test,
     * or null.
     */
    private fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }
}
