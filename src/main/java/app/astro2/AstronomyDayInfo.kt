/*
 * Bundles one day's computed sun and moon results for a place and zone, as built by
 * calculateDayInfo.
 */
package app.astro2

import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

/**
 * Curves and sky paths are 15-minute samples from local midnight, and missing rise or set times
 * are null.
 */
data class AstronomyDayInfo(
    val date: LocalDate,
    val latitude: Double,
    val longitude: Double,
    val zoneId: ZoneId,
    val sunrise: LocalTime?,
    val sunset: LocalTime?,
    val solarNoon: LocalTime,
    val dayLength: Duration?,
    val currentSun: CelestialPosition,
    val moonPhase: MoonPhaseInfo,
    val currentMoon: CelestialPosition,
    val moonrise: LocalTime?,
    val moonset: LocalTime?,
    val sunCurve: List<AltitudeSample>,
    val moonCurve: List<AltitudeSample>,
    val sunSkyPath: List<SkyPositionSample>,
    val moonSkyPath: List<SkyPositionSample>
)
