/*
 * Saves bitmaps as JPEG files into a fixed folder on shared storage and returns each file's path.
 * PHOTO_DIR is recomputed on every read, and saveBitmap creates the folder when it is missing
 * before naming the file by the current time down to the millisecond.
 */
package app.map.util

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Where the watermark camera keeps its photos, and the JPEG writer. */
object ImageSaver {
    /** DCIM/水印相机 on shared storage. */
    @JvmStatic
    val PHOTO_DIR: String
        get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "水印相机").absolutePath

    /** Writes [bitmap] as IMG_yyyyMMdd_HHmmss_SSS.jpg into PHOTO_DIR and returns its path. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, context: Context): String {
        val dir = File(PHOTO_DIR)
        if (!dir.exists()) dir.mkdirs()
        val name = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(Date()) + ".jpg"
        val file = File(dir, name)
        // Compresses at quality 95 of 100; use closes the stream even if compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file.absolutePath
    }
}
