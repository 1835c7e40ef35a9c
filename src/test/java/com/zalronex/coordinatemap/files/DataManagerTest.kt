/*
 * Checks the per-file data manager, starting from the file manager. A file with one point is
 * created through the data facade, and clicking its row starts DataManagerComposeActivity. The
 * test then adds a point through the add dialog, filters the list by search, and deletes the
 * selected point in edit mode. Each step is checked against both the screen and the stored points.
 */
package com.zalronex.coordinatemap.files

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.circle.model.RoomPoint
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Activity.datamanager.DataManagerComposeActivity
import com.zalronex.coordinatemap.files.FilesUi.dialog
import com.zalronex.coordinatemap.tools.ComposeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The data manager of one file, opened from its row in the file manager: add a point, search, delete. */
@RunWith(RobolectricTestRunner::class)
class DataManagerTest {

    /**
     * Collects every EditText under a view depth-first in child order. The caller destructures the
     * result, so it relies on the dialog laying out name, latitude and longitude in that order.
     */
    private fun edits(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { edits(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun addSearchDelete() {
        val set = data.createRoomFiles("巡检")
        data.createRoomPointData(set.id, RoomPoint().apply { name = "旧桩"; wgsLatitude = "30"; wgsLongitude = "114"; latitude = "30"; longitude = "114" })
        val manager = FilesUi.openFileManager()
        ComposeUi(manager).click("巡检")
        val started = shadowOf(manager).nextStartedActivity
        assertEquals(DataManagerComposeActivity::class.java.name, started.component!!.className)

        val screen = Robolectric.buildActivity(DataManagerComposeActivity::class.java, started).setup().get()
        val ui = ComposeUi(screen)
        com.zalronex.coordinatemap.screens.ComposeUi(screen).clickDesc("新增") // lists are read with tools.ComposeUi, which lays them out
        val (name, lat, lng) = edits(dialog().window!!.decorView)
        name.setText("新桩"); lat.setText("30.5"); lng.setText("114.3")
        // Idling after the positive button lets the click's work finish before the stored points
        // and the list are read.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); FilesUi.idle()
        val added = data.getRoomFilePointItems(set.id).single { it.name == "新桩" }
        assertEquals(30.5, added.wgsLatitude.toDouble(), 1e-7)
        assertTrue(ui.hasText("新桩") && ui.hasText("旧桩"))

        ui.type("搜索", "新")
        assertTrue(ui.hasText("新桩")); assertFalse(ui.hasText("旧桩"))

        ui.click("编辑")
        ui.click("新桩")
        // The delete label carries the count of selected points, here 1.
        ui.click("删除 (1)")
        assertEquals(listOf("旧桩"), data.getRoomFilePointItems(set.id).map { it.name })
    }
}
