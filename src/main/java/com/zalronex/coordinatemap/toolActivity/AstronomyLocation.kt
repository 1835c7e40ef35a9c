/*
 * Holds a WGS84 position for the astronomy screen; accuracyMeters may be null.
 */
package com.zalronex.coordinatemap.toolActivity

internal data class AstronomyLocation(
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Float?
)
