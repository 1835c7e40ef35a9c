package com.zalronex.coordinatemap.files

import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.provider.DocumentsProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/** The folder the system's "choose a folder" picker hands back: a documents provider over a plain directory. */
class FolderProvider : DocumentsProvider() {
    override fun onCreate() = true

    override fun queryRoots(projection: Array<out String>?): Cursor = MatrixCursor(arrayOf(DocumentsContract.Root.COLUMN_ROOT_ID))

    private fun row(c: MatrixCursor, f: File) {
        c.addRow(arrayOf<Any?>(f.absolutePath, f.name, if (f.isDirectory) Document.MIME_TYPE_DIR else "application/octet-stream",
            Document.FLAG_DIR_SUPPORTS_CREATE or Document.FLAG_SUPPORTS_DELETE, f.length()))
    }

    private fun cursor() = MatrixCursor(arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
        Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE))

    override fun queryDocument(documentId: String, projection: Array<out String>?): Cursor = cursor().also { row(it, File(documentId)) }

    override fun queryChildDocuments(parentDocumentId: String, projection: Array<out String>?, sortOrder: String?): Cursor =
        cursor().also { c -> File(parentDocumentId).listFiles()?.forEach { row(c, it) } }

    override fun isChildDocument(parentDocumentId: String, documentId: String) = documentId.startsWith("$parentDocumentId/")

    /** Robolectric cannot hand out file descriptors without opening java.io, so writes go through a registered stream. */
    override fun createDocument(parentDocumentId: String, mimeType: String, displayName: String): String {
        val file = File(parentDocumentId, displayName).apply { createNewFile() }
        val uri = DocumentsContract.buildDocumentUriUsingTree(tree, file.absolutePath)
        shadowOf(context!!.contentResolver).registerOutputStreamSupplier(uri) { FileOutputStream(file) }
        return file.absolutePath
    }

    override fun deleteDocument(documentId: String) { File(documentId).delete() }

    override fun openDocument(documentId: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(documentId), ParcelFileDescriptor.parseMode(mode))

    companion object {
        private const val AUTHORITY = "test.folders"
        private lateinit var tree: Uri

        /** Registers the provider and returns the tree URI of [dir]. */
        fun treeOf(dir: File): Uri {
            dir.mkdirs()
            val info = ProviderInfo().apply {
                authority = AUTHORITY; exported = true; grantUriPermissions = true
                readPermission = android.Manifest.permission.MANAGE_DOCUMENTS; writePermission = android.Manifest.permission.MANAGE_DOCUMENTS
            }
            Robolectric.buildContentProvider(FolderProvider::class.java).create(info)
            tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, dir.absolutePath)
            return tree
        }
    }
}
