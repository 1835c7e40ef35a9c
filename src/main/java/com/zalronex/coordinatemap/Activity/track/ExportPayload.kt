/*
 * Pairs a file name with the byte content that belongs under that name.
 */
package com.zalronex.coordinatemap.Activity.track

internal data class ExportPayload(
    val fileName: String,
    val bytes: ByteArray
)
