/*
 * Serves a plain directory as a documents provider, so a folder picked with the system tree picker
 * can be written to in tests. Document ids are absolute paths throughout: queries turn a path into
 * a cursor row, child queries list the directory, and create, delete and open act on java.io files
 * at that path. treeOf must run first, since it registers the provider under its authority and
 * returns the tree URI that is handed back as the picker's result.
 */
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
import java.io.File

/** The folder the system's "choose a folder" picker hands back: a documents provider over a plain directory. */
class FolderProvider : DocumentsProvider() {
    override fun onCreate() = true

    /**
     * Returns an empty cursor with only the root id column, so no root is listed and access goes
     * through the tree URI.
     */
    override fun queryRoots(projection: Array<out String>?): Cursor = MatrixCursor(arrayOf(DocumentsContract.Root.COLUMN_ROOT_ID))

    private fun row(c: MatrixCursor, f: File) {
        // Values must stay in the order of the columns built by cursor(); every document, folder
        // or not, reports create and delete support.
        c.addRow(arrayOf<Any?>(f.absolutePath, f.name, if (f.isDirectory) Document.MIME_TYPE_DIR else "application/octet-stream",
            Document.FLAG_DIR_SUPPORTS_CREATE or Document.FLAG_SUPPORTS_DELETE, f.length()))
    }

    private fun cursor() = MatrixCursor(arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
        Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE))

    override fun queryDocument(documentId: String, projection: Array<out String>?): Cursor = cursor().also { row(it, File(documentId)) }

    override fun queryChildDocuments(parentDocumentId: String, projection: Array<out String>?, sortOrder: String?): Cursor =
        cursor().also { c -> File(parentDocumentId).listFiles()?.forEach { row(c, it) } }

    /**
     * An id is a child only when it starts with the parent path plus a slash, so /a/bc is not
     * taken as a child of /a/b.
     */
    override fun isChildDocument(parentDocumentId: String, documentId: String) = documentId.startsWith("$parentDocumentId/")

    /** Writes go through the file descriptor [openDocument] hands out, as on a device (the host opens java.io for it). */
    override fun createDocument(parentDocumentId: String, mimeType: String, displayName: String): String =
        File(parentDocumentId, displayName).apply { createNewFile() }.absolutePath

    override fun deleteDocument(documentId: String) { File(documentId).delete() }

    override fun openDocument(documentId: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(documentId), ParcelFileDescriptor.parseMode(mode))

    companion object {
        private const val AUTHORITY = "test.folders"

        /** Registers the provider and returns the tree URI of [dir]. */
        fun treeOf(dir: File): Uri {
            dir.mkdirs()
            val info = ProviderInfo().apply {
                // Read and write both require MANAGE_DOCUMENTS, the permission a documents
                // provider is declared with.
                authority = AUTHORITY; exported = true; grantUriPermissions = true
                readPermission = android.Manifest.permission.MANAGE_DOCUMENTS; writePermission = android.Manifest.permission.MANAGE_DOCUMENTS
            }
            Robolectric.buildContentProvider(FolderProvider::class.java).create(info)
            // The document id is the absolute path, which is what the query methods read back.
            return DocumentsContract.buildTreeDocumentUri(AUTHORITY, dir.absolutePath)
        }
    }
}
