/*
 * An immutable description of one coordinate system entry, with built-in and protected flags and
 * optional numeric parameters that default to null.
 */
package com.zalronex.coordinatemap.Activity.tools

data class CoordinateSystemItem(
    val id: Long,
    val title: String,
    val subtitle: String,
    val builtIn: Boolean = false,
    val protectedPreset: Boolean = false,
    val midLongitude: Double? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val x: Double? = null,
    val y: Double? = null,
    val diffX: Double? = null,
    val diffY: Double? = null
)
