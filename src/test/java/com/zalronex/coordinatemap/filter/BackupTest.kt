/*
 * Backs up all files from the main map's drawer into a folder served by FolderProvider and checks
 * what lands there. The test stores a file with one point, opens the map, clicks 备份数据 and answers
 * the folder picker with the provider's tree URI. The backup finishes off the main thread, so the
 * test polls until a chooser to share the result is started. It then unzips the archive found in
 * the folder and reads the file's workbook with Apache POI. Last, it checks that the picked tree
 * URI is remembered.
 */
package com.zalronex.coordinatemap.filter

import android.app.Activity
import android.content.Intent
import android.os.Looper
import app.circle.model.RoomPoint
import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.files.FolderProvider
import com.zalronex.coordinatemap.screens.ComposeUi
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.time.Duration
import java.util.zip.ZipFile

/** The drawer's backup writes one workbook per file, zipped, into the folder picked. */
@RunWith(RobolectricTestRunner::class)
class BackupTest {
    /**
     * TemporaryFolder gives each test a new directory and deletes it afterwards.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun backupAllDataIntoPickedFolder() {
        val file = data.createRoomFiles("外业一组")
        data.createRoomPointData(file.id, RoomPoint().apply {
            name = "界桩1"; describe = "东侧"
            // Local and WGS coordinates get different values, so the workbook check shows which
            // pair is written.
            latitude = "30.25"; longitude = "120.15"; wgsLatitude = "30.2512"; wgsLongitude = "120.1534"; show = true
        })
        val picked = tmp.newFolder("picked")
        // Registers the provider and returns the tree URI that is handed back as the picker's
        // result.
        val tree = FolderProvider.treeOf(picked)
        val activity = Robolectric.buildActivity(MainMapsComposeActivity::class.java).setup().get()
        ComposeUi(activity).click("备份数据")

        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(tree))
        var share: Intent? = null
        // Up to 200 rounds of 50 ms of looper time plus a 20 ms sleep; other started intents are
        // drained by nextStartedActivity and skipped until a chooser appears.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            share = shadowOf(activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER }
            if (share != null) break
            Thread.sleep(20)
        }
        assertEquals(Intent.ACTION_CHOOSER, share?.action)

        // single fails unless exactly one zip was written into the folder.
        val zip = picked.listFiles()!!.single { it.name.endsWith(".zip") }
        ZipFile(zip).use { z ->
            val entry = z.entries().toList().firstOrNull { it.name.endsWith("外业一组.xls") }
            assertNotNull(z.entries().toList().map { it.name }.toString(), entry)
            HSSFWorkbook(ByteArrayInputStream(z.getInputStream(entry).readBytes())).use { wb ->
                assertEquals(listOf("点", "线", "面"), (0 until wb.numberOfSheets).map { wb.getSheetName(it) })
                val row = wb.getSheetAt(0).getRow(1)
                // Row 1 of the point sheet holds name, WGS latitude, WGS longitude and
                // description, all as strings, so the local latitude and longitude are not in
                // these cells.
                assertEquals(listOf("界桩1", "30.2512", "120.1534", "东侧"), (0..3).map { row.getCell(it).stringCellValue })
            }
        }
        // The picked tree URI is kept under backup_directory_uri in backup_directory_prefs.
        assertEquals(tree.toString(), activity.getSharedPreferences("backup_directory_prefs", 0).getString("backup_directory_uri", null))
    }
}
