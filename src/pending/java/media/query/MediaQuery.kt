/*
 * Queries the shared MediaStore files collection and turns its rows into MediaInfo records, and
 * can also insert an image entry, delete an entry by URI and measure a content URI's length.
 * queryByType and getMediaById each build a selection string and go through queryMediaWith, which
 * returns rows newest-modified first and keeps only rows that point at an existing regular file.
 * Each public function runs inside withContext on the context returned by z0_2.a(). Most failures
 * are printed and turned into null or a shorter list. No state is kept between calls.
 */
package media.query

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import eg.z0_2
import java.io.File
import kotlinx.coroutines.withContext
import mediatype.MediaType

object MediaQuery {
    data class MediaInfo(
        val uri: Uri,
        val mediaId: Long,
        val bucketId: String,
        val bucketName: String,
        val path: String,
        val name: String,
        val mimeType: String,
        val size: Long
    )

    /**
     * Returns null only when the resolver gives no cursor; when no rows match, the result is an
     * empty list.
     */
    suspend fun queryByType(context: Context, type: MediaType): List<MediaInfo>? = withContext(z0_2.a()) {
        val selection = selectionFor(type)
        queryMediaWith(context, selection, null)
    }

    private suspend fun queryMediaWith(context: Context, selection: String?, selectionArgs: Array<out String>?): List<MediaInfo>? = withContext(z0_2.a()) {
        val projection = arrayOf(
            "_id",
            "_data",
            "_size",
            "_display_name",
            "mime_type",
            "bucket_id",
            "bucket_display_name"
        )
        val collection = MediaStore.Files.getContentUri("external")
        val sortOrder = "date_modified DESC"
        val items = mutableListOf<MediaInfo>()
        try {
            // A null cursor ends the query with null instead of an empty list, so callers can tell
            // the two apart.
            val cursor = context.contentResolver.query(collection, projection, selection, selectionArgs, sortOrder) ?: return@withContext null
            cursor.use { c ->
                while (c.moveToNext()) {
                    // A row that fails to read is skipped; the remaining rows are still collected.
                    try {
                        // Long.MAX_VALUE marks an unreadable id, and the check below drops such
                        // rows.
                        val id = c.readLong("_id", Long.MAX_VALUE)
                        val path = c.readString("_data", "")
                        if (id != Long.MAX_VALUE) {
                            if (!path.isBlank()) {
                                val file = File(path)
                                // Rows still indexed whose file is no longer on disk, or whose
                                // path is a directory, are left out.
                                if (file.isFile && file.exists()) {
                                    val uri = ContentUris.withAppendedId(collection, id)
                                    val bucketId = c.readString("bucket_id", "")
                                    val bucketName = c.readString("bucket_display_name", "")
                                    val name = c.readString("_display_name", "")
                                    val mimeType = c.readString("mime_type", "")
                                    var size = c.readLong("_size", 0L)
                                    // Fall back to the descriptor length when the size column is missing or zero.
                                    if (size <= 0L) size = getFileSize(context, uri) ?: 0L
                                    items.add(MediaInfo(uri, id, bucketId, bucketName, path, name, mimeType, size))
                                }
                            }
                        }
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        // If the query itself throws, the rows collected before the failure are still returned.
        items
    }

    suspend fun insertImage(context: Context, name: String, mimeType: String): Uri? = withContext(z0_2.a()) {
        try {
            val values = ContentValues().apply {
                put("_display_name", name)
                put("mime_type", mimeType)
            }
            // From API 29 the collection is requested by volume name; older versions use the fixed
            // external URI.
            val collection = if (Build.VERSION.SDK_INT >= 29) {
                MediaStore.Images.Media.getContentUri("external")
            } else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            // This creates only the index entry and returns its URI, or null if the insert fails;
            // the file content must be written through that URI separately.
            context.contentResolver.insert(collection, values)
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }

    suspend fun deleteMedia(context: Context, uri: Uri) {
        withContext(z0_2.a()) {
            try {
                context.contentResolver.delete(uri, null, null)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    suspend fun getFileSize(context: Context, uri: Uri): Long? = withContext(z0_2.a()) {
        try {
            context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { afd ->
                val size = afd.length
                // A length of -1 means the provider could not report a length, so it becomes null.
                if (size != -1L) size else null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    suspend fun getMediaById(context: Context, uri: Uri): MediaInfo? = withContext(z0_2.a()) {
        val id = ContentUris.parseId(uri)
        // The id is placed directly in the selection text. A match counts only when exactly one
        // row comes back; zero rows, several rows or a null query all give null.
        val result = queryMediaWith(context, "_id = $id", null)
        if (result != null && result.size == 1) result[0] else null
    }

    private fun selectionFor(type: MediaType): String {
        // The numbers 1 and 3 are MediaStore's image and video media_type codes; each mime check
        // narrows the rows further.
        val imagesSpec = "media_type = 1 and mime_type like 'image/%'"
        val videosSpec = "media_type = 3 and mime_type like 'video/%'"
        // For MimeTypes, each entry is quoted and joined, so image/png and video/mp4 become
        // mime_type in ('image/png','video/mp4').
        return when (type) {
            is MediaType.MimeTypes -> "mime_type in (${type.mimeTypes.joinToString(",") { "'$it'" }})"
            is MediaType.Both -> "$imagesSpec or $videosSpec"
            is MediaType.Images -> imagesSpec
            MediaType.Videos -> videosSpec
        }
    }

    /**
     * A missing column makes getColumnIndexOrThrow throw IllegalArgumentException, which yields
     * the default. Other exceptions reach the per-row catch in queryMediaWith.
     */
    private fun Cursor.readLong(column: String, default: Long) = try {
        getLong(getColumnIndexOrThrow(column))
    } catch (e: IllegalArgumentException) {
        e.printStackTrace()
        default
    }

    private fun Cursor.readString(column: String, default: String) = try {
        // A null cell also falls back to the default, so callers never get a null string.
        getString(getColumnIndexOrThrow(column)) ?: default
    } catch (e: IllegalArgumentException) {
        e.printStackTrace()
        default
    }
}
