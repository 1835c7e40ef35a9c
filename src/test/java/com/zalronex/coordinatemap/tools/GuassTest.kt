/*
 * Drives the Gauss screen end to end with Robolectric on a fixed screen size: it opens with a map
 * longitude, adds a local coordinate system from one known point, checks the stored offsets, then
 * selects it and deletes it. Each step reads back from the two stores the screen writes, the list
 * behind data.getRoomCoordinateDataList() and the "spfcoor" shared preferences, so the steps must
 * run in this order.
 */
package com.zalronex.coordinatemap.tools

import android.content.Context
import android.content.Intent
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Activity.tools.GuassActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Local coordinate systems as the Gauss section's "更多坐标系配置" opens them (extra "lng"). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class GuassTest {

    @Test
    fun addSelectAndDeleteLocalSystem() {
        val intent = Intent(RuntimeEnvironment.getApplication(), GuassActivity::class.java).putExtra("lng", 116.3913)
        val ui = ComposeUi(Robolectric.buildActivity(GuassActivity::class.java, intent).setup().get())
        assertTrue(ui.hasText("百度地图坐标系"))

        ui.clickIcon(1) // the add button in the top bar
        ui.click("获取") // central meridian from the map longitude: 3° zone -> 117
        ui.type("纬度:", "39.9075")
        ui.type("经度:", "116.3913")
        // The typed x and y are 100 m and 50 m below the Gauss coordinates ToolCalculationTest
        // gets for this point at meridian 117 (4419435.79, 447950.5147), so diffX and diffY come
        // out near 100 and 50.
        ui.type("x:", "4419335.79")
        ui.type("y:", "447900.5147")
        ui.click("确定")
        assertEquals("数据格式错误", ShadowToast.getTextOfLatestToast()) // no name yet: refused, nothing saved
        assertTrue(data.getRoomCoordinateDataList().none { it.name == "本地坐标系" })

        ui.type("坐标系名称:", "本地坐标系")
        ui.click("确定")
        val saved = data.getRoomCoordinateDataList().single { it.name == "本地坐标系" }
        assertEquals(117.0, saved.midLat, 0.0)
        assertEquals(100.0, saved.diffX, 1e-3)
        assertEquals(50.0, saved.diffY, 1e-3)
        assertTrue(ui.texts().toString(), ui.hasText("中央经线 117  ·  DX 99.99997"))

        ui.click("本地坐标系")
        ui.click("选择")
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("spfcoor", Context.MODE_PRIVATE)
        assertEquals(saved.id, prefs.getLong("coorid", -1L))

        ui.click("本地坐标系")
        ui.click("删除")
        ui.click("删除") // confirm
        assertTrue(data.getRoomCoordinateDataList().none { it.name == "本地坐标系" })
        // The default here is 0, so reading -1 shows that deletion wrote -1 rather than only
        // removing the key.
        assertEquals(-1L, prefs.getLong("coorid", 0L))
    }
}
