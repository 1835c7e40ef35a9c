/*
 * Records a track from the main map under Robolectric. The map's record button starts
 * TrackRecordingService, which the test builds and starts itself. Simulated GPS fixes then flow in
 * and the live distance and point count update. A pause drops a further fix, and saving with a
 * name opens the detail screen, whose track is read back from the repository. A second test denies
 * location, answers the screen's own prompt, and checks that recording then starts.
 */
package com.zalronex.coordinatemap.tracks

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity
import com.zalronex.coordinatemap.Activity.track.TrackDetailComposeActivity
import com.zalronex.coordinatemap.screens.ComposeUi
import de.mivabex.opentracks.data.OpenTracksRepository
import de.mivabex.opentracks.data.models.Track
import de.mivabex.opentracks.services.TrackRecordingService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Track recording from the main map: start, fixes from the device, live statistics, pause, name and save; each fix stored once. */
@RunWith(RobolectricTestRunner::class)
class TrackRecordingTest {
    /**
     * Both are getters, so they follow the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Grants every permission recording may ask for and enables the GPS provider, so no prompt or
     * disabled provider stops the fixes.
     */
    @Before fun setUp() {
        TrackDb.reset()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }
    @After fun tearDown() = TrackDb.reset()

    /** A fix `seconds` after the first one, as the device reports it (WGS84). */
    private fun feed(lat: Double, seconds: Int, altitude: Double, t0: Long, r0: Long) {
        // Wall time and elapsed realtime move together: at 10 s, time is t0 + 10000 ms and
        // elapsedRealtimeNanos is (r0 + 10000) × 1,000,000.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = 120.0; this.altitude = altitude; accuracy = 5f
            time = t0 + seconds * 1000L; elapsedRealtimeNanos = (r0 + seconds * 1000L) * 1_000_000L
        })
    }

    /**
     * Depth-first search for the first EditText in a view tree, or null if there is none.
     */
    private fun editText(view: android.view.View): EditText? = view as? EditText
        ?: (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editText(g.getChildAt(it)) } }

    @Test
    fun recordFromTheMainMapStoresEachFixOnceAndSavesTheNamedTrack() {
        val activity = Robolectric.buildActivity(MainMapsComposeActivity::class.java).setup().get()
        val ui = ComposeUi(activity)
        ui.click("记录轨迹")
        assertTrue(ui.texts().toString(), ui.hasText("轨迹记录中..."))
        // The recording service is started (the app also starts others at launch).
        val started = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == TrackRecordingService::class.java.name }
        // Robolectric does not run started services by itself. The service is therefore built from
        // the recorded intent and given one start command.
        Robolectric.buildService(TrackRecordingService::class.java, started).create().startCommand(0, 1)

        // Three fixes 0.001° of latitude (111.19 m) and 10 s apart, climbing 5 m each.
        // Fix times lie a minute back, so that they sort before the pause and save made now.
        val t0 = System.currentTimeMillis() - 60_000L; val r0 = SystemClock.elapsedRealtime()
        feed(30.000, 0, 10.0, t0, r0); ui.idle()
        feed(30.001, 10, 15.0, t0, r0); ui.idle()
        feed(30.002, 20, 20.0, t0, r0); ui.idle()
        // Advancing the main looper clock by a second runs work posted with a delay of up to that
        // long before the statistics are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // Two steps of 111.19 m make 222.39 m, shown as 0.222 km.
        assertTrue(ui.texts().toString(), ui.hasText("0.222 km"))
        assertTrue(ui.hasText("3 个点"))

        // A paused recording stores no fix.
        ui.click("暂停")
        assertTrue(ui.hasText("轨迹已暂停"))
        // This fix is sent while paused, and the stored latitudes checked below show it was
        // dropped.
        feed(30.010, 30, 20.0, t0, r0); ui.idle()

        ui.click("保存轨迹")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        editText(dialog.window!!.decorView)!!.setText("晨跑")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); ui.idle()

        val detail = shadowOf(app).nextStartedActivity
        assertEquals(TrackDetailComposeActivity::class.java.name, detail.component!!.className)
        val id = Track.Id(detail.getLongExtra("extra_track_id", -1L))
        val repository = OpenTracksRepository(app)
        assertEquals("晨跑", repository.readTrack(id)!!.name)
        assertEquals(listOf(30.000, 30.001, 30.002), repository.getTrackPoints(id).map { it.latitude })
        val statistics = repository.getTrackStatistics(id)
        assertEquals(3, statistics.numPoints)
        assertEquals(222.39, statistics.totalDistanceMeters, 0.05)
        // Moving time runs from the first fix to the third, 20 s.
        assertEquals(20_000L, statistics.movingTimeMillis)
        // Gain is 10 → 15 → 20 m, 10 m in all.
        assertEquals(10.0, statistics.totalAltitudeGainMeters, 1e-9)
        assertFalse(ui.hasText("轨迹记录中..."))
    }

    @Test
    fun recordingStartsOnceLocationIsGrantedFromItsOwnPrompt() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = Robolectric.buildActivity(MainMapsComposeActivity::class.java).setup().get()
        val ui = ComposeUi(activity)
        ui.click("记录轨迹")
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // An IntArray of zeros means every result is PERMISSION_GRANTED, which is 0.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        ui.idle()
        assertTrue(ui.texts().toString(), ui.hasText("轨迹记录中..."))
    }
}
