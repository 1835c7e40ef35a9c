package astrocalc

import app.astro.MoonPhase
import com.kylecorry.sol.science.astronomy.Astronomy
import com.kylecorry.sol.science.astronomy.SunTimesMode
import com.kylecorry.sol.units.Coordinate
import geo.CoordCodec
import java.time.Duration
import java.time.ZonedDateTime

/** Sun and moon events, positions and phase, handed on to Sol's Astronomy (com.kylecorry:sol). */
typealias EventMode = SunTimesMode

object SunMoonCalc {

    /** Rise, set and transit (noon) of one day; each is null when it does not happen. */
    class RiseSet(val risetime: ZonedDateTime?, val settime: ZonedDateTime?, val noontime: ZonedDateTime?)

    class MoonData(val phase: MoonPhase, val illumination: Double, val phaseAngle: Float)

    private fun coordinate(code: Long) = Coordinate(CoordCodec.latitude(code), CoordCodec.longitude(code))

    fun sunRiseSet(time: ZonedDateTime, code: Long, mode: EventMode, withRefraction: Boolean): RiseSet {
        val events = Astronomy.getSunEvents(time, coordinate(code), mode, withRefraction, false)
        return RiseSet(events.rise, events.set, events.transit)
    }

    fun moonRiseSet(time: ZonedDateTime, code: Long, withRefraction: Boolean, withParallax: Boolean): RiseSet {
        val events = Astronomy.getMoonEvents(time, coordinate(code), withRefraction, withParallax)
        return RiseSet(events.rise, events.set, events.transit)
    }

    fun dayLength(time: ZonedDateTime, code: Long, mode: EventMode, withRefraction: Boolean): Duration =
        Astronomy.getDaylightLength(time, coordinate(code), mode, withRefraction, false)

    fun moonData(time: ZonedDateTime): MoonData {
        val phase = Astronomy.getMoonPhase(time)
        return MoonData(MoonPhase.valueOf(phase.phase.name), phase.illumination / 100.0, phase.angle)
    }

    fun sunAltitude(time: ZonedDateTime, code: Long, withRefraction: Boolean): Double =
        Astronomy.getSunAltitude(time, coordinate(code), withRefraction, false).toDouble()

    fun sunAzimuth(time: ZonedDateTime, code: Long): Double =
        Astronomy.getSunAzimuth(time, coordinate(code), false).value.toDouble()

    fun sunAboveHorizon(time: ZonedDateTime, code: Long, withRefraction: Boolean): Boolean =
        Astronomy.isSunUp(time, coordinate(code), withRefraction, false)

    fun moonAltitude(time: ZonedDateTime, code: Long, withRefraction: Boolean, withParallax: Boolean): Double =
        Astronomy.getMoonAltitude(time, coordinate(code), withRefraction, withParallax).toDouble()

    fun moonAzimuth(time: ZonedDateTime, code: Long, withParallax: Boolean): Float =
        Astronomy.getMoonAzimuth(time, coordinate(code), withParallax).value

    fun moonAboveHorizon(time: ZonedDateTime, code: Long, withRefraction: Boolean, withParallax: Boolean): Boolean =
        Astronomy.isMoonUp(time, coordinate(code), withRefraction, withParallax)
}
