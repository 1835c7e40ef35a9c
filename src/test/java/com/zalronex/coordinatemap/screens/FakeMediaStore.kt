/*
 * Serves as the media provider in export tests. insert creates a file in the cache folder,
 * registers an output stream for the returned uri, and records the file in the shared files list,
 * which tests clear before use and read afterwards. Queries return null, and update and delete
 * change nothing.
 */
package com.zalronex.coordinatemap.screens

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import java.io.File

/** Test-only MediaStore: each inserted image gets a file in the cache folder, which its output stream writes. */
class FakeMediaStore : ContentProvider() {
    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Without a display name every insert uses "image", so such inserts all write to the same
        // file.
        val name = values?.getAsString("_display_name") ?: "image"
        val f = file(name)
        files += f
        // The uri ends in the file's 1-based position in files, so the first insert gives .../1.
        val item = Uri.withAppendedPath(uri, (files.size).toString())
        org.robolectric.Shadows.shadowOf(context!!.contentResolver).registerOutputStreamSupplier(item) { java.io.FileOutputStream(f) }
        return item
    }

    private fun file(name: String) = File(context!!.cacheDir, name)

    override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
    override fun getType(uri: Uri): String = "image/png"
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

    companion object {
        /**
         * Shared by every test in the process, so a test must clear it before relying on single().
         */
        val files = mutableListOf<File>()
    }
}
