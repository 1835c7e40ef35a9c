/*
 * An internal immutable holder for a name with non-null latitude, longitude, x and y values.
 */
package com.zalronex.coordinatemap.Activity.tools

internal data class ParsedCoordinateFields(
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val x: Double,
    val y: Double
)
