/*
 * Turns sensor readings into a heading in degrees and GPS fixes into a position, and holds both in
 * Compose state that CompassScreen redraws from. onResume registers either the rotation vector
 * sensor or the accelerometer and magnetometer pair, plus GPS updates; onPause removes them all.
 * Every sensor path ends in the shared rotationMatrix, which onSensorChanged converts to an
 * azimuth. Each fix refreshes the declination added to that azimuth, so the heading is magnetic
 * until the first fix.
 */
package com.zalronex.coordinatemap.Compass

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Compass.utils.Utility
import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin
import tracking.ActivityTracker

/**
 * Compass: the heading from the rotation vector sensor (or accelerometer + magnetometer), turned to
 * true north with the magnetic declination once a GPS fix is known, and the current position.
 */
class CompassActivity : AppCompatActivity(), SensorEventListener, LocationListener {

    /**
     * Null until the first usable sensor event; the screen shows a waiting text meanwhile.
     */
    private val azimuth = mutableStateOf<Float?>(null)
    private val location = mutableStateOf<Location?>(null)
    private var sensorManager: SensorManager? = null
    private var locationManager: LocationManager? = null
    /**
     * Degrees east of magnetic north; stays 0 until onLocationChanged sets it.
     */
    private var declination = 0f
    /**
     * Shared by both sensor paths and overwritten in place on each event. orientation likewise
     * receives azimuth, pitch and roll in radians.
     */
    private val rotationMatrix = FloatArray(9)
    private val orientation = FloatArray(3)
    /**
     * Last accelerometer and magnetometer readings; both must be present before the pair can build
     * a matrix.
     */
    private var gravity: FloatArray? = null
    private var geomagnetic: FloatArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        data.get().addActivity(this)
        setContent {
            BackHandler { finish() }
            MaterialTheme { CompassScreen() }
        }
    }

    override fun onResume() {
        super.onResume()
        ActivityTracker.onResume(this)
        val sm = sensorManager ?: return
        // The rotation vector sensor is preferred. The two raw sensors are registered only when it
        // is missing, and either of them may be absent too, which leaves the heading null.
        val rotation = sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        if (rotation != null) {
            sm.registerListener(this, rotation, SensorManager.SENSOR_DELAY_UI)
        } else {
            sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let { sm.registerListener(this, it, SensorManager.SENSOR_DELAY_UI) }
            sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)?.let { sm.registerListener(this, it, SensorManager.SENSOR_DELAY_UI) }
        }
        // The tool box opens the compass only with location permission; without it, no position is shown.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            try {
                // GPS only, at most every 3000 ms and 10 m of movement. A missing provider or a
                // revoked permission is swallowed, and the position text keeps waiting.
                locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000L, 10f, this)
            } catch (_: SecurityException) {
            } catch (_: IllegalArgumentException) {
            }
        }
    }

    override fun onPause() {
        ActivityTracker.onPause(this)
        // Unregisters every sensor this listener holds, whichever path onResume took.
        sensorManager?.unregisterListener(this)
        try { locationManager?.removeUpdates(this) } catch (_: SecurityException) {}
        super.onPause()
    }

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_ROTATION_VECTOR -> SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
            // Values are cloned so the stored snapshot stays independent of the event's array.
            // Until both readings exist, or if getRotationMatrix rejects them, the event is
            // dropped and the previous heading stays.
            Sensor.TYPE_ACCELEROMETER -> { gravity = event.values.clone(); if (!fromAccelMag()) return }
            Sensor.TYPE_MAGNETIC_FIELD -> { geomagnetic = event.values.clone(); if (!fromAccelMag()) return }
            else -> return
        }
        // Only reached after rotationMatrix was refreshed; orientation[0] is the azimuth in
        // radians, from -π to π.
        SensorManager.getOrientation(rotationMatrix, orientation)
        val magnetic = Math.toDegrees(orientation[0].toDouble()).toFloat()
        // Normalises to [0, 360). Magnetic -170 with declination -5 gives -175, % 360 keeps -175,
        // + 360 gives 185, and % 360 leaves 185. Likewise 358 + 5 gives 363, which becomes 3.
        azimuth.value = ((magnetic + declination) % 360f + 360f) % 360f
    }

    private fun fromAccelMag(): Boolean {
        val g = gravity ?: return false
        val m = geomagnetic ?: return false
        return SensorManager.getRotationMatrix(rotationMatrix, null, g, m)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onLocationChanged(loc: Location) {
        location.value = loc
        // Location.time is in milliseconds, as GeomagneticField takes it; later sensor events pick
        // up the new declination.
        declination = GeomagneticField(loc.latitude.toFloat(), loc.longitude.toFloat(), loc.altitude.toFloat(), loc.time).declination
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @androidx.compose.runtime.Composable
    private fun CompassScreen() {
        val heading = azimuth.value
        val loc = location.value
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("指南针") },
                    navigationIcon = {
                        IconButton(onClick = { finish() }) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                        }
                    }
                )
            }
        ) { padding ->
            Column(
                modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Canvas(modifier = Modifier.size(260.dp)) {
                    // The radius is half the shorter side less an 8 px margin, so the stroke stays
                    // inside the canvas.
                    val r = size.minDimension / 2f - 8f
                    drawCircle(Color.Gray, r, style = Stroke(4f))
                    // The dial turns against the heading so its north mark points north.
                    rotate(-(heading ?: 0f)) {
                        // Draws twelve ticks, one every 30°, with deg 0 drawn red and thicker as
                        // the north mark. Screen y grows downward, so 0° points up and 90° to the
                        // right, going clockwise.
                        for (deg in 0 until 360 step 30) {
                            val a = Math.toRadians(deg.toDouble())
                            val outer = Offset(center.x + (r * sin(a)).toFloat(), center.y - (r * cos(a)).toFloat())
                            val inner = Offset(center.x + ((r - 20f) * sin(a)).toFloat(), center.y - ((r - 20f) * cos(a)).toFloat())
                            drawLine(if (deg == 0) Color.Red else Color.DarkGray, inner, outer, strokeWidth = if (deg == 0) 8f else 3f)
                        }
                    }
                    // The fixed blue needle points straight up, the way the device faces. With
                    // heading 90 the dial turns -90°, so its north mark sits to the left.
                    drawLine(Color(0xFF1E88E5), center, Offset(center.x, center.y - r + 30f), strokeWidth = 6f)
                }
                Text(
                    if (heading == null) "正在读取方向传感器…"
                    else String.format(Locale.ROOT, "%.0f° %s", heading, Utility.getDirectionText(heading)),
                    style = MaterialTheme.typography.headlineMedium
                )
                Text(
                    if (loc == null) "正在获取当前位置…"
                    else String.format(Locale.ROOT, "纬度 %.6f  经度 %.6f  海拔 %.1f m", loc.latitude, loc.longitude, loc.altitude),
                    modifier = Modifier.fillMaxWidth(),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}
