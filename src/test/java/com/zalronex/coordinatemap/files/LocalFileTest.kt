/*
 * Follows an import from the app folder across two screens. The file manager's 导入 menu starts
 * LocalFileComposeActivity, where a KML written into data.BASE_PATH is chosen. That screen then
 * starts the file manager with an intent carrying the choice. Setting up the file manager with
 * that intent runs the import, and the data store then shows the file.
 */
package com.zalronex.coordinatemap.files

import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Activity.file.LocalFileComposeActivity
import com.zalronex.coordinatemap.Activity.filemanager.FileManagerComposeActivity
import com.zalronex.coordinatemap.files.FilesUi.choose
import com.zalronex.coordinatemap.files.FilesUi.file
import com.zalronex.coordinatemap.screens.ComposeUi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** "导入" → "应用文件夹" lists the app folder; a file picked there is imported by the file manager. */
@RunWith(RobolectricTestRunner::class)
class LocalFileTest {

    @Test
    fun importFromAppFolder() {
        File(data.BASE_PATH, "测区.kml").writeText("""<?xml version="1.0" encoding="UTF-8"?>
<kml xmlns="http://www.opengis.net/kml/2.2"><Document>
<Placemark><name>控制点</name><Point><coordinates>114.3,30.5</coordinates></Point></Placemark>
</Document></kml>""")
        val manager = FilesUi.openFileManager()
        // The file manager is driven with the tools ComposeUi, while the local file screen uses
        // the screens one imported above.
        com.zalronex.coordinatemap.tools.ComposeUi(manager).click("导入")
        choose("应用文件夹")
        val local = shadowOf(manager).nextStartedActivity
        assertEquals(LocalFileComposeActivity::class.java.name, local.component!!.className)

        // The started intent is passed on unchanged, so the screen receives whatever extras the
        // file manager set.
        val screen = Robolectric.buildActivity(LocalFileComposeActivity::class.java, local).setup().get()
        val ui = ComposeUi(screen)
        ui.click("测区.kml")
        ui.click("确定")
        val back = shadowOf(screen).nextStartedActivity
        assertEquals(FileManagerComposeActivity::class.java.name, back.component!!.className)

        // The import happens when the file manager is set up with the returned intent.
        FilesUi.openFileManager(back)
        val imported = file("测区")!!
        assertEquals("控制点", data.getRoomFilePointItems(imported.id).single().name)
    }
}
