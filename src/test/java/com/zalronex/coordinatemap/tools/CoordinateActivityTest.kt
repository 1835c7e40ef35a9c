/*
 * Robolectric tests of the view-based CoordinateActivity. They fill its EditText fields by id,
 * press the compute button, and read either the latest toast or the output fields. The forward
 * test first leaves the distance empty and expects 数据不能为空, then computes an end point from start,
 * bearing and distance. The inverse test switches mode with rb_coordinate_back, expects 数据格式错误 for
 * a lone minus sign, then computes distance and bearing from two points.
 */
package com.zalronex.coordinatemap.tools

import android.widget.EditText
import com.zalronex.coordinatemap.R
import com.zalronex.coordinatemap.toolActivity.CoordinateActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Legacy coordinate screen: forward computation from start, bearing and distance; an empty field is refused. */
@RunWith(RobolectricTestRunner::class)
class CoordinateActivityTest {

    @Test
    fun forwardComputationAndEmptyFieldRefused() {
        val activity = Robolectric.buildActivity(CoordinateActivity::class.java).setup().get()
        // A local lookup by id. !! fails the test at once if the layout lacks the field.
        fun field(id: Int) = activity.findViewById<EditText>(id)!!
        field(R.id.et_coordinate_benginx).setText("100")
        field(R.id.et_coordinate_beginy).setText("200")
        field(R.id.et_coordinate_du).setText("90")
        field(R.id.et_coordinate_fen).setText("0")
        field(R.id.et_et_coordinate_miao).setText("0")
        // Distance is the only empty field here, so this refusal shows that the empty check covers
        // it.
        activity.findViewById<android.view.View>(R.id.btn_coordinate_computer)!!.performClick()
        assertEquals("数据不能为空", ShadowToast.getTextOfLatestToast())

        field(R.id.et_coordinate_distance).setText("50")
        activity.findViewById<android.view.View>(R.id.btn_coordinate_computer)!!.performClick()
        // A bearing of 90° 0′ 0″ with distance 50 changes only Y. X stays 100 and Y becomes 200 +
        // 50 = 250, both printed with four decimals.
        assertEquals("100.0000", field(R.id.et_coordinate_endx).text.toString())
        assertEquals("250.0000", field(R.id.et_coordinate_endy).text.toString())
    }

    @Test
    fun inverseComputationDueNorthAndMistypedNumber() {
        val activity = Robolectric.buildActivity(CoordinateActivity::class.java).setup().get()
        fun field(id: Int) = activity.findViewById<EditText>(id)!!
        // Clicking this radio button switches to the inverse computation. That mode reads the end
        // point and fills in the distance and angle fields.
        activity.findViewById<android.view.View>(R.id.rb_coordinate_back)!!.performClick()
        field(R.id.et_coordinate_benginx).setText("100")
        field(R.id.et_coordinate_beginy).setText("200")
        // A lone "-" is not empty but is not a number either, so it gets the format toast rather
        // than the empty-field one.
        field(R.id.et_coordinate_endx).setText("-")
        field(R.id.et_coordinate_endy).setText("200")
        activity.findViewById<android.view.View>(R.id.btn_coordinate_computer)!!.performClick()
        assertEquals("数据格式错误", ShadowToast.getTextOfLatestToast())

        // X grows northward (bearing 90 adds to Y), so a point straight up X lies at bearing 0
        field(R.id.et_coordinate_endx).setText("150")
        activity.findViewById<android.view.View>(R.id.btn_coordinate_computer)!!.performClick()
        // From (100, 200) to (150, 200), ΔX = 50 and ΔY = 0, so the distance is 50 and the bearing
        // is 0. Degrees and minutes are whole numbers, while seconds carry two decimals.
        assertEquals("50.0000", field(R.id.et_coordinate_distance).text.toString())
        assertEquals("0", field(R.id.et_coordinate_du).text.toString())
        assertEquals("0", field(R.id.et_coordinate_fen).text.toString())
        assertEquals("0.00", field(R.id.et_et_coordinate_miao).text.toString())
    }
}
