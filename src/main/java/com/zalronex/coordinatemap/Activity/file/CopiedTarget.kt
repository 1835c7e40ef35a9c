/*
 * Records a copied file's content URI, display name and MIME type.
 */
package com.zalronex.coordinatemap.Activity.file

import android.net.Uri

internal data class CopiedTarget(
    val uri: Uri,
    val name: String,
    val mimeType: String,
)
