/*
 * Builds one day's sun and moon summary for a place and time zone by calling SunMoonCalc with a
 * coordinate code made from the clamped latitude and longitude. computeDay gathers rise, set and
 * noon times and the current positions, then fills the altitude curves and sky paths through four
 * private samplers. The samplers share one pattern: a 15-minute grid measured from the zone's
 * start of day. The phase helpers turn a MoonPhase into a label and an emoji. Any exception during
 * assembly makes the whole result null.
 */
package app.astro2

import app.astro.MoonPhase
import astrocalc.EventMode
import astrocalc.SunMoonCalc
import geo.CoordCodec
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime

object SkyEvents {
    fun computeDay(
        date: LocalDate,
        latitude: Double,
        longitude: Double,
        zoneId: ZoneId = ZoneId.systemDefault(),
        now: ZonedDateTime = ZonedDateTime.now(zoneId)
    ): AstronomyDayInfo? {
        // runCatching turns any failure in encoding, SunMoonCalc or construction into a null
        // result, so callers must handle a missing day.
        return runCatching {
            // Only the encoded code uses the clamped values; the returned info keeps the caller's
            // raw latitude and longitude.
            val code = CoordCodec.encode(
                latitude.coerceIn(-89.8, 89.8),
                longitude.coerceIn(-180.0, 180.0)
            )
            val dayStart = date.atStartOfDay(zoneId)
            // Current positions use now only when now's local date equals the requested date; any
            // other date uses local noon of that date.
            val selectedBase = now.takeIf { it.toLocalDate() == date } ?: date.atTime(12, 0).atZone(zoneId)
            val sunTimes = SunMoonCalc.sunRiseSet(dayStart, code, EventMode.Actual, true)
            val moonTimes = SunMoonCalc.moonRiseSet(dayStart, code, true, true)
            // Moon phase data is always taken at local noon, not at selectedBase, so phase stays
            // fixed for the day.
            val moonData = SunMoonCalc.moonData(date.atTime(12, 0).atZone(zoneId))
            // The phase angle becomes a fraction of the cycle times the synodic month, e.g. 180
            // gives 0.5 × 29.53 ≈ 14.77 days.
            val phaseAgeDays = moonData.phaseAngle / 360.0f * 29.530588853
            val illumination = moonData.illumination.coerceIn(0.0, 1.0)
            // Sunrise, sunset, moonrise and moonset stay null when SunMoonCalc reports no event;
            // solarNoon falls back to 12:00. The inner runCatching on dayLength keeps its failure
            // from discarding the whole day, falling back to the rise-to-set difference.
            AstronomyDayInfo(
                date = date,
                latitude = latitude,
                longitude = longitude,
                zoneId = zoneId,
                sunrise = sunTimes.risetime?.withZoneSameInstant(zoneId)?.toLocalTime(),
                sunset = sunTimes.settime?.withZoneSameInstant(zoneId)?.toLocalTime(),
                solarNoon = sunTimes.noontime?.withZoneSameInstant(zoneId)?.toLocalTime() ?: LocalTime.NOON,
                dayLength = runCatching { SunMoonCalc.dayLength(dayStart, code, EventMode.Actual, true) }.getOrNull()
                    ?: durationBetween(sunTimes.risetime, sunTimes.settime),
                currentSun = CelestialPosition(
                    altitudeDegrees = SunMoonCalc.sunAltitude(selectedBase, code, true),
                    azimuthDegrees = SunMoonCalc.sunAzimuth(selectedBase, code),
                    isAboveHorizon = SunMoonCalc.sunAboveHorizon(selectedBase, code, true)
                ),
                moonPhase = MoonPhaseInfo(
                    ageDays = phaseAgeDays,
                    illumination = illumination,
                    name = phaseNameChinese(moonData.phase),
                    emoji = phaseEmoji(moonData.phase)
                ),
                currentMoon = CelestialPosition(
                    altitudeDegrees = SunMoonCalc.moonAltitude(selectedBase, code, true, true),
                    azimuthDegrees = SunMoonCalc.moonAzimuth(selectedBase, code, true).toDouble(),
                    isAboveHorizon = SunMoonCalc.moonAboveHorizon(selectedBase, code, true, true)
                ),
                moonrise = moonTimes.risetime?.withZoneSameInstant(zoneId)?.toLocalTime(),
                moonset = moonTimes.settime?.withZoneSameInstant(zoneId)?.toLocalTime(),
                sunCurve = sunCurve(date, zoneId, code),
                moonCurve = moonCurve(date, zoneId, code),
                sunSkyPath = sunSkyPath(date, zoneId, code),
                moonSkyPath = moonSkyPath(date, zoneId, code)
            )
        }.getOrNull()
    }

    /**
     * Returns null when either time is missing or when set comes before rise, e.g. rise 20:00 and
     * set 06:00 that day.
     */
    private fun durationBetween(riseTime: ZonedDateTime?, setTime: ZonedDateTime?): Duration? {
        if (riseTime == null || setTime == null) return null
        val duration = Duration.between(riseTime, setTime)
        return duration.takeIf { !it.isNegative }
    }

    /**
     * Samples sun altitude every 15 minutes from 0 through 1440 inclusive, giving 97 points. Each
     * time is start of day plus elapsed minutes. So on a day with a clock shift, the last sample
     * falls an hour off local midnight.
     */
    private fun sunCurve(date: LocalDate, zoneId: ZoneId, code: Long): List<AltitudeSample> {
        val samples = mutableListOf<AltitudeSample>()
        var minute = 0
        while (minute <= 24 * 60) {
            val t = date.atStartOfDay(zoneId).plusMinutes(minute.toLong())
            samples += AltitudeSample(
                minutesOfDay = minute.coerceAtMost(24 * 60),
                altitudeDegrees = SunMoonCalc.sunAltitude(t, code, true)
            )
            minute += 15
        }
        return samples
    }

    /**
     * Same 97-point, 15-minute grid as sunCurve but with moon altitude, so the two curves line up
     * sample for sample.
     */
    private fun moonCurve(date: LocalDate, zoneId: ZoneId, code: Long): List<AltitudeSample> {
        val samples = mutableListOf<AltitudeSample>()
        var minute = 0
        while (minute <= 24 * 60) {
            val t = date.atStartOfDay(zoneId).plusMinutes(minute.toLong())
            samples += AltitudeSample(
                minutesOfDay = minute.coerceAtMost(24 * 60),
                altitudeDegrees = SunMoonCalc.moonAltitude(t, code, true, true)
            )
            minute += 15
        }
        return samples
    }

    /**
     * Pairs altitude and azimuth per 15-minute step on the same grid as the curves; only these two
     * values reach the sample.
     */
    private fun sunSkyPath(date: LocalDate, zoneId: ZoneId, code: Long): List<SkyPositionSample> {
        val samples = mutableListOf<SkyPositionSample>()
        var minute = 0
        while (minute <= 24 * 60) {
            val t = date.atStartOfDay(zoneId).plusMinutes(minute.toLong())
            val position = CelestialPosition(
                altitudeDegrees = SunMoonCalc.sunAltitude(t, code, true),
                azimuthDegrees = SunMoonCalc.sunAzimuth(t, code),
                isAboveHorizon = SunMoonCalc.sunAboveHorizon(t, code, true)
            )
            samples += SkyPositionSample(
                minutesOfDay = minute.coerceAtMost(24 * 60),
                altitudeDegrees = position.altitudeDegrees,
                azimuthDegrees = position.azimuthDegrees
            )
            minute += 15
        }
        return samples
    }

    private fun moonSkyPath(date: LocalDate, zoneId: ZoneId, code: Long): List<SkyPositionSample> {
        val samples = mutableListOf<SkyPositionSample>()
        var minute = 0
        while (minute <= 24 * 60) {
            val t = date.atStartOfDay(zoneId).plusMinutes(minute.toLong())
            val position = CelestialPosition(
                altitudeDegrees = SunMoonCalc.moonAltitude(t, code, true, true),
                azimuthDegrees = SunMoonCalc.moonAzimuth(t, code, true).toDouble(),
                isAboveHorizon = SunMoonCalc.moonAboveHorizon(t, code, true, true)
            )
            samples += SkyPositionSample(
                minutesOfDay = minute.coerceAtMost(24 * 60),
                altitudeDegrees = position.altitudeDegrees,
                azimuthDegrees = position.azimuthDegrees
            )
            minute += 15
        }
        return samples
    }

    /**
     * The when has no else branch, so adding a MoonPhase constant fails compilation until a label
     * is given here.
     */
    private fun phaseNameChinese(phase: MoonPhase): String = when (phase) {
        MoonPhase.New -> "新月"
        MoonPhase.WaxingCrescent -> "娥眉月"
        MoonPhase.FirstQuarter -> "上弦月"
        MoonPhase.WaxingGibbous -> "盈凸月"
        MoonPhase.Full -> "满月"
        MoonPhase.WaningGibbous -> "亏凸月"
        MoonPhase.ThirdQuarter -> "下弦月"
        MoonPhase.WaningCrescent -> "残月"
    }

    /**
     * Like phaseNameChinese, this is exhaustive over MoonPhase, so both must be extended together.
     */
    private fun phaseEmoji(phase: MoonPhase): String = when (phase) {
        MoonPhase.New -> "🌑"
        MoonPhase.WaxingCrescent -> "🌒"
        MoonPhase.FirstQuarter -> "🌓"
        MoonPhase.WaxingGibbous -> "🌔"
        MoonPhase.Full -> "🌕"
        MoonPhase.WaningGibbous -> "🌖"
        MoonPhase.ThirdQuarter -> "🌗"
        MoonPhase.WaningCrescent -> "🌘"
    }
}
