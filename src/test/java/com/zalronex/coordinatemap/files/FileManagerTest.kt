/*
 * Drives the file manager screen under Robolectric and checks each list action against the data
 * store reached through data: creating, sorting, renaming, showing or hiding, deleting, and
 * setting a point icon for a whole file. Each test first fixes the sort order in the spfSort
 * preferences, then opens the screen and works it through ComposeUi clicks and the FilesUi
 * helpers, which answer the latest dialog. Row menus are reached by icon index, where index 2 is
 * the more button of the first row. A test that needs a given row first finds where that title
 * falls among the file titles on screen.
 */
package com.zalronex.coordinatemap.files

import android.widget.AdapterView
import android.widget.GridView
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Activity.filemanager.FileManagerComposeActivity
import com.zalronex.coordinatemap.R
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity
import com.zalronex.coordinatemap.files.FilesUi.answer
import com.zalronex.coordinatemap.files.FilesUi.choose
import com.zalronex.coordinatemap.files.FilesUi.dialog
import com.zalronex.coordinatemap.files.FilesUi.file
import com.zalronex.coordinatemap.tools.ComposeUi
import app.circle.model.RoomPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The data-set list as the main map opens it. */
@RunWith(RobolectricTestRunner::class)
class FileManagerTest {

    /** Opens the row menu of the default file "我的收藏". */
    private fun openDefaultFileMenu() {
        // Called before the screen opens so the default file is already stored when the list is
        // built.
        data.getDefaultRoomFile()
        sortBy(1)
        val ui = ComposeUi(FilesUi.openFileManager())
        // Only texts that name a file, or the default title itself, are counted, so other labels
        // on screen do not shift the row number.
        val row = ui.texts().filter { it == "我的收藏" || data.findRoomFileByName(it) != null }.indexOf("我的收藏")
        // Icons 0 and 1 come before the rows, so the more button of row r is icon 2 + r; the other
        // tests' clickIcon(2) and clickIcon(3) rely on the same layout.
        ui.clickIcon(2 + row)
    }

    /**
     * commit writes synchronously, so the sort type is saved before the activity reads it during
     * setup.
     */
    private fun sortBy(type: Int) =
        RuntimeEnvironment.getApplication().getSharedPreferences("spfSort", 0).edit().putInt("type", type).commit()

    @Test
    fun newSortRenameShowDelete() {
        // Type 4 sorts by name in reverse, which the order check below relies on.
        sortBy(4)
        val controller = Robolectric.buildActivity(FileManagerComposeActivity::class.java).setup()
        val ui = ComposeUi(controller.get())
        ui.click("新建"); answer("线路A")
        ui.click("新建"); answer("线路B")
        ui.click("新建"); answer("线路A")
        assertEquals("文件不能重名", ShadowToast.getTextOfLatestToast())
        assertEquals(1, data.getAllRoomFiles().count { it.title == "线路A" })

        val texts = ui.texts() // saved sort 4: name, reversed
        assertTrue(texts.toString(), texts.indexOf("线路B") < texts.indexOf("线路A"))

        ui.clickIcon(3) // the more button of the second row, 线路A
        choose("修改文件名"); answer("线路C")
        assertNull(file("线路A")); assertNotNull(file("线路C"))

        val c = file("线路C")!!
        // A point with show = false gives the file content to show or hide; the starting state is
        // read back rather than assumed.
        data.createRoomPointData(c.id, RoomPoint().apply { name = "p"; wgsLatitude = "30"; wgsLongitude = "114"; show = false })
        val shown = data.isshow(c.id)
        // The label names the current state, with 显示 while shown, so the button to click is chosen
        // from the state read just before; index 0 picks the first row's button.
        ui.click(if (shown) "显示" else "隐藏", 0) // 线路C is the first row
        assertEquals(!shown, data.isshow(c.id))
        fun firstRowState() = ui.texts().first { it == "显示" || it == "隐藏" }
        assertEquals(if (shown) "隐藏" else "显示", firstRowState())
        // Hidden again elsewhere (the data manager): back on the list, the row reads so.
        controller.pause()
        data.closeFile(c)
        // After the resume, idle lets the screen settle before the label is read; the expected 隐藏
        // comes from closeFile, not from a click.
        controller.resume()
        ui.idle()
        assertEquals("隐藏", firstRowState())

        // With 线路C the first row, icon 2 is its more button, and answer() with no text just
        // confirms the delete.
        ui.clickIcon(2)
        choose("删除"); answer()
        assertNull(file("线路C"))
        assertTrue(!ui.hasText("线路C"))
    }

    @Test
    fun zeroPaddedNumbersSortByValue() {
        // The titles are created in the order 010 then 009, before the screen opens, so both are
        // in the list.
        data.createRoomFiles("线路010")
        data.createRoomFiles("线路009")
        sortBy(3) // name, ascending
        val ui = ComposeUi(FilesUi.openFileManager())
        val texts = ui.texts()
        // The range check also requires 线路009 to be present, since indexOf returns -1 for a
        // missing title.
        assertTrue(texts.toString(), texts.indexOf("线路009") in 0 until texts.indexOf("线路010"))
    }

    @Test
    fun defaultFileIsKept() {
        openDefaultFileMenu()
        // answer() with no text confirms the delete; the default file survives and a toast gives
        // the reason.
        choose("删除"); answer()
        assertEquals("默认文件不能删除", ShadowToast.getTextOfLatestToast())
        assertNotNull(file("我的收藏"))
    }

    @Test
    fun defaultFileCannotBeRenamed() {
        openDefaultFileMenu()
        choose("修改文件名"); answer("收藏二")
        assertEquals("默认文件不能修改", ShadowToast.getTextOfLatestToast())
        assertNotNull(file("我的收藏"))
        assertNull(file("收藏二"))
    }

    @Test
    fun batchIconWithVipGate() {
        val target = data.createRoomFiles("图标")
        data.createRoomPointData(target.id, RoomPoint().apply { name = "p"; wgsLatitude = "30"; wgsLongitude = "114" })
        sortBy(4)
        val activity = FilesUi.openFileManager()
        val ui = ComposeUi(activity)
        // Rows are counted among texts that name a file, so the row of 图标 is found wherever the
        // sort places it.
        val row = ui.texts().filter { data.findRoomFileByName(it) != null }.indexOf("图标")
        ui.clickIcon(2 + row)
        choose("批量修改图标")
        val view = dialog().window!!.decorView
        fun grid(id: Int) = view.findViewById<GridView>(id)!!
        // performItemClick needs a view, so one is built from the grid's adapter for position i,
        // and i is also used as the id.
        fun tap(g: GridView, i: Int) = g.performItemClick(g.adapter.getView(i, null, g), i, i.toLong())

        tap(grid(R.id.gride_conman), 0) // VIP-only set with VIP 0: the upgrade page, nothing changed
        assertEquals(VipUpgradeActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
        assertEquals(null, file("图标")!!.markerId)

        // Position 2 of the base grid gives marker id 3, and the assertions check that the id
        // reaches both the file and its single point.
        tap(grid(R.id.gride_Base), 2)
        assertEquals(3, file("图标")!!.markerId)
        assertEquals(3, data.getRoomFilePointItems(target.id).single().markerId)
    }
}
