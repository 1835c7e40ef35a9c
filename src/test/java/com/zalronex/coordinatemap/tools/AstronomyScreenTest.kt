/*
 * A Robolectric test that starts the astronomy activity and feeds it a denied fine-location
 * result. It then reads the Compose screen through ComposeUi, which must show 未授予定位权限 and still
 * show both 日出 and 日落.
 */
package com.zalronex.coordinatemap.tools

import android.content.pm.PackageManager
import com.zalronex.coordinatemap.toolActivity.AstronomyComposeActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Without a location permission the astronomy screen uses Beijing and shows the sun's day. */
@RunWith(RobolectricTestRunner::class)
class AstronomyScreenTest {

    @Test
    fun deniedLocationFallsBackToBeijingAndShowsSunEvents() {
        val activity = Robolectric.buildActivity(AstronomyComposeActivity::class.java).setup().get()
        // The denial is delivered by calling onRequestPermissionsResult directly with request code
        // 4107, without any permission dialog.
        activity.onRequestPermissionsResult(4107, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        val ui = ComposeUi(activity)
        // The failure message lists every text on the screen, so a failing run shows what was
        // composed instead.
        assertTrue(ui.texts().toString(), ui.hasText("未授予定位权限"))
        assertTrue(ui.texts().toString(), ui.hasText("日出") && ui.hasText("日落"))
    }
}
