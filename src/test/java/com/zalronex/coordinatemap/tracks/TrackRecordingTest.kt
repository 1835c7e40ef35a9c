package com.zalronex.coordinatemap.tracks

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import de.mivabex.opentracks.data.OpenTracksRepository
import de.mivabex.opentracks.services.TrackRecordingService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** M16: fixes from the device's LocationManager become the points of the recorded track. */
@RunWith(RobolectricTestRunner::class)
class TrackRecordingTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() = TrackDb.reset()
    @After fun tearDown() = TrackDb.reset()

    private fun fix(lat: Double, lon: Double, time: Long, altitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lon; this.time = time; this.altitude = altitude; accuracy = 5f
        elapsedRealtimeNanos = time * 1_000_000L
    }

    private fun feed(locationManager: LocationManager, vararg fixes: Location) {
        for (f in fixes) {
            shadowOf(locationManager).simulateLocation(f)
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun recordingStoresFixesAsTrackPointsAndTheirDistanceAndDuration() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        val trackId = TrackRecordingService.startRecording(app)
        val started = shadowOf(app).nextStartedService
        assertEquals(TrackRecordingService::class.java.name, started.component!!.className)
        Robolectric.buildService(TrackRecordingService::class.java, started).create().startCommand(0, 1)

        // Three fixes 0.001° of latitude (111.19 m) and 10 s apart, climbing 5 m each.
        feed(locationManager, fix(30.000, 120.0, 1_000_000L, 10.0), fix(30.001, 120.0, 1_010_000L, 15.0), fix(30.002, 120.0, 1_020_000L, 20.0))
        // A paused recording stores no fix.
        TrackRecordingService.pauseRecording(app)
        feed(locationManager, fix(30.010, 120.0, 1_030_000L, 20.0))
        val savedId = TrackRecordingService.finishRecording(app, "晨跑")

        assertEquals(trackId.id, savedId!!.id)
        assertFalse(TrackRecordingService.isRecordingTrack(app, trackId))
        val repository = OpenTracksRepository(app)
        assertEquals(3, repository.getTrackPoints(trackId).size)
        val statistics = repository.getTrackStatistics(trackId)
        assertEquals(222.39, statistics.totalDistanceMeters, 0.05)
        assertEquals(20_000L, statistics.movingTimeMillis)
        assertEquals(10.0, statistics.totalAltitudeGainMeters, 1e-9)
        val track = repository.readTrack(trackId)
        assertNotNull(track)
        assertEquals("晨跑", track!!.name)
    }
}
