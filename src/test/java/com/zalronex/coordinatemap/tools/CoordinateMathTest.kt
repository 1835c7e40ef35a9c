/*
 * Plain JVM tests of the conversion code behind the coordinate tools. CoordinateConverter is
 * checked for zone meridians, toUtm and parseUtm round trips, datum conversion, and coordinate
 * text parsing and formatting. GaussKruger is checked for reading a zone from a prefixed easting,
 * CoordTransform for leaving points outside China unchanged, and DmsConverter for its own DMS
 * text. Round trips check that a conversion and its inverse agree within a tolerance, not that
 * they give fixed outputs.
 */
package com.zalronex.coordinatemap.tools

import app.ruler.CoordinateConverter
import app.ruler.CoordinateSystem
import app.ruler.ZoneWidth
import geo.CoordTransform
import geo.DmsConverter
import geo.GaussKruger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules the coordinate tools rest on: zone choice, datum round trips, DMS parsing and formatting. */
class CoordinateMathTest {
    private val c = CoordinateConverter

    @Test
    fun zoneSelection() {
        // 6° zones: meridians 3, 9, ... (a zone edge belongs to the zone east of it); 3° zones: nearest multiple of 3.
        assertEquals(117.0, c.centralMeridian(116.3913, ZoneWidth.SixDegree), 0.0)
        // 120 is the edge between the 117 and 123 zones, and it goes east. 120 / 6 = 20 gives zone
        // 21, whose meridian is 21 × 6 − 3 = 123. For 116.3913, zone 20 gives 117.
        assertEquals(123.0, c.centralMeridian(120.0, ZoneWidth.SixDegree), 0.0)
        assertEquals(117.0, c.centralMeridian(116.3913, ZoneWidth.ThreeDegree), 0.0)
        // 118.6 / 3 = 39.53 rounds to 40, giving meridian 120. 116.3913 / 3 = 38.80 rounds to 39,
        // giving meridian 117.
        assertEquals(120.0, c.centralMeridian(118.6, ZoneWidth.ThreeDegree), 0.0)
        // a zone prefix on the easting: up to 24 is a 6° zone, above it a 3° zone
        assertEquals(117.0, GaussKruger.zoneOf(20447950.5), 0.0)
        assertEquals(141.0, GaussKruger.zoneOf(24500000.0), 0.0)
        assertEquals(75.0, GaussKruger.zoneOf(25500000.0), 0.0)
        assertEquals(117.0, GaussKruger.zoneOf(39447950.5), 0.0)
        // −1 marks an easting that has no zone prefix.
        assertEquals(-1.0, GaussKruger.zoneOf(447950.5), 0.0)
        // without a prefix and without a meridian there is nothing to invert
        assertNull(c.parseUtm(4419435.79, 447950.51, " "))
    }

    @Test
    fun gaussRoundTripInBothZoneWidths() {
        // 117 is the nearest meridian. 114 is a 3° meridian but not the nearest, so that case
        // projects a point 2.39° off its meridian. The meridian goes back in as text, the same
        // parameter the null case above leaves blank.
        for (meridian in listOf(117.0, 114.0)) {
            val p = c.toUtm(39.9075, 116.3913, meridian)
            val back = c.parseUtm(p.northing, p.easting, meridian.toString())!!
            // 1e-8° is about a millimetre, so the inverse must undo the projection almost exactly.
            assertEquals(39.9075, back.latitude, 1e-8)
            assertEquals(116.3913, back.longitude, 1e-8)
        }
    }

    @Test
    fun datumRoundTrips() {
        for (source in CoordinateSystem.entries) {
            // The WGS84 point is converted to all three systems in each pass. The one matching
            // source is then converted back.
            val all = c.convertToAllSystems(39.9075, 116.3913, CoordinateSystem.WGS84)
            val start = when (source) {
                CoordinateSystem.WGS84 -> all.wgs84
                CoordinateSystem.GCJ02 -> all.gcj02
                CoordinateSystem.BD09 -> all.bd09
            }
            // converting any of the three back gives the same WGS84 point (the GCJ02 inverse is approximate, ~1e-5°)
            val again = c.convertToAllSystems(start.latitude, start.longitude, source).wgs84
            assertEquals(39.9075, again.latitude, 1e-5)
            assertEquals(116.3913, again.longitude, 1e-5)
        }
        // outside China no offset is applied
        val paris = CoordTransform.wgs84ToGcj02(CoordTransform.Point2(48.8566, 2.3522))
        // A tolerance of 0.0 demands the exact input values back.
        assertEquals(48.8566, paris.lat, 0.0)
        assertEquals(2.3522, paris.lng, 0.0)
    }

    @Test
    fun dmsEdgeCases() {
        // Different notations give the same value: 54′27″ = 54/60 + 27/3600 = 0.9 + 0.0075, so
        // 39.9075.
        assertEquals(39.9075, c.parseCoordinate("N39 54 27")!!, 1e-12)
        assertEquals(39.9075, c.parseCoordinate("39度54分27秒")!!, 1e-12)
        // 3954.45 is above 180, so it is read as packed degrees and minutes: 39 + 54.45 / 60 =
        // 39.9075.
        assertEquals(39.9075, c.parseCoordinate("3954.4500")!!, 1e-12) // packed DDMM.mm
        assertEquals(116.3913, c.parseCoordinate("116.3913")!!, 0.0) // up to 180 stays decimal degrees
        // S makes the value negative: 33 + 51/60 + 54/3600 = 33.865.
        assertEquals(-33.865, c.parseCoordinate("S33 51 54")!!, 1e-12)
        assertEquals(-30.2625, c.parseCoordinate("-30°15′45″")!!, 1e-12)
        // Two numbers are read as degrees and minutes: 30 + 15/60 = 30.25.
        assertEquals(30.25, c.parseCoordinate("30 15")!!, 0.0)
        // Blank or non-numeric text yields null, not 0 and not an exception.
        assertNull(c.parseCoordinate("  "))
        assertNull(c.parseCoordinate("abc"))
        // The minus on the degrees applies to the whole value: −(30 + 15/60 + 45/3600) = −30.2625,
        // not −30 + 0.2625.
        assertEquals(-30.2625, c.dmsToDecimal(-30, 15, 45.0), 1e-12)
        assertEquals("-30°15′45″", c.formatDegreeMinuteSecond(-30.2625))
        // 15′45″ = 15.75′, so the degree-minute form shows minutes as a decimal.
        assertEquals("-30°15.75′", c.formatDegreeMinute(-30.2625))
        // seconds that round up to 60 carry into the minutes and degrees
        assertEquals("30°0′0″", c.formatDegreeMinuteSecond(29.99999999))
        // 0.0001° × 3600 = 0.36″, so small seconds keep their decimals.
        assertEquals("0°0′0.36″", c.formatDegreeMinuteSecond(0.0001))
    }

    @Test
    fun dmsTextOfPlainValuesCarriesToTheNextMinute() {
        // In a double, 39.9 − 39 gives slightly under 54 minutes, so seconds near 60 must round up
        // into a whole 54′.
        assertEquals("39°54′0″", c.formatDegreeMinuteSecond(39.9))
        assertEquals("30°0′", c.formatDegreeMinute(29.9999999999))
        // DmsConverter uses an apostrophe for minutes, two-digit minutes and seconds, and one
        // decimal on the seconds. CoordinateConverter uses ′ instead.
        assertEquals("39°54'00.0″", DmsConverter.toDms(39.9))
        // 0.35 × 60 = 21 minutes exactly.
        assertEquals("116°21'00.0″", DmsConverter.toDms(116.35))
        // a degree of 0 keeps the sign, also when the text is read back
        assertEquals("-0°30'00.0″", DmsConverter.toDms(-0.5))
        // Reading the text back gives −0.5, so the sign comes from the text even though the degree
        // part is zero.
        assertEquals(-0.5, DmsConverter.dmsToDecimalString(DmsConverter.toDms(-0.5)).toDouble(), 0.0)
        // 30 + 15/60 + 45.5/3600 = 30.26263888…, and seven decimals give 30.2626389, compared with
        // zero tolerance.
        assertEquals(30.2626389, DmsConverter.dmsToDecimalString("30°15'45.5″").toDouble(), 0.0)
    }
}
