/*
 * Sections of the coordinate tool; fromName maps null or unmatched names to Format.
 */
package com.zalronex.coordinatemap.toolActivity

enum class LatLngSection {
    Format,
    CoordinateSystem,
    GaussProjection;

    companion object {
        fun fromName(name: String?): LatLngSection {
            return entries.firstOrNull { it.name == name } ?: Format
        }
    }
}
