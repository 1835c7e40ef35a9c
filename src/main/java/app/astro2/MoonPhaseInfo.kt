/*
 * Holds the moon's age in days, lit fraction, phase label and emoji.
 */
package app.astro2

data class MoonPhaseInfo(
    val ageDays: Double,
    val illumination: Double,
    val name: String,
    val emoji: String
)
