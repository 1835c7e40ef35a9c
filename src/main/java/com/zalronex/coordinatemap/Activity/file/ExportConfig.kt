/*
 * Holds export settings: target path, coordinate system, picture and share flags, optional
 * directory URI.
 */
package com.zalronex.coordinatemap.Activity.file

import android.net.Uri

internal data class ExportConfig(
    val filePath: String,
    val coordinateType: CoordinateSystem,
    val exportPictures: Boolean,
    val shareAfterExport: Boolean,
    val exportDirectoryUri: Uri?,
)
