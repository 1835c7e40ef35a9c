/*
 * Converts, parses and formats coordinates. Datum conversion uses WGS84 as the pivot system
 * through the geo library's CoordTransform, while GaussKruger supplies the projected zone math and
 * GeoDistance the great-circle range. The offset, distance and bearing helpers work on plain
 * planar differences in whatever units they are given, not on the sphere. Decimal text output is
 * trimmed by formatFixed. parseCoordinate turns loosely written text into signed decimal degrees
 * that the other functions accept.
 */
package app.ruler

import geo.CoordTransform
import geo.GaussKruger
import geo.GeoDistance
import java.util.Locale
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.round
import kotlin.math.sin

object CoordinateConverter {

    fun toAngleFormat(decimalDegrees: Double): AngleFormatResult =
        AngleFormatResult(
            decimalDegrees = decimalDegrees,
            degreeMinute = formatDegreeMinute(decimalDegrees),
            degreeMinuteSecond = formatDegreeMinuteSecond(decimalDegrees),
        )

    /**
     * Only the haversine distance between the two points is stored; the point coordinates
     * themselves are not kept in the result.
     */
    fun toBounds(
        startLatitude: Double,
        startLongitude: Double,
        endLatitude: Double,
        endLongitude: Double,
    ): Bounds = Bounds(
        range = GeoDistance.haversineDistance(startLatitude, startLongitude, endLatitude, endLongitude),
    )

    fun convertToAllSystems(
        latitude: Double,
        longitude: Double,
        source: CoordinateSystem,
    ): ConvertedPoints {
        // Every source is first brought to WGS84, then the other two systems are derived from that
        // WGS84 point, so a WGS84 input passes through unchanged.
        val wgs84 = when (source) {
            CoordinateSystem.WGS84 -> CoordTransform.Point2(latitude, longitude)
            CoordinateSystem.GCJ02 -> CoordTransform.gcj02ToWgs84(CoordTransform.Point2(latitude, longitude))
            CoordinateSystem.BD09 -> CoordTransform.bd09ToWgs84(CoordTransform.Point2(latitude, longitude))
        }
        val gcj02 = CoordTransform.wgs84ToGcj02(wgs84)
        val bd09 = CoordTransform.wgs84ToBd09(wgs84)
        return ConvertedPoints(
            wgs84 = GeoPoint(wgs84.lat, wgs84.lng),
            gcj02 = GeoPoint(gcj02.lat, gcj02.lng),
            bd09 = GeoPoint(bd09.lat, bd09.lng),
        )
    }

    fun offsetPoint(
        latitude: Double,
        longitude: Double,
        bearingDegrees: Double,
        distance: Double,
    ): Offset {
        // Planar step: cos of the bearing moves latitude and sin moves longitude, with distance in
        // the same units as the coordinates. Bearing 90 with distance 5 leaves latitude almost
        // unchanged (cos is about 6e-17) and adds 5 to longitude.
        val bearingRadians = Math.toRadians(bearingDegrees)
        return Offset(
            latitude = latitude + cos(bearingRadians) * distance,
            longitude = longitude + sin(bearingRadians) * distance,
        )
    }

    fun distanceAndBearing(
        startLatitude: Double,
        startLongitude: Double,
        endLatitude: Double,
        endLongitude: Double,
    ): DistanceBearing {
        val deltaLatitude = endLatitude - startLatitude
        val deltaLongitude = endLongitude - startLongitude
        // Flat Euclidean distance in coordinate units, not a great-circle distance.
        val distance = hypot(deltaLatitude, deltaLongitude)
        // atan2 takes the longitude change first, so the angle is measured clockwise from the
        // latitude axis; a change of 0 in latitude and -1 in longitude gives -90, normalized to
        // 270.
        val bearing = normalizeDegrees(Math.toDegrees(atan2(deltaLongitude, deltaLatitude)))
        val angle = toAngleFormat(bearing)
        return DistanceBearing(
            distance = distance,
            bearing = bearing,
            bearingDegreeMinute = angle.degreeMinute,
            bearingDegreeMinuteSecond = angle.degreeMinuteSecond,
        )
    }

    fun dmsToDecimal(degrees: Int, minutes: Int, seconds: Double): Double {
        // Only the degrees carry the sign; minutes and seconds are added to its magnitude, so
        // (-30, 15, 45) gives -30.2625.
        val sign = if (degrees < 0) -1.0 else 1.0
        return sign * (abs(degrees.toDouble()) + minutes / 60.0 + seconds / 3600.0)
    }

    fun formatDecimal(value: Double): String = formatFixed(value, 9)

    fun formatCoordinate(value: Double): String = formatDecimal(value)

    /**
     * Locale.ROOT keeps the decimal point a dot; trailing zeros and then a bare dot are trimmed,
     * so 2.50 becomes 2.5 and 3.000000 becomes 3.
     */
    fun formatFixed(value: Double, digits: Int): String =
        String.format(Locale.ROOT, "%.${digits}f", value).trimEnd('0').trimEnd('.')

    fun formatDegreeMinute(decimalDegrees: Double): String {
        val sign = if (decimalDegrees < 0) "-" else ""
        // Rounded to the 6 minute decimals shown first, so 29.999999999 carries to 30°0′.
        val minutesValue = round(abs(decimalDegrees) * 60.0 * 1000000.0) / 1000000.0
        // 30.2625 gives 1815.75 minutes, so 30 degrees and 15.75 minutes; kotlin.math.round sends
        // exact ties to the even value.
        val degrees = floor(minutesValue / 60.0).toInt()
        val minutes = minutesValue - degrees * 60.0
        return "$sign$degrees°${formatFixed(minutes, 6)}′"
    }

    fun formatDegreeMinuteSecond(decimalDegrees: Double): String {
        val sign = if (decimalDegrees < 0) "-" else ""
        // Rounded to the 4 second decimals shown first, so 29.99999999 carries to 30°0′0″.
        val absolute = round(abs(decimalDegrees) * 3600.0 * 10000.0) / (3600.0 * 10000.0)
        val degrees = floor(absolute).toInt()
        // 30.2625 gives 945 seconds, so 15′ and 45″.
        val secondsValue = round((absolute - degrees) * 3600.0 * 10000.0) / 10000.0
        val minutes = floor(secondsValue / 60.0).toInt()
        val seconds = secondsValue - minutes * 60.0
        // Degrees and minutes print as whole numbers; only the seconds keep up to 4 decimals.
        return "$sign$degrees°$minutes′${formatFixed(seconds, 4)}″"
    }

    fun formatDistance(value: Double, unit: LengthUnit): String = when (unit) {
        // The value is in metres and 1852 metres make one nautical mile, so 2500 prints as 2.5 for
        // kilometres or 1.34989 for nautical miles, each followed by the unit's symbol.
        LengthUnit.Meter -> "${formatFixed(value, 2)} ${unit.symbol()}"
        LengthUnit.Kilometer -> "${formatFixed(value / 1000.0, 5)} ${unit.symbol()}"
        LengthUnit.NauticalMile -> "${formatFixed(value / 1852.0, 5)} ${unit.symbol()}"
    }

    fun toUtm(latitude: Double, longitude: Double, zone: Double): UtmCoordinate {
        // The first two elements of the projected array are stored in that order under latitude
        // and longitude, and the zone is passed through.
        val projected = GaussKruger.project(latitude, longitude, zone)
        return UtmCoordinate(
            latitude = projected[0],
            longitude = projected[1],
            zone = zone,
        )
    }

    fun parseUtm(latitude: Double, longitude: Double, zoneText: String?): ParsedUtm? {
        // Missing, blank or non-numeric zone text all become null.
        var zone = zoneText?.trim()?.takeIf { it.isNotEmpty() }?.toDoubleOrNull()
        var normalizedLongitude = longitude
        var usedFourDigitZone = false
        // Without a zone, a large easting may carry the zone number as its prefix
        if ((zone == null || zone == 0.0) && longitude > 999999.0) {
            // Only a positive detected zone is accepted; the easting is then replaced by
            // GaussKruger.eastingWithinZone's value and usedFourDigitZone records the switch.
            val detectedZone = GaussKruger.zoneOf(longitude)
            if (detectedZone > 0.0) {
                zone = detectedZone
                normalizedLongitude = GaussKruger.eastingWithinZone(longitude)
                usedFourDigitZone = true
            }
        }
        // With a null zone the function returns null; otherwise the inverse projection's first two
        // elements become the result.
        zone?.let {
            val inverse = GaussKruger.inverseProject(latitude, normalizedLongitude, it)
            return ParsedUtm(
                latitude = inverse[0],
                longitude = inverse[1],
                zone = it,
                inputLongitude = normalizedLongitude,
                usedFourDigitZone = usedFourDigitZone,
            )
        }
        return null
    }

    fun centralMeridian(longitude: Double, zoneWidth: ZoneWidth): Double = when (zoneWidth) {
        // Six-degree zones centre on floor(lon/6)*6+3, so 116.4 gives 117. Three-degree zones
        // round to the nearest multiple of 3 with ties to even, so 116.4 also gives 117 and 118.4
        // gives 117.
        ZoneWidth.SixDegree -> floor(longitude / 6.0) * 6.0 + 3.0
        ZoneWidth.ThreeDegree -> round(longitude / 3.0) * 3.0
    }

    fun normalizeDegrees(degrees: Double): Double {
        // Kotlin's % keeps the dividend's sign, so -90 stays -90 and is shifted to 270, while 720
        // becomes 0.
        val result = degrees % 360.0
        return if (result < 0) result + 360.0 else result
    }

    fun parseCoordinate(input: String): Double? {
        val value = input.trim()
        if (value.isBlank()) return null

        // Full-width punctuation, typographic quotes and the Chinese degree, minute and second
        // characters are mapped to the ASCII separators checked below; uppercasing lets lowercase
        // direction letters count.
        var text = value
            .replace('，', ',')
            .replace('：', ':')
            .replace('′', '\'')
            .replace('’', '\'')
            .replace('＇', '\'')
            .replace('“', '"')
            .replace('”', '"')
            .replace('″', '"')
            .replace('°', '\u00B0')
            .replace('º', '\u00B0')
            .replace('˚', '\u00B0')
            .replace('度', '\u00B0')
            .replace('分', '\'')
            .replace('秒', '"')
            .replace("\t", " ")
            .replace("\n", " ")
            .trim()
            .uppercase()

        var direction = 0.0
        // A direction letter anywhere wins, with S or W checked before N or E; numeric signs are
        // then dropped by the abs below.
        if (text.contains('S') || text.contains('W')) {
            direction = -1.0
        } else if (text.contains('N') || text.contains('E')) {
            direction = 1.0
        }

        val numbers = Regex("[-+]?\\d+(?:\\.\\d+)?")
            .findAll(text)
            .mapNotNull { parseValue(it) }
            .toList()
        if (numbers.isEmpty()) return null

        var sign = if (numbers.first() < 0.0) -1.0 else 1.0
        if (direction == 0.0) {
            // With no letter, a leading minus or a negative first number makes the result
            // negative.
            direction = if (text.trim().startsWith("-") || sign < 0.0) -1.0 else 1.0
        }

        val absNumbers = numbers.map { abs(it) }
        val hasAngleSeparator = text.any { it == '\u00B0' || it == '\'' || it == '"' || it == ':' }
        // Double spaces or a D followed by a space also mark degree-minute text.
        val hasDegreeMinuteToken = hasAngleSeparator || text.contains("  ") || text.contains("D ")

        val degrees = absNumbers.getOrElse(0) { 0.0 }
        val minutes = absNumbers.getOrElse(1) { 0.0 }
        val seconds = absNumbers.getOrElse(2) { 0.0 }

        // Two or more numbers are read as degrees, minutes and optional seconds, so 30°15'45"N
        // gives 30.2625 and plain 30 15 gives 30.25; numbers after the third are ignored.
        if (hasDegreeMinuteToken && absNumbers.size >= 2) {
            return direction * (degrees + minutes / 60.0 + seconds / 3600.0)
        }
        if (absNumbers.size >= 3) {
            return direction * (degrees + minutes / 60.0 + seconds / 3600.0)
        }
        if (absNumbers.size == 2) {
            return direction * (degrees + minutes / 60.0)
        }

        val num = absNumbers.first()
        // A single number with a decimal point may be packed DDMM.mm; the integer part is the run
        // of digits before the first non-digit once signs are removed.
        if (!hasDegreeMinuteToken && text.contains('.')) {
            val integerPart = text.replace("+", "").replace("-", "").let {
                val cleaned = StringBuilder()
                for (ch in it) {
                    if (!ch.isDigit()) break
                    cleaned.append(ch)
                }
                cleaned.toString()
            }
            // Packed DDMM.mm form: the last two integer digits start the minutes
            if (num > 180.0 && integerPart.length >= 4) {
                // 3015.5 splits into 30 and 15.5, giving 30 + 15.5/60 = 30.258333; if the
                // remainder does not parse, the plain number is returned.
                val minutePart = text.replace("+", "").replace("-", "").substring(0, integerPart.length - 2)
                val remainder = text.replace("+", "").replace("-", "").substring(integerPart.length - 2)
                val minuteValue = minutePart.toDoubleOrNull()
                if (minuteValue != null) {
                    val secondValue = remainder.toDoubleOrNull()
                    return if (secondValue != null) {
                        direction * (minuteValue + secondValue / 60.0)
                    } else {
                        direction * num
                    }
                }
            }
        }

        // A single number not taken as packed is returned as-is with the direction applied.
        return direction * num
    }

    private fun parseValue(it: MatchResult): Double? = it.value.toDoubleOrNull()
}
