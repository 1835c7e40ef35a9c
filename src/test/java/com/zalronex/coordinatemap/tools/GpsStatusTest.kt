/*
 * A Robolectric test of GpsTestActivity fed through the shadow LocationManager. With fine location
 * granted and GPS enabled, it builds the activity and then simulates a first-fix time, a GNSS
 * status with three satellites, and a location. It checks the C/N0 averages on the sky tab, then
 * switches tabs and reads the rows of GpsStatusFragment. Permission and provider are set before
 * setup, and the callbacks are simulated after it, once the activity exists to receive them.
 */
package com.zalronex.coordinatemap.tools

import android.Manifest
import android.location.GnssStatus
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import com.zalronex.coordinatemap.R
import com.zalronex.coordinatemap.gpsTest.GpsTestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** GPS status shows the device's satellites, signal, fix and sky plot from its GNSS callbacks. */
@RunWith(RobolectricTestRunner::class)
class GpsStatusTest {

    @Test
    fun satellitesSignalAndFix() {
        // The loading bar animates until the first status; frames then come only as the clock moves.
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val activity = Robolectric.buildActivity(GpsTestActivity::class.java).setup().get()
        val ui = ComposeUi(activity)

        // Each addSatellite takes constellation, number, C/N0, elevation, azimuth, then the
        // ephemeris, almanac and used-in-fix flags. GPS 5 and BeiDou 12 are used in the fix and
        // GLONASS 7 is not, which gives 3 in view and 2 used.
        val status = GnssStatus.Builder()
            .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 40f, 60f, 90f, true, true, true, false, 0f, false, 0f)
            .addSatellite(GnssStatus.CONSTELLATION_BEIDOU, 12, 30f, 30f, 200f, true, true, true, false, 0f, false, 0f)
            .addSatellite(GnssStatus.CONSTELLATION_GLONASS, 7, 20f, 10f, 300f, false, false, false, false, 0f, false, 0f)
            .build()
        // 4200 ms must appear as 首次定位 4.2 s on the status tab.
        lm.simulateGnssStatusFirstFix(4200)
        lm.simulateGnssStatus(status)
        // Latitude is shown with seven decimals, so 39.9075 reads as 39.9075000.
        lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 39.9075; longitude = 116.3913; altitude = 50.0; accuracy = 3f
        })
        // This idle moves the clock, which delivers the simulated callbacks and the frames they
        // trigger before any view is read.
        ui.idle()

        // sky tab: C/N0 averages of the satellites in view (30.0) and used in the fix (35.0)
        val inView = activity.findViewById<TextView>(R.id.cn0_text_in_view)!!
        assertEquals(View.VISIBLE, inView.visibility)
        // (40 + 30 + 20) / 3 = 30.0 over all three satellites, and (40 + 30) / 2 = 35.0 over the
        // two used in the fix.
        assertEquals("30.0", inView.text.toString())
        assertEquals("35.0", activity.findViewById<TextView>(R.id.cn0_text_used)!!.text.toString())

        ui.click("卫星状态")
        // The status tab is a view-based fragment found by its tag, so its texts are read from the
        // view tree rather than through ComposeUi.
        val status2 = activity.supportFragmentManager.findFragmentByTag("GpsStatusFragment")!!.requireView()
        val shown = texts(status2)
        assertTrue(shown, shown.contains("可见卫星 3 · 参与定位 2"))
        assertTrue(shown, shown.contains("纬度 39.9075000"))
        assertTrue(shown, shown.contains("首次定位 4.2 s"))
        // The BeiDou row shows constellation, number 12, C/N0 30.0, elevation 30°, azimuth 200°
        // and 是 for used in the fix.
        assertTrue(shown, shown.contains("北斗 12 30.0 30° 200° 是"))
    }

    /**
     * Concatenates every TextView's text depth-first, one per line, and other views add nothing.
     * Because of the line breaks, each expected phrase must lie within a single TextView.
     */
    private fun texts(view: View): String = when (view) {
        is TextView -> view.text.toString() + "\n"
        is android.view.ViewGroup -> (0 until view.childCount).joinToString("") { texts(view.getChildAt(it)) }
        else -> ""
    }
}
