/*
 * Describes a finished export: optional share path, URI, name and MIME type, plus a display path.
 */
package com.zalronex.coordinatemap.Activity.file

import android.net.Uri

internal data class ExportResult(
    val sharePath: String? = null,
    val shareUri: Uri? = null,
    val shareName: String? = null,
    val shareMimeType: String? = null,
    val displayPath: String,
)
