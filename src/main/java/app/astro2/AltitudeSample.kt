package app.astro2

/**
 * Value type for one altitude reading at a minute of the day.
 */
data class AltitudeSample(val minutesOfDay: Int, val altitudeDegrees: Double)
