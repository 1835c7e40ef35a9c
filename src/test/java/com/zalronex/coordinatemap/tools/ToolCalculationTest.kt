/*
 * Opens the tool calculation screen in each start mode through createIntent, as the tool box does,
 * and drives every section. These are degree formats, datum conversion, Gauss forward and inverse,
 * plane bearing and distance, and great-circle distance. Inputs are typed into labelled fields and
 * results are read back as on-screen text. Each section first gets one incomplete input to show
 * the refusal toast.
 */
package com.zalronex.coordinatemap.tools

import android.content.ClipboardManager
import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.zalronex.coordinatemap.toolActivity.InitialMode
import com.zalronex.coordinatemap.toolActivity.LatLngSection
import com.zalronex.coordinatemap.toolActivity.ToolCalculationComposeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity
import com.zalronex.coordinatemap.Activity.tools.GuassActivity

/** The tool calculation screen as the tool box opens it: each section, with one refused input each where the code checks it. */
@RunWith(RobolectricTestRunner::class)
class ToolCalculationTest {

    /**
     * Builds the intent with createIntent, so the extras are the ones the screen itself reads, and
     * runs the activity through setup before wrapping it.
     */
    private fun open(mode: InitialMode, section: LatLngSection = LatLngSection.Format): ComposeUi {
        val context = RuntimeEnvironment.getApplication()
        val intent = ToolCalculationComposeActivity.createIntent(context, mode, section)
        val activity = Robolectric.buildActivity(ToolCalculationComposeActivity::class.java, intent).setup().get()
        return ComposeUi(activity)
    }

    /**
     * Reads and removes the next start that the application-level shadow recorded.
     */
    private fun nextStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** The number shown right after [label]. */
    private fun ComposeUi.number(label: String): Double =
        Regex(Regex.escape(label) + "(-?\\d+(\\.\\d+)?)").find(texts().joinToString("\n"))!!.groupValues[1].toDouble()

    @Test
    fun dmsToDecimalAndCopy() {
        val ui = open(InitialMode.LatLng, LatLngSection.Format)
        ui.click("度分秒")
        ui.type("度", "39")
        ui.type("分", "54")
        ui.type("秒", "27")
        ui.click("开始换算")
        // 39°54′27″ is 39 + 54/60 + 27/3600 = 39.9075, and 54′27″ is 54.45′.
        assertTrue(ui.texts().toString(), ui.hasText("39.9075"))
        assertTrue(ui.hasText("39°54.45′"))
        assertTrue(ui.hasText("39°54′27″"))
        ui.click("复制")
        val clip = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!
        assertEquals("39.9075", clip.primaryClip!!.getItemAt(0).text.toString())
    }

    /** A WGS84 point gets the known GCJ02 offset and a BD09 value; a missing longitude is refused. */
    @Test
    fun wgs84ToGcj02AndBd09() {
        val ui = open(InitialMode.LatLng, LatLngSection.CoordinateSystem)
        ui.type("纬度", "39.9075")
        ui.click("换算到常用坐标系")
        assertEquals("请输入可识别的经纬度", ShadowToast.getTextOfLatestToast())
        // E116 23 28.68 is 116 + 23/60 + 28.68/3600 = 116.3913, so this entry style gives the same
        // point the other tests use.
        ui.type("经度", "E116 23 28.68")
        ui.click("换算到常用坐标系")
        assertTrue(ui.texts().toString(), ui.hasText("纬度 39.908901276\n经度 116.397541182"))
        // The first result is the WGS84 point moved about 0.0014° north and 0.0062° east. The
        // second, BD09, is offset again from that.
        assertTrue(ui.hasText("纬度 39.915244664\n经度 116.403913944"))
    }

    /** 6° zone fill, Gauss forward, then the inverse from a zone-prefixed easting finds meridian 117 and the point again. */
    @Test
    fun gaussForwardAndInverseRoundTrip() {
        val ui = open(InitialMode.LatLng, LatLngSection.GaussProjection)
        ui.type("纬度", "39.9075")
        ui.type("经度", "116.3913")
        // For 116.3913 the 6° zone is 20, and its central meridian is 20 × 6 − 3 = 117.
        ui.click("6°带")
        ui.click("计算高斯坐标")
        assertTrue(ui.texts().toString(), ui.hasText("4419435.79"))
        assertTrue(ui.hasText("447950.5147"))

        ui.click("高斯转经纬度")
        ui.click("计算经纬度")
        assertEquals("请输入有效的高斯坐标", ShadowToast.getTextOfLatestToast())
        ui.type("北坐标 / Y", "4419435.79")
        // The easting carries the zone number 20 in front of 447950.5147. From this, the inverse
        // finds meridian 117 when the meridian field is left empty.
        ui.type("东坐标 / X", "20447950.5147")
        ui.type("中央子午线（可选）", "")
        ui.click("计算经纬度")
        assertTrue(ui.texts().toString(), ui.hasText("已自动识别中央子午线 117"))
        assertEquals(39.9075, ui.number("纬度 "), 1e-8)
        assertEquals(116.3913, ui.number("经度 "), 1e-8)

        ui.click("更多坐标系配置")
        val started = nextStarted()
        assertEquals(GuassActivity::class.java.name, started.component!!.className)
        assertEquals(116.3913, started.getDoubleExtra("lng", 0.0), 0.0)
    }

    /** Plane forward (DMS bearing) and inverse (distance and bearing in three formats). */
    @Test
    fun planeForwardAndInverse() {
        val ui = open(InitialMode.Coordinate)
        ui.type("起点 X", "1000")
        ui.type("起点 Y", "2000")
        ui.type("方位角", "45°0′0″")
        ui.click("计算")
        assertEquals("请完整填写起点、方位角和距离", ShadowToast.getTextOfLatestToast())
        ui.type("距离（米）", "100")
        ui.click("计算")
        // From X 1000, Y 2000 at 45° for 100 m, each axis moves 100 × cos 45° = 70.7107.
        assertTrue(ui.texts().toString(), ui.hasText("1070.7107") && ui.hasText("2070.7107"))

        ui.click("反算")
        ui.type("终点 X", "1030")
        ui.type("终点 Y", "2040")
        ui.click("计算")
        assertTrue(ui.texts().toString(), ui.hasText("50 m"))
        assertTrue(ui.hasText("53.130102°"))
        // From (1000, 2000) to (1030, 2040) the legs are 30 and 40. The distance is therefore 50
        // and the bearing atan(40 / 30) = 53.130102°, which is 53°7′48.3685″.
        assertTrue(ui.hasText("53°7′48.3685″"))
    }

    /** The typed end points still count after the screen is recreated (e.g. rotated). */
    @Test
    fun distanceAfterRecreation() {
        val context = RuntimeEnvironment.getApplication()
        val intent = ToolCalculationComposeActivity.createIntent(context, InitialMode.Distance, LatLngSection.Format)
        val controller = Robolectric.buildActivity(ToolCalculationComposeActivity::class.java, intent).setup()
        ComposeUi(controller.get()).apply {
            type("起点纬度", "39.9075")
            type("起点经度", "116.3913")
            type("终点纬度", "31.2304")
            type("终点经度", "121.4737")
        }
        // recreate() destroys the activity and builds a new one, so the typed points must come
        // through saved state.
        controller.recreate()
        val ui = ComposeUi(controller.get())
        assertTrue(ui.texts().toString(), ui.hasText("121.4737"))
        ui.click("计算距离")
        assertTrue(ui.texts().toString(), ui.hasText("1069456.55 m"))
    }

    /** Haversine distance in the chosen unit, and "地图查看" hands both points to the main map. */
    @Test
    fun distanceAndShowOnMap() {
        val ui = open(InitialMode.Distance)
        ui.type("起点纬度", "39.9075")
        ui.type("起点经度", "116.3913")
        ui.type("终点纬度", "31.2304")
        ui.click("计算距离")
        assertEquals("请输入有效的起终点经纬度", ShadowToast.getTextOfLatestToast())
        ui.type("终点经度", "121.4737")
        ui.click("海里")
        ui.click("计算距离")
        // 1069456.55 m divided by 1852 m per nautical mile gives 577.46034 nmi.
        assertTrue(ui.texts().toString(), ui.hasText("577.46034 nmi"))
        assertTrue(ui.hasText("1069456.55 m"))

        ui.click("地图查看")
        val started = nextStarted()
        assertEquals(MainMapsComposeActivity::class.java.name, started.component!!.className)
        // The array order is start latitude, start longitude, end latitude, end longitude.
        assertEquals(listOf(39.9075, 116.3913, 31.2304, 121.4737), started.getDoubleArrayExtra("distanceAtoB")!!.toList())
        assertEquals("ToolCalculationComposeActivity", started.getStringExtra("distanceactivity"))
    }
}
