/*
 * Plain JVM tests of AstronomyCalculator with no Android runtime. A solstice day at Beijing's
 * coordinates is checked for sunrise, sunset, solar noon, day length and the altitude curve. A day
 * at 69.65° N is checked for having no sun events. Two instants are checked for moon phase name
 * and illumination. Results are compared as the text produced by formatTime and formatDuration, so
 * the checks also fix those formats.
 */
package com.zalronex.coordinatemap.tools

import app.astro2.AstronomyCalculator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime

/** The astronomy maths the astronomy screen shows (the screen itself waits for com.kylecorry:sol): known sun events, polar day, moon phase. */
class AstronomyMathTest {
    /**
     * Every Beijing check uses this zone, so the expected times are local clock times.
     */
    private val shanghai = ZoneId.of("Asia/Shanghai")

    @Test
    fun beijingSolsticeSunEventsAndCurves() {
        val day = AstronomyCalculator.calculateDayInfo(LocalDate.of(2025, 6, 21), 39.9075, 116.3913, shanghai)
        // Sunrise 04:46 and sunset 19:46 are exactly the 15小时0分 apart that is checked below, and
        // solar noon 12:16 lies at their midpoint.
        assertEquals("04:46", AstronomyCalculator.formatTime(day.sunrise))
        assertEquals("19:46", AstronomyCalculator.formatTime(day.sunset))
        assertEquals("12:16", AstronomyCalculator.formatTime(day.solarNoon))
        assertEquals("15小时0分", AstronomyCalculator.formatDuration(day.dayLength))
        // 97 samples is one every 15 minutes from 00:00, plus the end-of-day sample: 24 × 4 + 1.
        assertEquals(97, day.sunCurve.size)
        // the sun's highest sample is near 90 - 39.9 + 23.4 = 73.5°
        assertEquals(73.5, day.sunCurve.maxOf { it.altitudeDegrees }, 0.5)
    }

    @Test
    fun moonriseInTheLastQuarterHourOfTheDay() {
        // the crossing lies between the 23:45 sample and the end-of-day sample
        val day = AstronomyCalculator.calculateDayInfo(LocalDate.of(2025, 6, 17), 39.9075, 116.3913, shanghai)
        // 23:51 is not a sample time, so the rise time is found within the last interval rather
        // than read from a sample.
        assertEquals("23:51", AstronomyCalculator.formatTime(day.moonrise))
    }

    @Test
    fun polarDayHasNoSunriseOrSunset() {
        // At 69.65° N on this day the sun never sets, so both events are null and every sample
        // lies above the horizon.
        val day = AstronomyCalculator.calculateDayInfo(LocalDate.of(2025, 6, 21), 69.65, 18.96, ZoneId.of("Europe/Oslo"))
        assertNull(day.sunrise)
        assertNull(day.sunset)
        assertTrue(day.sunCurve.all { it.altitudeDegrees > 0 })
    }

    @Test
    fun moonPhaseAtKnownFullAndNewMoon() {
        // The instants are given in UTC. Illumination must be within 0.01 of 1 at full moon and of
        // 0 at new moon.
        val full = AstronomyCalculator.calculateMoonPhase(ZonedDateTime.of(2025, 1, 13, 22, 27, 0, 0, ZoneId.of("UTC")))
        assertEquals("满月", full.name)
        assertEquals(1.0, full.illumination, 0.01)
        val new = AstronomyCalculator.calculateMoonPhase(ZonedDateTime.of(2025, 1, 29, 12, 36, 0, 0, ZoneId.of("UTC")))
        assertEquals("新月", new.name)
        assertEquals(0.0, new.illumination, 0.01)
    }
}
