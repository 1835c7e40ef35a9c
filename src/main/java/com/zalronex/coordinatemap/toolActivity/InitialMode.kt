/*
 * fromName matches constant names exactly, case included, so "distance" gives LatLng rather than
 * Distance.
 */
package com.zalronex.coordinatemap.toolActivity

/** The tool calculation screen's three modes. */
enum class InitialMode {
    LatLng,
    Coordinate,
    Distance;

    companion object {
        /** A null or unknown name gives LatLng. */
        fun fromName(name: String?): InitialMode = entries.firstOrNull { it.name == name } ?: LatLng
    }
}
