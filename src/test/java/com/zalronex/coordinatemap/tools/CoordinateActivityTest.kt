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
        fun field(id: Int) = activity.findViewById<EditText>(id)!!
        field(R.id.et_coordinate_benginx).setText("100")
        field(R.id.et_coordinate_beginy).setText("200")
        field(R.id.et_coordinate_du).setText("90")
        field(R.id.et_coordinate_fen).setText("0")
        field(R.id.et_et_coordinate_miao).setText("0")
        activity.findViewById<android.view.View>(R.id.btn_coordinate_computer)!!.performClick()
        assertEquals("数据不能为空", ShadowToast.getTextOfLatestToast())

        field(R.id.et_coordinate_distance).setText("50")
        activity.findViewById<android.view.View>(R.id.btn_coordinate_computer)!!.performClick()
        assertEquals("100.0000", field(R.id.et_coordinate_endx).text.toString())
        assertEquals("250.0000", field(R.id.et_coordinate_endy).text.toString())
    }
}
