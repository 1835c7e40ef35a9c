package app.astro2

/**
 * Value type for altitude and azimuth at one minute of the day.
 */
data class SkyPositionSample(val minutesOfDay: Int, val altitudeDegrees: Double, val azimuthDegrees: Double)
