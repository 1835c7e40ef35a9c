/*
 * Walks the tool box screen from the intents that start it. It covers the main map's entry, and a
 * category chip that leads to the calculation screen with its start extras. It also covers a
 * VIP-gated route planner that goes back to the main map and ends at the upgrade screen, and the
 * compass entry, which first asks for location. Each step builds the next activity from the intent
 * the previous one started, so the extras under test are exactly those handed over.
 */
package com.zalronex.coordinatemap.tools

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity
import com.zalronex.coordinatemap.Compass.CompassActivity
import com.zalronex.coordinatemap.Activity.tools.ToolBoxActivity
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity
import com.zalronex.coordinatemap.toolActivity.ToolCalculationComposeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The tool box as the main map opens it; its categories and entries open their screens. */
@RunWith(RobolectricTestRunner::class)
class ToolBoxTest {

    /**
     * The declared non-null return makes Kotlin check the platform value, so a click that started
     * nothing fails at this call. Each call also removes from the queue the intent it returns.
     */
    private fun next(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    /** Main map → "工具箱" → tool box; a category chip shows its entries and an entry opens its screen. */
    @Test
    fun toolBoxFromMainMapOpensEntry() {
        val map = Robolectric.buildActivity(MainMapsComposeActivity::class.java).setup().get()
        ComposeUi(map).click("工具箱")
        val toolBoxIntent = next(map)
        assertEquals(ToolBoxActivity::class.java.name, toolBoxIntent.component?.className)

        val box = Robolectric.buildActivity(ToolBoxActivity::class.java, toolBoxIntent).setup().get()
        val ui = ComposeUi(box)
        assertTrue(ui.hasText("路径规划"))
        ui.click("工具计算类")
        assertTrue(ui.texts().toString(), ui.hasText("适合坐标换算、距离、方位等专业计算"))
        ui.click("坐标系转换")
        val opened = next(box)
        assertEquals(ToolCalculationComposeActivity::class.java.name, opened.component?.className)
        // The two values match the names InitialMode.LatLng and LatLngSection.CoordinateSystem
        // that ToolCalculationTest passes to createIntent.
        assertEquals("LatLng", opened.getStringExtra("extra_initial_mode"))
        assertEquals("CoordinateSystem", opened.getStringExtra("extra_initial_latlng_section"))
    }

    /** At VIP grade 0, the driving planner entry reaches the AMap route provider only through the upgrade screen. */
    @Test
    fun gatedEntryOpensUpgradeAtGradeZero() {
        SpUtils.setVip(0)
        val box = Robolectric.buildActivity(ToolBoxActivity::class.java).setup().get()
        ComposeUi(box).click("路径规划")
        val plannerIntent = next(box)
        // The tool box hands the planner to the main map and finishes itself, so the planner extra
        // is what the map must act on.
        assertTrue(box.isFinishing)
        assertTrue(plannerIntent.getBooleanExtra("extra_start_driving_route_planner", false))

        val planner = Robolectric.buildActivity(MainMapsComposeActivity::class.java, plannerIntent).setup().get()
        ComposeUi(planner).click("高德")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("此功能需要会员权限，是否前往升级？", dialog.findViewById<TextView>(android.R.id.message)?.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs whatever the click posted before the queue of started
        // intents is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(VipUpgradeActivity::class.java.name, next(planner).component?.className)
    }

    /** The compass opens only with location permission: the dialog asks for it first, and once held it opens at once. */
    @Test
    fun compassAsksForLocationFirst() {
        val box = Robolectric.buildActivity(ToolBoxActivity::class.java).setup().get()
        val ui = ComposeUi(box)
        ui.click("工具类")
        ui.click("指南针")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            shadowOf(box).lastRequestedPermission.requestedPermissions.toList()
        )
        // nothing but the permission request was started
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(box).action)
        assertNull(shadowOf(box).nextStartedActivity)

        // Coarse location alone is enough: the second click opens the compass with no dialog
        // button pressed.
        shadowOf(box.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        ui.click("指南针")
        assertEquals(CompassActivity::class.java.name, next(box).component?.className)
    }
}
