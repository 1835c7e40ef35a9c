/*
 * Opens the map image export screen, picks a rectangle by tapping two map corners, and checks the
 * size estimate, the member gate and the saved, shared image. open() gives the activity window
 * focus after setup. selectRectangle finds the MapView and taps it at fractions of its size, so
 * the corners land in the same relative place on any screen. The member test registers
 * FakeMediaStore under the "media" authority and polls for the share chooser, because it appears
 * only after the export finishes.
 */
package com.zalronex.coordinatemap.screens

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.amap.api.maps.MapView
import app.circle.model.RoomPoint
import app.circle.model.SummaryRecord
import com.zalronex.coordinatemap.Activity.camera.PicktureActivity
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration

/** The map image export as the main map opens it: two corners, size estimate, member gate, stitched PNG shared. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class MapImageExportTest {

    private fun open(): Pair<ActivityController<PicktureActivity>, ComposeUi> {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(PicktureActivity::class.java, Intent(app, PicktureActivity::class.java)).setup()
        val ui = ComposeUi(controller.get())
        // Delivers window focus to the activity, which setup() alone does not send.
        controller.windowFocusChanged(true)
        return controller to ui
    }

    /**
     * Depth-first search for the first MapView under [view]; returns null if there is none.
     */
    private fun mapView(view: View): MapView? {
        if (view is MapView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) mapView(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun tap(view: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        // A DOWN and an UP at the same point, 50 ms apart, make a tap; the 400 ms idle afterwards
        // lets the map handle it and the screen recompose.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    private fun selectRectangle(activity: PicktureActivity) {
        val map = mapView(activity.window.decorView)!!
        // Corners at 30 %/30 % and 70 %/60 % of the map give a rectangle 40 % of its width and 30
        // % of its height.
        tap(map, map.width * 0.3f, map.height * 0.3f)
        tap(map, map.width * 0.7f, map.height * 0.6f)
    }

    @Test
    fun storedDataIsDrawnAndFramedForTheExport() {
        // Falls back to file id 0 when no default file exists.
        val file = data.getDefaultRoomFileId() ?: 0L
        data.createRoomPointData(file, RoomPoint().apply {
            name = "界桩1"; latitude = "30.26"; longitude = "120.17"; wgsLatitude = "30.26"; wgsLongitude = "120.17"; show = true
        })
        // host stores the line as "lat,lng" pairs separated by ";", here two vertices.
        data.createRoomPolyline(file, SummaryRecord().apply { title = "边界"; host = "30.25,120.15;30.27,120.19"; visible = true })
        val (controller, ui) = open()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // no corner tapped: the red rectangle already spans the stored data, and the camera is fitted on it
        assertTrue(ui.texts().toString(), ui.hasText("预计照片大小"))
        val map = mapView(controller.get().window.decorView)!!.map
        val target = map.cameraPosition.target
        // The stored data spans 30.25–30.27 and 120.15–120.19, so the camera target may fall up to
        // about 0.01 degrees outside that box.
        assertTrue("camera on the data, was $target", target.latitude in 30.24..30.28 && target.longitude in 120.14..120.20)
    }

    @Test
    fun freeUserIsSentToTheUpgrade() {
        val (controller, ui) = open()
        selectRectangle(controller.get())
        // 0.6M is the estimate expected for the rectangle that selectRectangle draws on the
        // 400×800 dp screen.
        assertTrue(ui.texts().toString(), ui.hasText("预计照片大小0.6M"))
        ui.click("开始导图")
        assertTrue(ui.hasText("该功能仅支持会员用户"))
        ui.click("升级会员")
        assertEquals(VipUpgradeActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun memberExportIsStitchedSavedAndShared() {
        // Makes the user a member, so the export runs instead of showing the gate.
        SpUtils.setVip(1)
        // Cleared before the provider is registered, so single() below sees only this export's
        // file.
        FakeMediaStore.files.clear()
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        val (controller, ui) = open()
        selectRectangle(controller.get())
        ui.click("开始导图")
        var chooser: Intent? = null
        // Up to 40 rounds of a real 100 ms sleep plus a main-looper idle, about 4 s in all,
        // stopping at the first started activity seen.
        repeat(40) {
            if (chooser == null) {
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idle()
                chooser = shadowOf(controller.get()).nextStartedActivity
            }
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser?.action)
        @Suppress("DEPRECATION")
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        assertTrue(uri.toString(), uri.toString().startsWith("content://media/"))
        val png = android.graphics.BitmapFactory.decodeFile(FakeMediaStore.files.single().absolutePath)
        val cell = mapView(controller.get().window.decorView)!!
        // The stitched image should be a whole number of map views in each direction; for example,
        // two views across give exactly twice the view width.
        assertEquals(0, png.width % cell.width)
        assertEquals(0, png.height % cell.height)
        assertEquals("地图渲染完成", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }
}
