package com.zalronex.coordinatemap.filter

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/**
 * A folder the system picker would hand back as a document tree: the DocumentsContract calls
 * DocumentFile makes (list children, create, delete; a created file's output stream) answered over a plain directory.
 */
class FolderDocuments : ContentProvider() {
    override fun onCreate() = true

    private fun file(uri: Uri): File = File(root, DocumentsContract.getDocumentId(uri).removePrefix("root").trimStart('/'))

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val columns = projection ?: arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID)
        val cursor = MatrixCursor(columns)
        val files = if (uri.pathSegments.last() == "children") root.listFiles().orEmpty().toList() else listOf(file(uri))
        files.forEach { f ->
            cursor.addRow(columns.map { c ->
                when (c) {
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID -> "root/" + f.name
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME -> f.name
                    DocumentsContract.Document.COLUMN_MIME_TYPE -> "application/zip"
                    else -> null
                }
            }.toTypedArray())
        }
        return cursor
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val uri = extras!!.getParcelable<Uri>(DocumentsContract.EXTRA_URI)!!
        return Bundle().apply {
            when (method) {
                "android:createDocument" -> {
                    val name = extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME)!!
                    val created = File(root, name).apply { createNewFile() }
                    val doc = DocumentsContract.buildDocumentUriUsingTree(uri, "root/$name")
                    shadowOf(context!!.contentResolver).registerOutputStreamSupplier(doc) { FileOutputStream(created) }
                    putParcelable(DocumentsContract.EXTRA_URI, doc)
                }
                "android:deleteDocument" -> file(uri).delete()
            }
        }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        const val AUTHORITY = "test.folder.documents"
        lateinit var root: File

        /** Registers the provider over [dir] and returns the tree URI the picker would return. */
        fun install(dir: File): Uri {
            root = dir.apply { mkdirs() }
            Robolectric.buildContentProvider(FolderDocuments::class.java)
                .create(ProviderInfo().apply { authority = AUTHORITY })
            return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root")
        }
    }
}
