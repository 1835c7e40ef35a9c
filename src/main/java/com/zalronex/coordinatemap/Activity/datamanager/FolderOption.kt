/*
 * Pairs a folder's raw identifier with the title shown for it.
 */
package com.zalronex.coordinatemap.Activity.datamanager

internal data class FolderOption(
    val rawId: String,
    val title: String,
)
