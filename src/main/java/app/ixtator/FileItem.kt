/*
 * Adapts a stored file row for the list; title, date and icon are read-only views of the
 * constructor values.
 */
package app.ixtator

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** One row of the file manager: a local data file (RoomFile) as the list shows it. */
data class FileItem(
    val id: Long,
    val displayName: String,
    val path: String,
    val createTime: Date?,
    val codStyle: Int,
    val dataStyle: Int,
    val pointStyle: Int
) {
    val title: String get() = displayName
    /**
     * Formats with the device locale on every read; a missing creation time gives an empty string.
     */
    val date: String get() = createTime?.let { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(it) } ?: ""
    val icon: Int get() = pointStyle
}
