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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Issue 7 from the main map: a tapped point (M3), moving it (M4), adding one (M5), search (M6), the waypoint screen (P4). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class PointsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @Test
    fun p4_editTappedPointInWaypointScreenAndSave() {
        val id = storePoint("测绘点A")
        val map = start()
        tapPoint(map, id)
        val ui = ComposeUi(map)
        assertTrue(ui.texts().toString(), ui.hasText("测绘点A"))
        ui.click("编辑")
        val editor = open(map)
        val eui = ComposeUi(editor)
        assertTrue(eui.hasText("测绘点A"))
        eui.type("名称", "界桩B")
        eui.type("备注", "东侧")
        eui.clickDesc("保存")
        val row = data.findRoomPointDataById(id)!!
        assertEquals("界桩B", row.name)
        assertEquals("东侧", row.describe)
    }

    // ── helpers ──

    private fun storePoint(name: String): Long {
        val point = RoomPoint().apply {
            this.name = name
            wgsLatitude = "30.25"; wgsLongitude = "120.15"
            show = true
        }
        return data.createRoomPointData(data.getDefaultRoomFileId() ?: 0L, point)!!.id!!
    }

    private fun start(): MainMapsComposeActivity {
        val activity = Robolectric.buildActivity(MainMapsComposeActivity::class.java).setup().get()
        settle()
        return activity
    }

    /** Starts the screen the activity asked for, with its intent. */
    private fun open(from: Activity): Activity {
        val intent: Intent = shadowOf(from).nextStartedActivity ?: error("nothing started")
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        settle()
        return activity
    }

    private fun tapPoint(activity: MainMapsComposeActivity, id: Long) {
        val view = mapView(activity)
        val target = geo.CoordConverter.toLatLngFromModel(data.findRoomPointDataById(id), 2)
        view.map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 18f))
        settle()
        val p = view.map.projection.toScreenLocation(target)
        tap(view, p.x.toFloat(), p.y.toFloat() - 10f)
    }

    private fun settle() {
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    private fun tap(view: View, x: Float, y: Float) {
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
        settle()
    }

    private fun mapView(activity: Activity): MapView = find(activity.window.decorView) { it is MapView } as MapView

    private fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }
}
