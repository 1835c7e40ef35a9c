/*
 * Immutable snapshot of a coordinate edit form, with editingId defaulting to null, protectedPreset
 * to false and every other field kept as raw text.
 */
package com.zalronex.coordinatemap.Activity.tools

data class CoordinateEditState(
    val editingId: Long? = null,
    val title: String = "",
    val midLongitude: String = "",
    val latitude: String = "",
    val longitude: String = "",
    val x: String = "",
    val y: String = "",
    val protectedPreset: Boolean = false,
)
