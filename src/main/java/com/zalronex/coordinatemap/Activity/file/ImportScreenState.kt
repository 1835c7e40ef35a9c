/*
 * Holds UI state for the export screen: file name, path and directory, format, coordinate system,
 * option flags, loading text and help-dialog visibility. Defaults are XLS, WGS84, no pictures and
 * sharing on.
 */
package com.zalronex.coordinatemap.Activity.file

import android.net.Uri

internal data class ImportScreenState(
    val screenTitle: String = "数据导出",
    val fileName: String = "",
    val filePath: String = "",
    val exportDirectoryUri: Uri? = null,
    val exportType: ExportFormat = ExportFormat.Xls,
    val coordinateType: CoordinateSystem = CoordinateSystem.Wgs84,
    val exportPictures: Boolean = false,
    val shareAfterExport: Boolean = true,
    val loading: Boolean = false,
    val loadingText: String = "",
    val showHelpDialog: Boolean = false,
)
