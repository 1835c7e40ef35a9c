/*
 * Shows the local file screen in Compose and lists the entries directly under the app's base
 * directory as title, path and icon maps. On creation the activity registers itself with the
 * shared data holder, and it reports each pause and resume to the activity tracker.
 */
package com.zalronex.coordinatemap.Activity.file

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.R
import androidx.compose.material3.MaterialTheme
import tracking.ActivityTracker
import java.io.File

class LocalFileComposeActivity : ComponentActivity() {
    companion object {
        /**
         * Builds one map per child in listFiles order, with keys title, path and img; img is the
         * folder icon for directories and the document icon otherwise.
         */
        fun listLocalFiles(): List<Map<String, Any?>> {
            val result = mutableListOf<Map<String, Any?>>()
            // listFiles returns null when the path is missing, not a directory or unreadable, so
            // the list is then empty.
            File(data.BASE_PATH).listFiles()?.forEach { file ->
                val entry = LinkedHashMap<String, Any?>()
                entry["title"] = file.name
                entry["path"] = file.absolutePath
                entry["img"] = if (file.isDirectory) R.mipmap.ex_folder else R.mipmap.ex_doc
                result.add(entry)
            }
            return result
        }
    }

    private fun reloadPage() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When data.get() returns null, the activity is not registered.
        data.get()?.addActivity(this)
        setContent {
            MaterialTheme {
                LocalFileScreen(
                    onClose = { finish() },
                    onDialogConfirmed = { reloadPage() },
                )
            }
        }
    }

    override fun onPause() {
        super.onPause()
        ActivityTracker.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        ActivityTracker.onResume(this)
    }
}
