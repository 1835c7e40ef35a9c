/*
 * Robolectric tests that build SettingActivity, drive its Compose screen through ComposeUi by the
 * texts it shows, and then check each result where the rest of the app reads it. The coordinate
 * format and the two switches are checked in the default shared preferences returned by
 * data.getDefaultSharedPreferences. Log off is checked through SpUtils, the latest toast and the
 * next activity the application started. Each test builds its own activity, so no screen state
 * carries from one test to the next.
 */
package com.zalronex.coordinatemap.screens

import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Activity.settings.SettingActivity
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Settings chosen on the screen are stored where the map reads them; log off clears the account. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class SettingsTest {

    /**
     * A getter rather than a stored value, so each use returns the application of the test that is
     * running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun choosingDmsStoresTheCoordinateFormat() {
        val ui = ComposeUi(Robolectric.buildActivity(SettingActivity::class.java).setup().get())
        // The format row starts out showing 十进制度. After 度分秒 is picked, the row shows that choice,
        // and no text 请选择 remains in the activity or in any shown dialog.
        assertTrue(ui.hasText("十进制度"))
        ui.click("坐标显示格式")
        ui.click("度分秒")
        // The fallback "1" applies only if nothing is stored, so the assertion passes only if the
        // click wrote "2" under coordinatedisplayformat.
        assertEquals("2", data.getDefaultSharedPreferences(app).getString("coordinatedisplayformat", "1"))
        assertTrue(ui.hasText("度分秒"))
        assertFalse(ui.hasText("请选择"))
    }

    @Test
    fun switchesAreStored() {
        val ui = ComposeUi(Robolectric.buildActivity(SettingActivity::class.java).setup().get())
        ui.click("显示名称")
        ui.click("允许地图旋转")
        val prefs = data.getDefaultSharedPreferences(app)
        // Each fallback is the opposite of the expected value, so both assertions pass only if the
        // two clicks wrote to the preferences.
        assertFalse(prefs.getBoolean("pre_isshow_name", true))
        assertTrue(prefs.getBoolean("pre_enable_rotation", false))
    }

    @Test
    fun logOffClearsTheUserAndVipAndReturnsToTheMap() {
        // A non-zero level is stored first, so the 0 read back afterwards shows that log off reset
        // it.
        SpUtils.setVip(2)
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val ui = ComposeUi(activity)
        // Log off takes a second click on 確定 (确定) before the checks run.
        ui.click("退出登录")
        ui.click("确定")
        assertEquals(0, SpUtils.getVip())
        assertEquals("", SpUtils.getUserName())
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast())
        // The map screen must be the next intent the application started, and the settings
        // activity must have finished itself.
        assertEquals(MainMapsComposeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
