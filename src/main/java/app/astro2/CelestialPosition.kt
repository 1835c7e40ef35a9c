package app.astro2

/**
 * Value type holding altitude, azimuth and a horizon flag. The flag is stored separately rather
 * than derived from altitude, so it takes part in equality on its own.
 */
data class CelestialPosition(val altitudeDegrees: Double, val azimuthDegrees: Double, val isAboveHorizon: Boolean)
