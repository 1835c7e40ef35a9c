/*
 * Feeds hand-built point lists straight to TrackStatisticsUpdater and checks the totals it
 * derives, with no database or screen involved.
 */
package com.zalronex.coordinatemap.tracks

import de.mivabex.opentracks.data.models.Track
import de.mivabex.opentracks.data.models.TrackPoint
import de.mivabex.opentracks.data.statistics.TrackStatisticsUpdater
import org.junit.Assert.assertEquals
import org.junit.Test

/** The statistics rules the recorder and the detail screen show: pauses, standing still, sensor speed, no location. */
class TrackStatisticsTest {
    private val id = Track.Id(1)
    private fun fix(lat: Double, time: Long, speed: Float? = null) =
        TrackPoint(0, id, TrackPoint.Type.TRACKPOINT, lat, 120.0, time, null, null, speed, null)
    private fun mark(type: TrackPoint.Type, time: Long) = TrackPoint(0, id, type, 0.0, 0.0, time, null, null, null, null)

    @Test
    fun pauseGapAndStandingStillAddNoDistanceOrMovingTime() {
        val statistics = TrackStatisticsUpdater(listOf(
            fix(30.000, 1_000), fix(30.001, 11_000),
            fix(30.001, 21_000), // standing still: 10 s without movement
            mark(TrackPoint.Type.SEGMENT_END_MANUAL, 21_000),
            mark(TrackPoint.Type.SEGMENT_START_MANUAL, 100_000),
            fix(30.050, 100_000), fix(30.051, 120_000),
            mark(TrackPoint.Type.TRACKPOINT, 0) // no location (0, 0): not counted
        )).trackStatistics
        assertEquals(5, statistics.numPoints)
        // Only the two 0.001° legs count, 111.195 m each; the still leg adds nothing, and the jump
        // from 30.001 to 30.050 crosses the pause.
        assertEquals(2 * 111.195, statistics.totalDistanceMeters, 0.01)
        // 10 s of the first leg plus 20 s of the last; the 10 s spent standing still is excluded.
        assertEquals(30_000L, statistics.movingTimeMillis)
        // Runs from 1_000 to 120_000; the (0, 0) point at time 0 does not stretch it.
        assertEquals(119_000L, statistics.totalTimeMillis)
        assertEquals(111.195 / 10.0, statistics.maxSpeedMetersPerSecond, 0.001)
    }

    @Test
    fun sensorSpeedRaisesTheMaximumOnItsOwn() {
        val statistics = TrackStatisticsUpdater(listOf(fix(30.000, 1_000, 25f), fix(30.001, 11_000))).trackStatistics
        assertEquals(25.0, statistics.maxSpeedMetersPerSecond, 1e-9)
        // The average still uses distance over moving time: 111.195 m / 10 s.
        assertEquals(11.1195, statistics.averageMovingSpeedMetersPerSecond, 0.001)
    }
}
