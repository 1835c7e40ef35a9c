/*
 * Checks two tool screens against what Robolectric reports for the device. The ruler's
 * pixels-per-centimetre label comes from the display's xdpi, and its map-scale converter is also
 * tested. The compass heading comes from a rotation vector sensor added to the shadow sensor
 * manager, and it is corrected once a GPS fix is simulated.
 */
package com.zalronex.coordinatemap.tools

import android.Manifest
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import com.zalronex.coordinatemap.Compass.CompassActivity
import com.zalronex.coordinatemap.toolActivity.RulerComposeActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/** The ruler and the compass, started as the tool box starts them, reading the device's display and sensors. */
@RunWith(RobolectricTestRunner::class)
class RulerCompassTest {

    /** The ruler is calibrated from the display's physical dpi; the map-scale converter refuses blanks. */
    @Test
    @Config(qualifiers = "xhdpi")
    fun rulerCalibrationAndMapScale() {
        val activity = Robolectric.buildActivity(RulerComposeActivity::class.java).setup().get()
        val ui = ComposeUi(activity)
        val xdpi = activity.resources.displayMetrics.xdpi
        // The expected label is xdpi / 2.54 to one decimal, with a trailing zero and point
        // trimmed: an xdpi of 320 gives 125.98, formatted "126.0", shown as "126".
        assertTrue(ui.texts().toString(), ui.hasText("每厘米 ${"%.1f".format(xdpi / 2.54f).trimEnd('0').trimEnd('.')} 像素"))

        ui.type("比例尺 1:N", "50000")
        ui.click("换算")
        assertTrue(ui.hasText("请输入有效的比例尺和图上长度"))
        ui.type("图上长度（厘米）", "2.5")
        ui.click("换算")
        // 2.5 cm on the map at 1:50000 is 125000 cm on the ground, that is 1250 m or 1.25 km.
        assertTrue(ui.texts().toString(), ui.hasText("实地长度 1250 m / 1.25 km"))
    }

    /** Heading from the rotation vector sensor with its direction sector, turned to true north once a fix arrives. */
    @Test
    fun compassHeadingAndPosition() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val sm = app.getSystemService(SensorManager::class.java)
        val rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        shadowOf(sm).addSensor(rotation)
        val activity = Robolectric.buildActivity(CompassActivity::class.java).setup().get()
        val ui = ComposeUi(activity)
        assertTrue(ui.hasText("正在读取方向传感器…"))

        // the device turned 90° clockwise about the vertical axis: facing east
        val half = Math.toRadians(-45.0)
        shadowOf(sm).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(floatArrayOf(0f, 0f, sin(half).toFloat(), cos(half).toFloat())).build()
        )
        assertTrue(ui.texts().toString(), ui.hasText("90° E"))

        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 39.9075; longitude = 116.3913; altitude = 50.0; time = 1_750_000_000_000L }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        ui.idle()
        // The same reading is sent again after the fix, so the heading is worked out anew with the
        // position now known.
        shadowOf(sm).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(floatArrayOf(0f, 0f, sin(half).toFloat(), cos(half).toFloat())).build()
        )
        // True heading is the magnetic azimuth plus the declination for the same place, altitude
        // and time, so the expected label is 90 plus this value, rounded.
        val declination = GeomagneticField(39.9075f, 116.3913f, 50f, fix.time).declination
        assertTrue(ui.hasText("纬度 39.907500  经度 116.391300  海拔 50.0 m"))
        assertTrue(ui.texts().toString(), ui.hasText("${(90f + declination).roundToInt()}° E"))
    }
}
