/*
 * Opens the watermark camera with chosen permissions and checks the viewfinder lines, capture and
 * save, the describe edit, the permission dialog and the settings link. open() grants permissions
 * before building the activity, so they are in place when setup() runs its lifecycle. It also
 * records each controller so close() can tear every activity down after each test. The two capture
 * tests install StandInCamera through @Config shadows and use native graphics, so a real bitmap is
 * saved, decoded and inspected. The other tests have no camera device, so capture is expected to
 * fail with a toast. Saved rows are read back through data.
 */
package com.zalronex.coordinatemap.screens

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.zalronex.coordinatemap.Activity.camera.CameraComposeActivity
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Activity.settings.CameraSettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The watermark camera as the main map and tool box open it (no camera device under Robolectric). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class CameraTest {

    /**
     * A getter, so it returns the application of the current test's Robolectric environment on
     * every read.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Every controller built by open() in this test, kept so close() can finish each one's
     * lifecycle.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    private fun open(vararg granted: String): Pair<CameraComposeActivity, ComposeUi> {
        // With no arguments nothing is granted; the permission-dialog tests rely on this to start
        // without camera access.
        if (granted.isNotEmpty()) shadowOf(app).grantPermissions(*granted)
        val controller = Robolectric.buildActivity(CameraComposeActivity::class.java, Intent(app, CameraComposeActivity::class.java)).setup()
        controllers += controller
        return controller.get() to ComposeUi(controller.get())
    }

    @After
    fun close() {
        // Each activity goes through its pause, stop and destroy callbacks. Idling the main looper
        // afterwards runs messages posted during teardown, so they do not spill into the next
        // test.
        controllers.forEach { it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun viewfinderShowsTheWatermarkAndCaptureFailsGracefully() {
        val (_, ui) = open(Manifest.permission.CAMERA)
        assertTrue(ui.hasText("3:4"))
        assertTrue(ui.hasText("描述:点我编辑"))
        // The time value changes with the clock, so only the "时间:20" prefix is checked.
        assertTrue(ui.texts().any { it.startsWith("时间:20") })
        assertTrue(ui.hasText("当前为精简模式，无定位水印，相册受限"))
        ui.clickDesc("拍照")
        // The toast count is the failure message, showing how many toasts appeared if the latest
        // one is not the capture failure.
        assertEquals(ShadowToast.shownToastCount().toString(), "拍照失败", ShadowToast.getTextOfLatestToast())
    }

    /** Capture (the stand-in camera hands over a grey frame) and save: watermark drawn on the photo, point and picture rows. */
    @Test
    @Config(shadows = [StandInCamera::class])
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun capturedPhotoIsSavedWithWatermarkAndRows() {
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val (_, ui) = open(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        // The fix is simulated after setup, with the GPS provider already enabled; ui.idle() then
        // lets the screen redraw so the latitude line reads 30.25.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.25; longitude = 120.15; altitude = 12.5; accuracy = 5f; time = System.currentTimeMillis()
        })
        ui.idle()
        assertTrue(ui.texts().toString(), ui.hasText("纬度:30.25"))
        ui.click("描述:点我编辑")
        ui.typeField("桥墩检查")
        ui.click("确定")
        ui.clickDesc("拍照")
        // Tree order puts the save action third among the clickable nodes after capture; adding or
        // moving a clickable before it shifts this index.
        ui.clickNth(2)
        assertEquals("照片保存成功！", ShadowToast.getTextOfLatestToast())

        val fileId = data.findRoomFileByName("水印相机")!!.id!!
        val point = data.getRoomFilePointItems(fileId).single()
        assertEquals("桥墩检查", point.describe)
        // Only prefixes are compared, because the stored strings may carry more digits than 30.25
        // and 120.15.
        assertTrue(point.wgsLatitude, point.wgsLatitude.startsWith("30.25"))
        assertTrue(point.wgsLongitude, point.wgsLongitude.startsWith("120.15"))
        // An altitude of 12.5 is expected to be stored with two decimals, as "12.50".
        assertEquals("12.50", point.altitude)
        val photo = data.getPointPicturePaths(point.id!!).single()
        // the watermark lines are drawn at the bottom left of the grey frame (style 0)
        val saved = java.io.FileInputStream(photo).use { BitmapFactory.decodeStream(it) }
        assertEquals(600, saved.width)
        // Pixel (0, 0) of the captured frame gives the plain background colour to compare against.
        val grey = StandInCamera.frame.getPixel(0, 0)
        // Counts the columns x in 0..299 that have at least one pixel in rows 600..789 with red
        // above 200 that differs from the grey; drawn text should give more than 50 such columns.
        val drawn = (0 until 300).count { x -> (600 until 790).any { y -> saved.getPixel(x, y).let { Color.red(it) > 200 && it != grey } } }
        assertTrue("watermark text pixels: $drawn", drawn > 50)
        // The top-right corner must stay grey. The 0xF0F0F0 mask drops alpha and the low four bits
        // of each channel, so small encoding differences still pass.
        assertEquals(grey and 0xF0F0F0, saved.getPixel(590, 10) and 0xF0F0F0)
    }

    /** Saved before the first fix: the photo and its point are kept, the "正在获取..." placeholder is not stored as coordinates. */
    @Test
    @Config(shadows = [StandInCamera::class])
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun photoSavedBeforeTheFirstFixStoresNoPlaceholderCoordinates() {
        val (_, ui) = open(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        assertTrue(ui.texts().toString(), ui.hasText("纬度:正在获取..."))
        // Holds the ids of points already in the 水印相机 file, or an empty set if the file does not
        // exist yet, so the new point can be singled out below.
        val before = data.findRoomFileByName("水印相机")?.let { f -> data.getRoomFilePointItems(f.id!!).map { it.id }.toSet() }.orEmpty()
        ui.clickDesc("拍照")
        ui.clickNth(2)
        assertEquals("照片保存成功！", ShadowToast.getTextOfLatestToast())
        val point = data.getRoomFilePointItems(data.findRoomFileByName("水印相机")!!.id!!).single { it.id !in before }
        // No fix was simulated, so the on-screen placeholder must not reach the stored
        // coordinates; null and empty both pass.
        assertTrue(point.wgsLatitude, point.wgsLatitude.isNullOrEmpty())
        assertTrue(point.wgsLongitude, point.wgsLongitude.isNullOrEmpty())
    }

    @Test
    fun describeLineIsEditedAndStyleIsStored() {
        val (_, ui) = open(Manifest.permission.CAMERA)
        ui.click("描述:点我编辑")
        ui.typeField("桥墩检查")
        ui.click("确定")
        assertTrue(ui.hasText("描述:桥墩检查"))
        // In tree order, clickNth(9) is the control that selects watermark style 1. The check
        // reads camera_compose_watermark_style directly from the default preferences.
        ui.clickNth(9)
        assertEquals(1, data.getDefaultSharedPreferences(app).getInt("camera_compose_watermark_style", 0))
    }

    @Test
    fun withoutCameraPermissionTheDialogAsksAndRefuseCloses() {
        // Nothing is granted, so the screen's own request dialog is expected before any system
        // prompt.
        val (activity, ui) = open()
        assertTrue(ui.texts().toString(), ui.hasText("申请使用相机权限"))
        ui.click("拒绝")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun agreeRequestsTheCameraPermission() {
        val (activity, ui) = open()
        ui.click("同意")
        // Agreeing is expected to request exactly one permission, the camera.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun gearOpensCameraSettingsWhichStoreTheWatermarkLines() {
        val (activity, ui) = open(Manifest.permission.CAMERA)
        // In tree order, clickNth(5) is the gear. The settings screen is then built from the very
        // intent the camera started.
        ui.clickNth(5)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CameraSettingsActivity::class.java.name, started.component!!.className)
        val settings = ComposeUi(Robolectric.buildActivity(CameraSettingsActivity::class.java, started).setup().get())
        settings.click("时间")
        // Tapping the 时间 row writes camera_time. Because getBoolean defaults to true, the
        // assertion passes only if false was actually stored.
        assertFalse(data.getDefaultSharedPreferences(app).getBoolean("camera_time", true))
    }
}
