/*
 * Computes sun and moon positions, sunrise, sunset, solar noon, moonrise, moonset and moon phase
 * for one date and place, using closed-form approximations and no shared mutable state.
 * calculateDayInfo is the main entry point. It clamps the coordinates, picks a single instant for
 * the current positions, derives the sun events analytically, and samples both bodies every 15
 * minutes across the local day. Moonrise and moonset are not solved directly; they are read off
 * the sampled altitude curve by linear interpolation. The format helpers turn results into display
 * strings and show "--" for missing values.
 */
package app.astro2

import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.Year
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * Simplified astronomy calculator for sun and moon positions, rise/set times
 * and the moon phase of a given date, location and timezone.
 */
object AstronomyCalculator {
    /**
     * The phase index is taken modulo this count, so it must equal the size of the label list in
     * calculateMoonPhase.
     */
    private const val PHASE_COUNT = 8
    /**
     * This is the reference instant treated as moon age zero; every phase age is measured in days
     * from it.
     */
    private val NEW_MOON_EPOCH: ZonedDateTime = ZonedDateTime.of(
        2000, 1, 6, 18, 14, 0, 0, ZoneId.of("UTC")
    )

    fun calculateDayInfo(
        date: LocalDate,
        latitude: Double,
        longitude: Double,
        zoneId: ZoneId = ZoneId.systemDefault(),
        now: ZonedDateTime = ZonedDateTime.now(zoneId)
    ): AstronomyDayInfo {
        // Stopping just short of the poles keeps tan(latitude) finite and the cos(latitude)
        // divisor in calculateSunEvents nonzero.
        val lat = latitude.coerceIn(-89.8, 89.8)
        val lon = longitude.coerceIn(-180.0, 180.0)
        // The real clock is used only when it falls on the requested date. Any other date uses
        // local noon, so past or future days still get a midday position and phase.
        val effectiveNow = if (now.toLocalDate() == date) now else date.atTime(12, 0).atZone(zoneId)

        val sunEvents = calculateSunEvents(date, lat, lon, zoneId)
        val sunPosition = calculateSunPosition(effectiveNow, lat, lon)
        val moonPhase = calculateMoonPhase(effectiveNow)
        val moonPosition = calculateMoonPosition(effectiveNow, lat, lon)
        // Each curve holds 97 samples (minutes 0 to 1440 in steps of 15). The last sample is the
        // next midnight, and it is stored as minute 0.
        val sunCurve = sampleAltitudeCurve(date, zoneId, 15) { sampleTime -> sunAltitude(lat, lon, sampleTime) }
        val moonCurve = sampleAltitudeCurve(date, zoneId, 15) { sampleTime -> moonAltitude(lat, lon, sampleTime) }
        val sunSkyPath = samplePositionCurve(date, zoneId, 15) { sampleTime -> sunPosition(lat, lon, sampleTime) }
        val moonSkyPath = samplePositionCurve(date, zoneId, 15) { sampleTime -> moonPosition(lat, lon, sampleTime) }
        // This uses the same -0.3 degree threshold as isAboveHorizon in calculateMoonPosition, so
        // rise and set times agree with that flag.
        val moonHorizonEvents = findHorizonCrossings(moonCurve, -0.3)

        // Day length is null when either sun event is missing. It is also null when sunset's clock
        // time precedes sunrise's, which happens when the wrapped times straddle midnight.
        return AstronomyDayInfo(
            date = date,
            latitude = lat,
            longitude = lon,
            zoneId = zoneId,
            sunrise = sunEvents.sunrise,
            sunset = sunEvents.sunset,
            solarNoon = sunEvents.solarNoon,
            dayLength = sunEvents.sunrise?.let { rise ->
                sunEvents.sunset?.let { set ->
                    Duration.between(rise, set).takeIf { !it.isNegative }
                }
            },
            currentSun = sunPosition,
            moonPhase = moonPhase,
            currentMoon = moonPosition,
            moonrise = moonHorizonEvents.first,
            moonset = moonHorizonEvents.second,
            sunCurve = sunCurve,
            moonCurve = moonCurve,
            sunSkyPath = sunSkyPath,
            moonSkyPath = moonSkyPath
        )
    }

    fun calculateMoonPhase(now: ZonedDateTime): MoonPhaseInfo {
        val synodicMonth = 29.530588853
        // Fractional days since the epoch, at millisecond precision. The value is negative for
        // instants before the epoch, and positiveMod folds it into one cycle.
        val elapsedDays = Duration.between(NEW_MOON_EPOCH.toInstant(), now.withZoneSameInstant(ZoneId.of("UTC")).toInstant())
            .toMillis() / 86_400_000.0
        // The age lies in [0, synodicMonth), so phaseAngle makes one full turn per lunation.
        val age = positiveMod(elapsedDays, synodicMonth)
        val phaseAngle = 2.0 * PI * age / synodicMonth
        // Illumination is zero at age zero (cos 0 = 1) and one at mid-cycle, where the cosine is
        // -1.
        val illumination = ((1.0 - cos(phaseAngle)) / 2.0).coerceIn(0.0, 1.0)
        // This rounds to the nearest eighth of the cycle, and the modulo folds late ages back to
        // label 0. Example: age 14.77 gives 14.77/29.53*8 ≈ 4.0, so index 4. Age 29.0 gives ≈
        // 7.86, which rounds to 8 and wraps to 0.
        val index = ((age / synodicMonth) * PHASE_COUNT).roundToInt() % PHASE_COUNT
        // The order must follow the cycle from age zero, because the index is the position within
        // the lunation.
        val labels = listOf(
            "新月" to "🌑",
            "娥眉月" to "🌒",
            "上弦月" to "🌓",
            "盈凸月" to "🌔",
            "满月" to "🌕",
            "亏凸月" to "🌖",
            "下弦月" to "🌗",
            "残月" to "🌘"
        )
        return MoonPhaseInfo(
            ageDays = age,
            illumination = illumination,
            name = labels[index].first,
            emoji = labels[index].second
        )
    }

    /**
     * Minutes are truncated, not rounded, and a null time renders as the placeholder.
     */
    fun formatTime(time: LocalTime?): String =
        time?.let { "%02d:%02d".format(it.hour, it.minute) } ?: "--"

    /**
     * Negative durations show as zero. For example, 754 minutes renders as 12 hours then 34
     * minutes.
     */
    fun formatDuration(duration: Duration?): String {
        if (duration == null) return "--"
        val totalMinutes = max(duration.toMinutes(), 0L)
        return "${totalMinutes / 60}小时${totalMinutes % 60}分"
    }

    /**
     * The input is a fraction, so 0.456 renders as "46%".
     */
    fun formatPercent(value: Double): String = "%.0f%%".format(value * 100.0)

    fun formatDegrees(value: Double): String = "%.1f°".format(value)

    /**
     * These thin adapters take latitude first, which is the argument order the sampling lambdas
     * use.
     */
    private fun sunAltitude(latitude: Double, longitude: Double, time: ZonedDateTime): Double =
        calculateSunPosition(time, latitude, longitude).altitudeDegrees

    private fun moonAltitude(latitude: Double, longitude: Double, time: ZonedDateTime): Double =
        calculateMoonPosition(time, latitude, longitude).altitudeDegrees

    private fun sunPosition(latitude: Double, longitude: Double, time: ZonedDateTime): CelestialPosition =
        calculateSunPosition(time, latitude, longitude)

    private fun moonPosition(latitude: Double, longitude: Double, time: ZonedDateTime): CelestialPosition =
        calculateMoonPosition(time, latitude, longitude)

    /**
     * Samples run from local midnight to the following midnight inclusive. Minutes count elapsed
     * time from the start of the day, which differs from wall-clock time on a day with an offset
     * change. The final label folds to 0, so callers must treat a drop in minutesOfDay as a wrap.
     */
    private fun sampleAltitudeCurve(
        date: LocalDate,
        zoneId: ZoneId,
        stepMinutes: Int,
        altitude: (ZonedDateTime) -> Double
    ): List<AltitudeSample> {
        val samples = ArrayList<AltitudeSample>()
        var minute = 0
        while (minute <= 1440) {
            val time = date.atStartOfDay(zoneId).plusMinutes(minute.toLong())
            samples.add(AltitudeSample(minute.mod(1440), altitude(time)))
            minute += stepMinutes
        }
        return samples
    }

    /**
     * This uses the same grid as sampleAltitudeCurve but also keeps azimuth. With equal steps the
     * two lists line up index by index.
     */
    private fun samplePositionCurve(
        date: LocalDate,
        zoneId: ZoneId,
        stepMinutes: Int,
        position: (ZonedDateTime) -> CelestialPosition
    ): List<SkyPositionSample> {
        val samples = ArrayList<SkyPositionSample>()
        var minute = 0
        while (minute <= 1440) {
            val time = date.atStartOfDay(zoneId).plusMinutes(minute.toLong())
            val sample = position(time)
            samples.add(
                SkyPositionSample(
                    minutesOfDay = minute.mod(1440),
                    altitudeDegrees = sample.altitudeDegrees,
                    azimuthDegrees = sample.azimuthDegrees
                )
            )
            minute += stepMinutes
        }
        return samples
    }

    /**
     * Scans consecutive samples for a sign change in altitude minus threshold. The first upward
     * crossing becomes the rise and the first downward crossing becomes the set; either is null if
     * no such crossing occurs.
     */
    private fun findHorizonCrossings(
        curve: List<AltitudeSample>,
        threshold: Double
    ): Pair<LocalTime?, LocalTime?> {
        var rise: LocalTime? = null
        var set: LocalTime? = null

        curve.zipWithNext().forEach { (first, second) ->
            val a = first.altitudeDegrees - threshold
            val b = second.altitudeDegrees - threshold
            // A negative product means the threshold lies strictly between the two samples. A
            // first sample exactly on the threshold also counts, and gives ratio 0.
            if ((a == 0.0) || (a * b < 0.0)) {
                val ratio = (0.0 - a) / (b - a)
                // The final sample carries minute 0; lifting it to 1440 keeps the interpolation
                // moving forward across midnight.
                val end = if (second.minutesOfDay < first.minutesOfDay) second.minutesOfDay + 1440 else second.minutesOfDay
                // Example: a = -2 and b = 1 give ratio 2/3, so a 1425→0 pair lands at 1425 +
                // 15·2/3 = minute 1435.
                val minute = first.minutesOfDay + (end - first.minutesOfDay) * ratio
                val time = minuteToLocalTime(minute)
                // The direction of change decides rise versus set, and the null checks keep the
                // earliest of each.
                if (a < b && rise == null) rise = time
                if (a > b && set == null) set = time
            }
        }

        return rise to set
    }

    /**
     * Computes sunrise, sunset and solar noon analytically from the day-of-year angle, without
     * sampling.
     */
    private fun calculateSunEvents(
        date: LocalDate,
        latitude: Double,
        longitude: Double,
        zoneId: ZoneId
    ): SunEvents {
        // Noon is used only to pick the zone offset in force on that day.
        val dateTime = date.atTime(12, 0).atZone(zoneId)
        val dayOfYear = date.dayOfYear
        val year = date.year
        // This is the year angle in radians, zero on the first day of the year.
        val gamma = 2.0 * PI / daysInYear(year) * (dayOfYear - 1)
        val equationOfTime = equationOfTime(gamma)
        val declination = solarDeclination(gamma)
        val latitudeRad = latitude * PI / 180.0
        val zenith = Math.toRadians(90.833)
        // Cosine of the sunrise hour angle. A value outside [-1, 1] means the sun never reaches
        // the chosen zenith that day.
        val cosHourAngle = (
            cos(zenith) / (cos(latitudeRad) * cos(declination)) -
                tan(latitudeRad) * tan(declination)
            )
        // Gives solar noon in local minutes: four minutes per degree of longitude, corrected by
        // the equation of time and the zone offset. Example: longitude 120, offset +480 and
        // equation of time 0 give 720 - 480 + 480 = 720, which is 12:00.
        val timeOffsetMinutes = 720.0 - 4.0 * longitude - equationOfTime +
            dateTime.offset.totalSeconds / 60.0
        val solarNoon = minuteToLocalTime(timeOffsetMinutes)

        // With no crossing, both events are null, but solar noon is still reported.
        if (cosHourAngle < -1.0 || cosHourAngle > 1.0) {
            return SunEvents(null, null, solarNoon)
        }

        // Converts degrees to minutes at four per degree. Example: cosHourAngle 0 gives 90
        // degrees, or 360 minutes, so with noon at 720 sunrise is 06:00 and sunset is 18:00.
        val hourAngle = 4.0 * acos(cosHourAngle) * 180.0 / PI
        return SunEvents(
            sunrise = minuteToLocalTime(timeOffsetMinutes - hourAngle),
            sunset = minuteToLocalTime(timeOffsetMinutes + hourAngle),
            solarNoon = solarNoon
        )
    }

    private fun daysInYear(year: Int): Double = if (Year.isLeap(year.toLong())) 366.0 else 365.0

    /**
     * The result is in minutes, which is how both sun methods add it to four times the longitude.
     */
    private fun equationOfTime(gamma: Double): Double =
        229.18 * (
            0.000075 +
                0.001868 * cos(gamma) -
                0.032077 * sin(gamma) -
                0.014615 * cos(2.0 * gamma) -
                0.040849 * sin(2.0 * gamma)
            )

    /**
     * The result is in radians, because callers pass it straight to sin, cos and tan.
     */
    private fun solarDeclination(gamma: Double): Double =
        0.006918 -
            0.399912 * cos(gamma) +
            0.070257 * sin(gamma) -
            0.006758 * cos(2.0 * gamma) +
            0.000907 * sin(2.0 * gamma) -
            0.002697 * cos(3.0 * gamma) +
            0.00148 * sin(3.0 * gamma)

    /**
     * Uses the same series as calculateSunEvents, with gamma advanced by the hour of day. It then
     * converts true solar time to an hour angle, and the hour angle to altitude and azimuth in
     * degrees.
     */
    fun calculateSunPosition(
        time: ZonedDateTime,
        latitude: Double,
        longitude: Double
    ): CelestialPosition {
        val dayOfYear = time.dayOfYear
        val hour = time.hour + time.minute / 60.0 + time.second / 3600.0
        val gamma = 2.0 * PI / daysInYear(time.year) * (dayOfYear - 1 + (hour - 12.0) / 24.0)
        val equationOfTime = equationOfTime(gamma)
        val declination = solarDeclination(gamma)
        val offsetMinutes = time.offset.totalSeconds / 60.0
        // This is the offset between local clock minutes and true solar minutes.
        val timeCorrection = equationOfTime + 4.0 * longitude - offsetMinutes
        // The double modulo keeps the result in [0, 1440) even when the correction makes the sum
        // negative.
        val trueSolarMinutes = (
            (time.hour * 60.0 + time.minute + time.second / 60.0 + timeCorrection) % 1440.0 + 1440.0
            ) % 1440.0
        // True solar noon (720 minutes) maps to hour angle 0, and minute 0 maps to -180 degrees.
        val hourAngle = (if (trueSolarMinutes < 0.0) trueSolarMinutes / 4.0 + 180.0 else trueSolarMinutes / 4.0 - 180.0)

        val latitudeRad = Math.toRadians(latitude)
        val hourAngleRad = Math.toRadians(hourAngle)
        // The zenith angle comes from the spherical cosine rule, clamped so rounding cannot push
        // acos out of its domain. Altitude is its complement.
        val altitude = 90.0 - acos(
            (
                sin(latitudeRad) * sin(declination) +
                    cos(latitudeRad) * cos(declination) * cos(hourAngleRad)
                ).coerceIn(-1.0, 1.0)
        ) * 180.0 / PI
        // The azimuth is normalized into [0, 360).
        val azimuth = normalizeDegrees(
            180.0 + atan2(
                sin(hourAngleRad),
                cos(hourAngleRad) * sin(latitudeRad) -
                    tan(declination) * cos(latitudeRad)
            ) * 180.0 / PI
        )

        // The sun counts as up for any positive altitude, unlike the moon's -0.3 threshold.
        return CelestialPosition(
            altitudeDegrees = altitude,
            azimuthDegrees = azimuth,
            isAboveHorizon = altitude > 0.0
        )
    }

    /**
     * Moves orbital elements linearly with time, then solves Kepler's equation for the in-orbit
     * position. It rotates through the node, perigee and inclination into ecliptic coordinates,
     * and tilts by the obliquity into equatorial ones. Finally it turns right ascension and
     * declination into altitude and azimuth via sidereal time.
     */
    fun calculateMoonPosition(
        time: ZonedDateTime,
        latitude: Double,
        longitude: Double
    ): CelestialPosition {
        // Every orbital term uses UTC, so the caller's zone affects only which instant is passed.
        val utcTime = time.withZoneSameInstant(ZoneId.of("UTC"))
        val julianDay = julianDay(utcTime)
        val days = julianDay - 2451543.5
        val ascendingNodeDegrees = normalizeDegrees(125.1228 - 0.0529538083 * days)
        val inclination = Math.toRadians(5.1454)
        val argumentPerigeeDegrees =
            normalizeDegrees(318.0634 + 0.1643573223 * days)
        val argumentPerigee = Math.toRadians(argumentPerigeeDegrees)
        val meanAnomaly = Math.toRadians(normalizeDegrees(115.3654 + 13.0649929509 * days))
        val eccentricity = 0.05490
        val eccentricAnomaly = solveKepler(meanAnomaly, eccentricity)
        val xOrbital = 60.2666 * (cos(eccentricAnomaly) - eccentricity)
        val yOrbital = 60.2666 * sqrt(1.0 - eccentricity * eccentricity) * sin(eccentricAnomaly)
        val trueAnomaly = atan2(yOrbital, xOrbital)
        // The distance scales all three coordinates equally, so it cancels out of right ascension
        // and declination.
        val distance = sqrt(xOrbital * xOrbital + yOrbital * yOrbital)

        val ascendingNode = Math.toRadians(ascendingNodeDegrees)
        val argument = trueAnomaly + argumentPerigee
        val xEcliptic = distance * (
            cos(ascendingNode) * cos(argument) -
                sin(ascendingNode) * sin(argument) * cos(inclination)
            )
        val yEcliptic = distance * (
            sin(ascendingNode) * cos(argument) +
                cos(ascendingNode) * sin(argument) * cos(inclination)
            )
        val zEcliptic = distance * (sin(argument) * sin(inclination))
        val obliquity = Math.toRadians(23.4393 - days * 0.0000003563)
        val xEquatorial = xEcliptic
        val yEquatorial = yEcliptic * cos(obliquity) - zEcliptic * sin(obliquity)
        val zEquatorial = yEcliptic * sin(obliquity) + zEcliptic * cos(obliquity)
        val rightAscension = atan2(yEquatorial, xEquatorial)
        val declination = atan2(
            zEquatorial,
            sqrt(xEquatorial * xEquatorial + yEquatorial * yEquatorial)
        )
        val localSiderealTime = localSiderealTime(julianDay, longitude)
        // The hour angle is wrapped into [-π, π] before the altitude and azimuth formulas use it.
        val hourAngle = normalizeRadians(Math.toRadians(localSiderealTime) - rightAscension)
        val latitudeRad = Math.toRadians(latitude)
        val altitudeRad = asin(
            (
                sin(latitudeRad) * sin(declination) +
                    cos(latitudeRad) * cos(declination) * cos(hourAngle)
                ).coerceIn(-1.0, 1.0)
        )
        val azimuth = normalizeDegrees(
            180.0 + atan2(
                sin(hourAngle),
                cos(hourAngle) * sin(latitudeRad) -
                    tan(declination) * cos(latitudeRad)
            ) * 180.0 / PI
        )
        val altitudeDegrees = altitudeRad * 180.0 / PI

        // The -0.3 threshold matches the one used for moonrise and moonset in calculateDayInfo.
        return CelestialPosition(
            altitudeDegrees = altitudeDegrees,
            azimuthDegrees = azimuth,
            isAboveHorizon = altitudeDegrees > -0.3
        )
    }

    /**
     * Runs Newton iteration on E - e·sin E = M, starting from a second-order series estimate. It
     * takes a fixed five steps with no convergence test.
     */
    private fun solveKepler(meanAnomaly: Double, eccentricity: Double): Double {
        var eccentricAnomaly = meanAnomaly + eccentricity * sin(meanAnomaly) * (1.0 + eccentricity * cos(meanAnomaly))
        repeat(5) {
            val delta = (eccentricAnomaly - eccentricity * sin(eccentricAnomaly) - meanAnomaly) /
                (1.0 - eccentricity * cos(eccentricAnomaly))
            eccentricAnomaly -= delta
        }
        return eccentricAnomaly
    }

    /**
     * January and February count as months 13 and 14 of the previous year. The term b applies the
     * Gregorian century correction, so dates are taken as Gregorian.
     */
    private fun julianDay(time: ZonedDateTime): Double {
        var year = time.year.toDouble()
        var month = time.monthValue.toDouble()
        val day = time.dayOfMonth + (time.hour + (time.minute + time.second / 60.0) / 60.0) / 24.0
        if (month <= 2.0) {
            year -= 1.0
            month += 12.0
        }
        val a = floor(year / 100.0)
        val b = 2.0 - a + floor(a / 4.0)
        return floor(365.25 * (year + 4716.0)) + floor(30.6001 * (month + 1.0)) + day + b - 1524.5
    }

    /**
     * Returns sidereal time in degrees, wrapped to [0, 360). Longitude is added, so east counts as
     * positive.
     */
    private fun localSiderealTime(julianDay: Double, longitude: Double): Double {
        val daysSinceJ2000 = julianDay - 2451545.0
        return normalizeDegrees(280.46061837 + 360.98564736629 * daysSinceJ2000 + longitude)
    }

    /**
     * Rounds to whole minutes, then wraps into one day: -30 becomes 23:30 and 1500 becomes 01:00.
     */
    private fun minuteToLocalTime(minutes: Double): LocalTime {
        val minuteOfDay = positiveMod(minutes.roundToInt().toDouble(), 1440.0).toInt()
        return LocalTime.of(minuteOfDay / 60, minuteOfDay % 60)
    }

    private fun normalizeDegrees(value: Double): Double = positiveMod(value, 360.0)

    /**
     * Kotlin's % keeps the dividend's sign, so the code adds the modulus and reduces again. For
     * example, -30 mod 1440 becomes 1410.
     */
    private fun positiveMod(value: Double, modulus: Double): Double =
        ((value % modulus) + modulus) % modulus

    /**
     * Loops until the value is within [-π, π]; the number of iterations grows with the input's
     * magnitude.
     */
    private fun normalizeRadians(radians: Double): Double {
        var value = radians
        while (value < -PI) value += 2.0 * PI
        while (value > PI) value -= 2.0 * PI
        return value
    }

    /**
     * Sunrise and sunset are both present or both null, and solar noon is always set.
     */
    private data class SunEvents(
        val sunrise: LocalTime?,
        val sunset: LocalTime?,
        val solarNoon: LocalTime
    )
}
