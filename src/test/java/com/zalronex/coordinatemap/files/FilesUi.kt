/*
 * Holds the steps the file tests share: opening FileManagerComposeActivity through a full
 * Robolectric setup, with or without an intent, answering or choosing in the most recent dialog,
 * feeding a picked file back as an activity result, and writing fixture files. Every step that
 * clicks ends by idling the main looper, so the next assertion sees the effects of the click.
 */
package com.zalronex.coordinatemap.files

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Activity.filemanager.FileManagerComposeActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Steps shared by the file tests: open the file manager, answer its dialogs, pick a file. */
object FilesUi {

    fun openFileManager(intent: Intent? = null): FileManagerComposeActivity {
        val controller = if (intent == null) Robolectric.buildActivity(FileManagerComposeActivity::class.java)
        else Robolectric.buildActivity(FileManagerComposeActivity::class.java, intent)
        // setup runs create, start, post-create, resume and visible, so the returned activity has
        // already handled its intent.
        return controller.setup().get()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The cast fails if the latest dialog is not an androidx AlertDialog.
     */
    fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /** Types into the latest dialog's text field and presses its positive button. */
    fun answer(text: String? = null) {
        val d = dialog()
        // With no text nothing is typed, and the positive button only confirms.
        if (text != null) {
            val edit = findEdit(d.window!!.decorView)
            edit!!.setText(text)
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Chooses a row of the latest list dialog (the file menu). */
    fun choose(item: String) {
        val d = dialog()
        val list = d.listView
        // Rows are matched by the item's toString, and first throws NoSuchElementException when no
        // row carries that text.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == item }
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        idle()
    }

    private fun findEdit(v: android.view.View): EditText? {
        if (v is EditText) return v
        // Searches the view tree depth-first and returns the first EditText it meets.
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) findEdit(v.getChildAt(i))?.let { return it }
        return null
    }

    /** Chooses "选择文件" after "导入" and answers the system picker with [file]. */
    fun pick(activity: Activity, file: File) {
        choose("选择文件")
        val shadow = shadowOf(activity)
        // The picker request is the next activity started for result after the choose step; its
        // intent is echoed back so the activity can match the result to its request.
        val request = shadow.nextStartedActivityForResult
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    fun tempFile(name: String, content: ByteArray): File {
        // All fixtures share one folder under the cache dir, so files with the same base name sit
        // side by side and writing a name again replaces its contents.
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "fixtures").apply { mkdirs() }
        return File(dir, name).apply { writeBytes(content) }
    }

    fun file(title: String) = data.findRoomFileByName(title)
}
