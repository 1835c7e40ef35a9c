/*
 * One angle as decimal degrees plus its two formatted text forms.
 */
package app.ruler

data class AngleFormatResult(
    val decimalDegrees: Double,
    val degreeMinute: String,
    val degreeMinuteSecond: String,
)
