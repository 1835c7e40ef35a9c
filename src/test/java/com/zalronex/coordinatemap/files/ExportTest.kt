/*
 * Exports one data set through the file manager's menu and reads the written files back. Each test
 * seeds a file through the data facade, opens its row menu and chooses export. It answers the
 * folder picker with a tree URI for a folder under the app's files directory, then launches the
 * started ImportAcitivity with that intent and picks a format there. The KMZ is opened as a ZIP,
 * and the XLSX is opened read-only with Apache POI.
 */
package com.zalronex.coordinatemap.files

import android.app.Activity
import android.content.Intent
import app.circle.model.RoomPoint
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Activity.file.ImportAcitivity
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.files.FilesUi.choose
import com.zalronex.coordinatemap.files.FilesUi.tempFile
import com.zalronex.coordinatemap.tools.ComposeUi
import org.apache.poi.ss.usermodel.DataFormatter
import org.apache.poi.ss.usermodel.WorkbookFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import payload.PolylineRecord
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.zip.ZipFile

/** A data set exported from the file manager's menu ("导出") into a picked folder, read back. */
@RunWith(RobolectricTestRunner::class)
class ExportTest {

    @Test
    fun kmzWithPhotosAndXlsIntoPickedFolder() {
        val set = data.createRoomFiles("外业")
        // The planar and WGS fields get the same values here, so either source gives the expected
        // coordinates.
        val pointId = data.createRoomPointData(set.id, RoomPoint().apply { name = "井1"; describe = "水井"; wgsLatitude = "30.5"; wgsLongitude = "114.3"; latitude = "30.5"; longitude = "114.3" })!!.id
        data.createPictureData(pointId, tempFile("a.jpg", byteArrayOf(1, 2, 3)).absolutePath)
        data.createPolyline(set.id, PolylineRecord().apply { url = "路"; host = "30.1,114.1;30.2,114.2"; visible = true })
        SpUtils.setVip(1)

        val manager = FilesUi.openFileManager()
        val row = ComposeUi(manager).texts().filter { data.findRoomFileByName(it) != null }.indexOf("外业")
        // The clicked icon is chosen from the row's position among the file names found on screen.
        ComposeUi(manager).clickIcon(2 + row)
        choose("导出")
        val folder = File(RuntimeEnvironment.getApplication().filesDir, "picked")
        val picker = shadowOf(manager).nextStartedActivityForResult
        // The picker is answered by hand with the folder's tree URI, and the export has to write
        // there.
        shadowOf(manager).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(FolderProvider.treeOf(folder)))
        val started = shadowOf(manager).nextStartedActivity
        assertEquals(ImportAcitivity::class.java.name, started.component!!.className)

        val screen = Robolectric.buildActivity(ImportAcitivity::class.java, started).setup().get()
        val ui = ComposeUi(screen)
        ui.click("kmz（附带照片）")
        ui.click("导出")
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("导出成功"))
        val share = shadowOf(screen).nextStartedActivity
        // Besides the toast, a successful export offers the file through the system share chooser.
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        ZipFile(File(folder, "外业.kmz")).use { zip ->
            val kml = zip.getInputStream(zip.entries().toList().first { it.name.endsWith("doc.kml") }).reader().readText()
            // KML writes coordinates longitude first, hence 114.3,30.5 for the point at latitude
            // 30.5, longitude 114.3.
            assertTrue(kml.contains("<name>井1</name>") && kml.contains("114.3,30.5") && kml.contains("<name>路</name>"))
            // The point's picture is packed into the archive as well.
            assertTrue(zip.entries().toList().any { it.name.endsWith("a.jpg") })
        }

        ui.click("xls")
        ui.click("导出")
        // The xls choice writes an .xlsx file, as both the toast and the file name show.
        assertEquals("导出成功：外业.xlsx", ShadowToast.getTextOfLatestToast())
        WorkbookFactory.create(File(folder, "外业.xlsx"), null, true).use { wb ->
            val f = DataFormatter()
            val r = wb.getSheetAt(0).getRow(1)
            // Row 1 is the first data row under the header; the name is in column 0, the
            // description in column 3 and the latitude in column 1.
            assertEquals(listOf("井1", "水井"), listOf(0, 3).map { f.formatCellValue(r.getCell(it)) })
            assertEquals(30.5, f.formatCellValue(r.getCell(1)).toDouble(), 1e-7)
            // Lines go to the second sheet.
            assertEquals("路", f.formatCellValue(wb.getSheetAt(1).getRow(1).getCell(0)))
        }
    }

    @Test
    fun planarPointExportedInBaiduFromItsWgsPair() {
        val set = data.createRoomFiles("平面")
        // latitude and longitude hold planar values far outside any geographic range, while the
        // WGS pair holds the real position.
        data.createRoomPointData(set.id, RoomPoint().apply { name = "桩"; latitude = "3300000"; longitude = "39500000"; wgsLatitude = "29.8"; wgsLongitude = "117.0" })
        SpUtils.setVip(1)

        val manager = FilesUi.openFileManager()
        val row = ComposeUi(manager).texts().filter { data.findRoomFileByName(it) != null }.indexOf("平面")
        ComposeUi(manager).clickIcon(2 + row)
        choose("导出")
        val folder = File(RuntimeEnvironment.getApplication().filesDir, "picked2")
        val picker = shadowOf(manager).nextStartedActivityForResult
        shadowOf(manager).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(FolderProvider.treeOf(folder)))
        val screen = Robolectric.buildActivity(ImportAcitivity::class.java, shadowOf(manager).nextStartedActivity).setup().get()
        val ui = ComposeUi(screen)
        ui.click("xls")
        ui.click("百度")
        ui.click("导出")
        WorkbookFactory.create(File(folder, "平面.xlsx"), null, true).use { wb ->
            val r = wb.getSheetAt(0).getRow(1)
            // The 0.05 tolerance admits the small shift of the Baidu conversion. A value derived
            // from the planar pair would miss by far, so passing shows the WGS pair was used.
            assertEquals(29.8, DataFormatter().formatCellValue(r.getCell(1)).toDouble(), 0.05)
            assertEquals(117.0, DataFormatter().formatCellValue(r.getCell(2)).toDouble(), 0.05)
        }
    }
}
