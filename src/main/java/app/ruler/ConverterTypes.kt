/*
 * Declares the plain value types and enums passed between the coordinate and distance tools. They
 * hold data only; the one behaviour, Bounds.formatIn, hands formatting on to CoordinateConverter.
 */
package app.ruler

/** A latitude/longitude pair in decimal degrees. */
data class GeoPoint(val latitude: Double, val longitude: Double)

/** One point in all three systems. */
data class ConvertedPoints(val wgs84: GeoPoint, val gcj02: GeoPoint, val bd09: GeoPoint)

/**
 * Each system's label equals its constant's name.
 */
enum class CoordinateSystem(val label: String) {
    WGS84("WGS84"),
    GCJ02("GCJ02"),
    BD09("BD09"),
}

enum class ZoneWidth { SixDegree, ThreeDegree }

/**
 * label is the Chinese display name, while symbol stays private and is read through symbol(); for
 * example, Kilometer gives km.
 */
enum class LengthUnit(val label: String, private val symbol: String) {
    Meter("米", "m"),
    Kilometer("公里", "km"),
    NauticalMile("海里", "nmi");

    fun symbol(): String = symbol
}

/** A planar end point: latitude is the X (north) value, longitude the Y (east) value. */
data class Offset(val latitude: Double, val longitude: Double)

/** A distance in meters. */
data class Bounds(val range: Double) {
    fun formatIn(unit: LengthUnit): String = CoordinateConverter.formatDistance(range, unit)
}

data class DistanceBearing(
    val distance: Double,
    val bearing: Double,
    val bearingDegreeMinute: String,
    val bearingDegreeMinuteSecond: String,
)

/** A Gauss-Krueger projection: latitude holds the northing, longitude the easting, zone the central meridian. */
data class UtmCoordinate(val latitude: Double, val longitude: Double, val zone: Double) {
    /**
     * northing and easting only rename latitude and longitude; no conversion is done.
     */
    val northing: Double get() = latitude
    val easting: Double get() = longitude
}

/** An inverse Gauss-Krueger result; zone is the central meridian used. */
data class ParsedUtm(
    val latitude: Double,
    val longitude: Double,
    val zone: Double,
    val inputLongitude: Double,
    val usedFourDigitZone: Boolean,
)
