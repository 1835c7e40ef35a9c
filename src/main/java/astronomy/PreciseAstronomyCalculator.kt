package astronomy

import app.astro2.AstronomyDayInfo
import app.astro2.SkyEvents
import java.time.LocalDate
import java.time.ZoneId

/** The precise day summary (Sol-based SkyEvents); null when its calculation fails. */
object PreciseAstronomyCalculator {
    fun calculate(date: LocalDate, latitude: Double, longitude: Double, zoneId: ZoneId): AstronomyDayInfo? =
        SkyEvents.computeDay(date, latitude, longitude, zoneId)
}
