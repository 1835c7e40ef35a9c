/*
 * Opens the main map and clicks each of its entries in turn, checking that every click starts an
 * intent the package manager can resolve. The camera entry is checked separately: after its terms
 * dialog, it must reach the camera screen.
 */
package com.zalronex.coordinatemap.tools

import android.Manifest
import android.content.Intent
import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity
import com.zalronex.coordinatemap.Activity.camera.CameraComposeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The main map's entries to the other tools and screens open screens registered in the manifest. */
@RunWith(RobolectricTestRunner::class)
class MainMapToolsTest {

    @Test
    fun drawerEntriesOpenRegisteredScreens() {
        val app = RuntimeEnvironment.getApplication()
        // Location and camera are granted up front, so no entry stops at a permission prompt
        // instead of starting its screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        val map = Robolectric.buildActivity(MainMapsComposeActivity::class.java).setup().get()
        val ui = ComposeUi(map)
        for (entry in listOf("工具箱", "坐标转换", "指南针", "GPS状态", "导出影像图", "设置", "关于")) {
            ui.click(entry)
            // Each read takes the intent off the queue, so the next entry's check sees only its
            // own start.
            val started: Intent = shadowOf(map).nextStartedActivity ?: error("$entry started nothing")
            assertNotNull("$entry -> ${started.component} is registered", app.packageManager.resolveActivity(started, 0))
        }
        // the camera first shows its terms; agreeing (permission held) opens the camera
        ui.click("水印相机")
        ui.click("同意")
        assertEquals(CameraComposeActivity::class.java.name, shadowOf(map).nextStartedActivity?.component?.className)
    }
}
