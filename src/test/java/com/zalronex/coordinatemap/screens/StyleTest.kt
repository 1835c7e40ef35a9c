/*
 * Robolectric tests for StyleActivity. Each test builds a DrawPath, passes it under
 * MapDefaults.MEASURE_POINT_TAG in the starting intent, edits it on the Compose screen through
 * ComposeUi, presses 保存 and reads the DrawPath back from the activity's result intent. The area
 * test checks the fill alpha set by a slider. The circle test adds the circle extras and checks
 * that a colour from the picker keeps the alpha chosen on the slider before it.
 */
package com.zalronex.coordinatemap.screens

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import app.drawing.DrawPath
import app.drawing.GeoPoint
import app.drawing.MapDefaults
import com.zalronex.coordinatemap.Activity.settings.StyleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The line/area/circle style screen returns the edited style as the measure and circle screens start it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class StyleTest {

    /**
     * Type, stroke and fill are set on a fresh DrawPath before three points are added. The tests
     * use type 2 for the area screen and type 3 with the circle extras.
     */
    private fun path(type: Int, stroke: Int, fill: Int) = DrawPath().apply {
        this.type = type
        strokeColor = stroke
        fillColor = fill
        listOf(39.90 to 116.39, 39.91 to 116.40, 39.90 to 116.41).forEach { (la, ln) ->
            addPoint(GeoPoint().apply { latitude = la; longitude = ln })
        }
    }

    /**
     * Fails unless the activity set RESULT_OK, then reads the DrawPath out of the result intent.
     * The cast throws if the extra is missing or holds another type.
     */
    private fun resultPath(activity: Activity): DrawPath {
        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        // The one-argument getSerializableExtra is deprecated on newer API levels, but it is still
        // available on all of them.
        @Suppress("DEPRECATION")
        return shadow.resultIntent.getSerializableExtra(MapDefaults.MEASURE_POINT_TAG) as DrawPath
    }

    @Test
    fun areaFillTransparencyIsSaved() {
        val intent = Intent(RuntimeEnvironment.getApplication(), StyleActivity::class.java)
            .putExtra(MapDefaults.MEASURE_POINT_TAG, path(2, 0xFF0000FF.toInt(), 0x50FF0000))
        val activity = Robolectric.buildActivity(StyleActivity::class.java, intent).setup().get()
        val ui = ComposeUi(activity)
        assertTrue(ui.hasText("面样式设置"))
        // Slider 2 at 50 must leave the saved fill at alpha 127, with red 255 and no green or
        // blue. So only the alpha of 0x50FF0000 changes, from 0x50 (80) to 127.
        ui.slide(2, 50f)
        ui.click("保存")
        val saved = resultPath(activity)
        assertEquals(Color.argb(127, 255, 0, 0), saved.fillColor)
        // A freshly built path has the same three points, so the save must carry all of them
        // through.
        assertEquals(path(2, 0, 0).points.size, saved.points.size)
    }

    @Test
    fun circleColourPickKeepsTheChosenTransparency() {
        // The title, shape, centre and radius extras are what the circle variant of the screen is
        // started with. The title is the heading that the next assertion looks for.
        val intent = Intent(RuntimeEnvironment.getApplication(), StyleActivity::class.java)
            .putExtra(MapDefaults.MEASURE_POINT_TAG, path(3, 0xFF0000FF.toInt(), 0x50FF0000))
            .putExtra("style_title", "圆样式设置").putExtra("style_shape", "circle")
            .putExtra("circle_center_lat", 39.9).putExtra("circle_center_lng", 116.4).putExtra("circle_radius", 500.0)
        val activity = Robolectric.buildActivity(StyleActivity::class.java, intent).setup().get()
        val ui = ComposeUi(activity)
        assertTrue(ui.hasText("圆样式设置"))
        // Slider 0 at 20 must give a stroke alpha of 204, which is 255 × (1 − 0.20). So on this
        // slider the value acts as a transparency percentage.
        ui.slide(0, 20f)
        ui.click("线颜色")
        // Clicking the row opens the colour picker as a fragment tagged color-picker-dialog. The
        // test then calls onColorSelected directly instead of operating the dialog.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("color-picker-dialog"))
        // Color.GREEN is fully opaque, yet the saved stroke has alpha 204. So the colour picked
        // here keeps the alpha from the slider and does not bring its own.
        activity.onColorSelected(1, Color.GREEN)
        ui.click("保存")
        assertEquals(Color.argb(204, 0, 255, 0), resultPath(activity).strokeColor)
    }
}
