/*
 * Launches the photo preview the way PhotoViewer's builder does. A plain host activity calls start
 * with request code 7, and the intent it starts is replayed into PhotoPreviewComposeActivity.
 * Three 8×8 PNGs in the files folder serve as the photos, and the second one is shown first. The
 * tests read the path list the screen returns under SELECTED_PHOTOS, or the share chooser it
 * starts.
 */
package com.zalronex.coordinatemap.screens

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import com.zalronex.coordinatemap.PhotoPicker.PhotoPreviewComposeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preview.PhotoViewer
import java.io.File

/** The photo preview as the photo viewer builder opens it: pages, share, delete with undo. */
@RunWith(RobolectricTestRunner::class)
class PhotoPreviewTest {

    /**
     * Built when the test instance is created, so p1..p3 are freshly written before each test body
     * runs.
     */
    private val paths = (1..3).map { i ->
        val f = File(RuntimeEnvironment.getApplication().filesDir, "p$i.png")
        f.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        f.absolutePath
    }

    private fun open(): PhotoPreviewComposeActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // setCurrentItem(1) is zero-based, so the counter starts at 2/3.
        PhotoViewer.builder().setPhotos(ArrayList(paths)).setCurrentItem(1).setShowDeleteButton(true).start(host, 7)
        // nextStartedActivityForResult captures the intent without launching anything, so the
        // preview is built from it by hand.
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(PhotoPreviewComposeActivity::class.java, intent).setup().get()
    }

    private fun returned(activity: Activity): List<String> =
        shadowOf(activity).resultIntent.getStringArrayListExtra("SELECTED_PHOTOS")!!

    @Test
    fun deleteRemovesThePhotoFromTheReturnedList() {
        val activity = open()
        val ui = ComposeUi(activity)
        assertTrue(ui.hasText("2/3"))
        // In tree order, the tests use clickable index 0 to close with a result, 1 to share and 2
        // to start a delete.
        ui.clickNth(2)
        ui.click("删除")
        assertTrue(ui.hasText("已删除"))
        // After photo 2 of 3 is deleted, the next one moves into its place, so the counter reads
        // 2/2.
        assertTrue(ui.hasText("2/2"))
        ui.clickNth(0)
        // The returned list drops paths[1], the photo that was showing.
        assertEquals(listOf(paths[0], paths[2]), returned(activity))
    }

    @Test
    fun undoPutsThePhotoBack() {
        val activity = open()
        val ui = ComposeUi(activity)
        ui.clickNth(2)
        ui.click("删除")
        // Undo is expected to put the photo back in its old place, so the full list returns in the
        // original order.
        ui.click("撤销")
        ui.clickNth(0)
        assertEquals(paths, returned(activity))
    }

    @Test
    fun shareSendsTheFileThroughTheFileProvider() {
        val activity = open()
        ComposeUi(activity).clickNth(1)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        // A content uri under the app's file provider authority means the raw file path is not
        // handed to the receiving app.
        assertEquals("content", uri.scheme)
        assertEquals("com.zalronex.coordinatemap.fileprovider", uri.authority)
    }

    @Test
    fun shareOfAFileUriGoesThroughTheFileProvider() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PhotoViewer.builder().setPhotos(arrayListOf("file://" + paths[0])).setCurrentItem(0).setShowDeleteButton(true).start(host, 7)
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        val activity = Robolectric.buildActivity(PhotoPreviewComposeActivity::class.java, intent).setup().get()
        ComposeUi(activity).clickNth(1)
        @Suppress("DEPRECATION")
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.zalronex.coordinatemap.fileprovider", uri.authority)
    }
}
