/*
 * Shows a pager of the photo paths passed in the launching intent, and lets the user delete, undo
 * and share them. It always returns the remaining list as the activity result. The intent's photos
 * list fills selectedPhotos, a Compose snapshot list that PhotoPreviewScreen reads directly, so
 * removeAt and add in the callbacks redraw the screen. Every exit, including back and delete-all,
 * goes through finishWithSelection, which copies that list into the result under SELECTED_PHOTOS.
 */
package com.zalronex.coordinatemap.PhotoPicker

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.mutableStateListOf
import androidx.core.content.FileProvider
import androidx.core.view.WindowCompat
import app.photopicker.PhotoPreviewScreen
import app.photopicker.isNetworkUrl
import com.zalronex.coordinatemap.R
import java.io.File

class PhotoPreviewComposeActivity : AppCompatActivity() {

    private var currentIndex: Int = 0
    /**
     * Snapshot state list shared with the Compose screen; changing it here recomposes the preview
     * without any further call.
     */
    private val selectedPhotos = mutableStateListOf<String>()

    private var showDelete: Boolean = true

    companion object {
        const val MAX_PHOTOS = 8
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)

        selectedPhotos.addAll(intent.getStringArrayListExtra("photos") ?: arrayListOf())

        // With no photos there is nothing to page through and lastIndex would be -1, which
        // coerceIn would reject, so the empty list is returned at once.
        if (selectedPhotos.isEmpty()) {
            finishWithSelection()
            return
        }

        // Clamps the requested start page: with 3 photos a requested 7 becomes 2 and -1 becomes 0.
        currentIndex = intent.getIntExtra("current_item", 0).coerceIn(0, selectedPhotos.lastIndex)
        showDelete = intent.getBooleanExtra("show_delete", true)

        setContent {
            MaterialTheme {
                // onUndo caps the reinsert position at the current size, so restoring at index 5
                // into a 2-item list appends at 2 instead of throwing.
                PhotoPreviewScreen(
                    photoPaths = selectedPhotos,
                    initialIndex = currentIndex,
                    showDelete = showDelete,
                    onBack = { finishWithSelection() },
                    onShare = { path -> shareContent(path) },
                    onDeleteAll = { finishWithSelection() },
                    onDelete = { index -> selectedPhotos.removeAt(index) },
                    onUndo = { index, path -> selectedPhotos.add(index.coerceAtMost(selectedPhotos.size), path) }
                )
            }
        }
    }

    private fun finishWithSelection() {
        val result = Intent().apply {
            // The ArrayList copy turns the state list into the type the extra requires and
            // detaches it from the screen.
            putStringArrayListExtra("SELECTED_PHOTOS", ArrayList(selectedPhotos))
        }
        setResult(RESULT_OK, result)
        finish()
    }

    private fun shareContent(path: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        if (isNetworkUrl(path)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, path)
            shareIntent.type = "text/plain"
        } else {
            val uri = if (path.startsWith("content://")) {
                Uri.parse(path)
            } else {
                FileProvider.getUriForFile(
                    this,
                    "$packageName.fileprovider",
                    File(if (path.startsWith("file://")) Uri.parse(path).path ?: path else path)
                )
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.type = "*/*"
        }
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)))
    }
}
