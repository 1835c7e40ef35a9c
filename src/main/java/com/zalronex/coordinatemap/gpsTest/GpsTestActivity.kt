/*
 * Runs a GPS test screen that starts and stops GPS location updates and collects GNSS status,
 * measurement, navigation-message, NMEA and device-orientation events, passing each one on to
 * registered GnssListener objects. The activity is itself the LocationListener and
 * SensorEventListener, and nested callback objects feed GNSS events into the same listener list.
 * addListener replays cached state (start flag, last location, time to first fix, last satellite
 * status) to listeners that join late. Preferences are read in onCreate and again on every
 * onResume; they set the update interval and distance, the true-north correction and logging
 * through GnssLogger. GNSS, NMEA and sensor callbacks are registered in onResume and removed in
 * onPause, but location updates continue until the switch turns them off or the activity is
 * destroyed.
 */
package com.zalronex.coordinatemap.gpsTest

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.GnssMeasurementsEvent
import android.location.GnssNavigationMessage
import android.location.GnssStatus
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.LocationProvider
import android.location.OnNmeaMessageListener
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentContainerView

import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.R

import gnssutil.AngleUtils
import gnssutil.ContextChecks
import gnssutil.GnssLogger
import lormedor.GnssListener
import lormedor.GpsSkyFragment
import lormedor.GpsStatusFragment
import tracking.ActivityTracker

/**
 * Implements both listener interfaces directly, so the same `this` is passed to
 * requestLocationUpdates/removeUpdates and registerListener/unregisterListener, and each removal
 * call matches the object that was registered.
 */
class GpsTestActivity : AppCompatActivity(), LocationListener, SensorEventListener {

    companion object {
        /**
         * Set in onCreate and set to null in onDestroy whatever instance is being destroyed, so
         * getInstance returns null before creation and after destruction.
         */
        private var instance: GpsTestActivity? = null
        /**
         * Lives in the companion object, so once a rotation vector is rejected by
         * getRotationMatrixFromVector, every later event in the process goes straight to the
         * four-component path in updateRotationFromVector.
         */
        private var samsungVectorFallback = false
        /**
         * Scratch buffers shared by all instances and reused on each sensor event instead of
         * allocating; the 16-element size makes getRotationMatrixFromVector fill a 4x4 matrix,
         * which remapCoordinateSystem and getOrientation both accept.
         */
        private val rotationMatrix = FloatArray(16)
        private val remappedMatrix = FloatArray(16)
        /**
         * Receives azimuth, pitch and roll in radians from getOrientation; only the first two are
         * read.
         */
        private val orientation = FloatArray(3)
        /**
         * Holds the first four rotation-vector components for the truncated path.
         */
        private val vectorBuffer = FloatArray(4)

        @JvmStatic
        fun getInstance(): GpsTestActivity? = instance
    }

    private var currentTag: String? = null

    /**
     * Adds a listener only once, but replays current state on every call, so adding the same
     * listener twice still sends it gpsStart and the cached values again. Each replay step is
     * skipped while its cached value is null; for example, timeToFirstFix stays null until the
     * first onFirstFix.
     */
    fun addListener(l: GnssListener) {
        if (!listeners.contains(l)) listeners.add(l)
        if (started) l.gpsStart()
        lastLocation?.let { l.onLocationChanged(it) }
        timeToFirstFix?.let { l.onGnssFirstFix(it) }
        gnssStatus?.let { l.onSatelliteStatusChanged(it) }
    }
    fun removeListener(l: GnssListener) { listeners.remove(l) }
    fun isGpsStarted(): Boolean = started

    private var locationManager: LocationManager? = null
    private var provider: LocationProvider? = null
    /**
     * Last satellite snapshot, kept so listeners added later can be given it.
     */
    private var gnssStatus: GnssStatus? = null
    private var gnssStatusCallback: GnssStatus.Callback? = null
    private var measurementsCallback: GnssMeasurementsEvent.Callback? = null

    private var nmeaListener: OnNmeaMessageListener? = null

    private var navigationMessageCallback: GnssNavigationMessage.Callback? = null
    private var lastLocation: Location? = null
    /**
     * Time to first fix in milliseconds from onFirstFix; null until a fix arrives.
     */
    private var timeToFirstFix: Int? = null
    /**
     * Rebuilt from each new location; until the first location it stays null and bearings are
     * reported without a declination correction.
     */
    private var geomagneticField: GeomagneticField? = null
    private var sensorManager: SensorManager? = null
    /**
     * Minimum interval in milliseconds passed to requestLocationUpdates; preferences store it in
     * seconds.
     */
    private var minTime: Long = 0L
    /**
     * Minimum distance in meters between updates; 0 sets no distance filter.
     */
    private var minDistance: Float = 0f
    private var faceTrueNorth = false
    private var measurementOutput = false
    private var nmeaOutput = false
    private var nmeaTimestampOutput = false
    /**
     * True only between a successful requestLocationUpdates and stopLocationUpdates; it blocks
     * double registration and is saved for restoring after recreation.
     */
    private var started = false

    /**
     * Generated once per activity object, so the AndroidView factory and showFragment agree on the
     * container id used in fragment transactions.
     */
    private val containerId = View.generateViewId()
    private val listeners = ArrayList<GnssListener>()
    /**
     * Compose state, so writes from setGpsSwitch and setLoading recompose the top bar.
     */
    private val gpsSwitchState = mutableStateOf(false)
    private val loading = mutableStateOf(false)

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Published before the provider check, so even an activity that finishes for lack of a GPS
        // provider leaves instance set until onDestroy.
        instance = this

        // 初始化传感器与定位服务
        val lm = getSystemService(LOCATION_SERVICE) as LocationManager
        locationManager = lm
        // A null provider means the device has no GPS provider; the activity closes before sensor,
        // preference or UI setup.
        provider = lm.getProvider(LocationManager.GPS_PROVIDER)
        if (provider == null) {
            Log.e("GpsTestActivity", "Unable to get GPS_PROVIDER")
            Toast.makeText(this, getString(R.string.gps_not_supported), Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager

        // Both numeric settings are stored as strings and parsed here.
        val prefs = data.getDefaultSharedPreferences(this)
        // Converts the seconds string to milliseconds: "2.5" gives 2500, and a missing or
        // unparsable value falls back to 1.0 and gives 1000.
        minTime = ((
            prefs.getString(getString(R.string.pref_key_gps_min_time), getString(R.string.pref_gps_min_time_default_sec))
                ?.toDoubleOrNull()
            ?: 1.0) * 1000).toLong()
        // An unparsable distance string falls back to 0 meters.
        minDistance = (
            prefs.getString(getString(R.string.pref_key_gps_min_distance), getString(R.string.pref_gps_min_distance_default_meters))
                ?.toFloatOrNull()
            ?: 0f)

        // Both this callback and the Compose BackHandler close the activity on back.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })

        setContent {
            BackHandler { finish() }
            GpsTestScreen()
        }

        when {
            // On recreation, updates restart only if they were running when state was saved (a
            // missing key counts as running). On a fresh launch the auto-start preference decides,
            // with true as the default. If neither case matches, the switch stays off.
            savedInstanceState != null && savedInstanceState.getBoolean("gps_started", true) ->
                startLocationUpdates()
            savedInstanceState == null &&
                prefs.getBoolean(getString(R.string.pref_key_auto_start_gps), true) ->
                startLocationUpdates()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Records whether updates were active so onCreate can restart them after recreation.
        outState.putBoolean("gps_started", started)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        ActivityTracker.onResume(this)
        // Status, sensor and NMEA callbacks are registered again on every resume and removed in
        // onPause, so they only fire while the screen is in the foreground.
        registerGnssCallbacks()
        registerSensorListener()
        registerNmeaListener()

        // Compared with false so that a null locationManager does not open the dialog.
        if (locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == false) {
            showEnableGpsDialog()
        }

        // Preferences are read again on each resume, so settings changed elsewhere take effect
        // when the user returns.
        val prefs = data.getDefaultSharedPreferences(this)
        applyKeepScreenOn(prefs)
        applyLocationUpdates(prefs)
        applyTrueNorth(prefs)
        applyNmeaOutput(prefs)
        // Measurement and navigation-message output are only configured when GnssLogger reports
        // measurement support.
        if (GnssLogger.isMeasurementSupported()) {
            applyMeasurementOutput(prefs)
            applyNavigationMessageOutput(prefs)
        }
    }

    override fun onPause() {
        // Location updates are not removed here; they keep arriving while paused until
        // stopLocationUpdates or onDestroy.
        sensorManager?.unregisterListener(this)
        stopGnssCallbacks()
        unregisterNmeaListener()
        unregisterNavigationMessage()
        unregisterGnssMeasurements()
        super.onPause()
    }

    override fun onDestroy() {
        // SecurityException is ignored so teardown continues even if permission was revoked.
        try { locationManager?.removeUpdates(this) } catch (_: SecurityException) {}
        listeners.clear()
        instance = null
        super.onDestroy()
    }

    // endregion

    // region UI

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun GpsTestScreen() {
        // rememberSaveable keeps the selected tab across configuration changes; showFragment maps
        // 0 to the sky tab and 1 to the status tab.
        var selectedTab by rememberSaveable { mutableStateOf(0) }
        val tabTitles = listOf(
            stringResource(R.string.gps_sky_title),
            stringResource(R.string.gps_status_title),
        )
        MaterialTheme {
            Scaffold(
                topBar = {
                    Column {
                        TopAppBar(
                            title = { Text("GPS Test") },
                            navigationIcon = {
                                IconButton(onClick = { finish() }) {
                                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                                }
                            },
                            actions = {
                                Row(
                                    modifier = Modifier.padding(end = 8.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(getString(R.string.gps_switch))
                                    // The switch only reflects gpsSwitchState. Toggling it calls
                                    // start or stop, and start leaves it off when permission must
                                    // be requested first or the request throws.
                                    Switch(
                                        checked = isGpsSwitchOn(),
                                        onCheckedChange = { enabled ->
                                            if (enabled) startLocationUpdates() else stopLocationUpdates()
                                        },
                                    )
                                }
                            },
                        )
                        // Shown from startLocationUpdates until a satellite status arrives or
                        // updates stop.
                        if (isLoading()) {
                            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                        }
                        TabRow(selectedTabIndex = selectedTab) {
                            tabTitles.forEachIndexed { i, s ->
                                Tab(
                                    selected = selectedTab == i,
                                    onClick = { selectedTab = i },
                                    text = { Text(s) },
                                )
                            }
                        }
                    }
                },
            ) { paddingValues ->
                Surface(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
                    Box(modifier = Modifier.fillMaxSize()) {
                        // update reads selectedTab, so a tab change recomposes this view and runs
                        // showFragment with the new index.
                        AndroidView(
                            factory = { ctx ->
                                FragmentContainerView(ctx).apply {
                                    // The fixed id lets the FragmentManager find this container
                                    // across recompositions.
                                    id = containerId
                                    layoutParams = FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                    )
                                }
                            },
                            modifier = Modifier.fillMaxSize(),
                            update = {
                                showFragment(selectedTab, it)
                            },
                        )
                    }
                }
            }
        }
    }

    // GPS 开关状态（由 toggle 控制）
    private fun isGpsSwitchOn(): Boolean = gpsSwitchState.value

    // Loading 状态（由数据接收控制）
    private fun isLoading(): Boolean = loading.value

    private fun setGpsSwitch(value: Boolean) {
        gpsSwitchState.value = value
    }

    private fun setLoading(value: Boolean) {
        loading.value = value
    }

    /**
     * Index 0 maps to the sky fragment and any other index to the status fragment. The method
     * returns early once the FragmentManager has saved state, because a commit after that throws.
     * It also returns early when the container already shows the wanted tag, so repeated update
     * calls do not replace the fragment. Otherwise it reuses a fragment already known under the
     * tag or creates a new one.
     */
    private fun showFragment(index: Int, container: FragmentContainerView) {
        val fm = supportFragmentManager
        if (fm.isStateSaved) return
        val tag = if (index == 0) "GpsSkyFragment" else "GpsStatusFragment"
        val current = fm.findFragmentById(container.id)
        if (current?.tag == tag) {
            currentTag = tag
            return
        }
        val f = fm.findFragmentByTag(tag) ?: if (index == 0) GpsSkyFragment() else GpsStatusFragment()
        fm.beginTransaction()
            .setReorderingAllowed(true)
            .replace(container.id, f, tag)
            .commit()
        currentTag = tag
    }

    // endregion

    // region GPS Location Control

    private fun startLocationUpdates() {
        // A second call while running does nothing, so the switch and listeners are not notified
        // twice.
        if (started) return
        // Without permission the request dialog is shown and the method returns;
        // onRequestPermissionsResult calls it again once any permission is granted.
        if (!hasLocationPermission()) {
            requestLocationPermission()
            return
        }
        try {
            // Uses the provider's name, and falls back to the GPS provider constant if provider is
            // null.
            locationManager?.requestLocationUpdates(provider?.name ?: LocationManager.GPS_PROVIDER, minTime, minDistance, this)
        } catch (e: SecurityException) {
            Log.w("GpsTestActivity", "Unable to request location updates", e)
            setGpsSwitch(false)
            return
        }
        // State changes only after the request succeeds, so a SecurityException leaves started
        // false.
        started = true
        setGpsSwitch(true)
        setLoading(true)

        // Recomputes the default interval and distance from resources the same way onCreate does.
        // A toast only appears for non-default settings; for example, minTime 5000 shows 5.0
        // seconds.
        val isDefault = minTime == ((getString(R.string.pref_gps_min_time_default_sec).toDoubleOrNull() ?: 1.0) * 1000).toLong() &&
            minDistance == (getString(R.string.pref_gps_min_distance_default_meters).toFloatOrNull() ?: 0f)
        if (!isDefault) {
            Toast.makeText(
                this,
                getString(R.string.gps_set_location_listener, (minTime / 1000.0), minDistance),
                Toast.LENGTH_SHORT,
            ).show()
        }
        // Listeners are told only after the switch and loading state are set.
        listeners.forEach { it.gpsStart() }
    }

    private fun stopLocationUpdates() {
        // Updates are removed only if they were running, but the switch, the loading bar and
        // gpsStop are reset on every call, even when nothing was started.
        if (started) {
            try { locationManager?.removeUpdates(this) } catch (e: SecurityException) {
                Log.w("GpsTestActivity", "Unable to remove location updates", e)
            }
            started = false
        }
        setGpsSwitch(false)
        setLoading(false)
        listeners.forEach { it.gpsStop() }
    }

    /**
     * Either fine or coarse permission counts, so updates may be requested with coarse access
     * alone.
     */
    private fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
    }

    private fun requestLocationPermission() {
        // 1111 is the request code that onRequestPermissionsResult checks.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            ),
            1111,
        )
    }

    private fun showEnableGpsDialog() {
        // The positive button opens the system location settings; the negative button only
        // dismisses the dialog.
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.enable_gps_message))
            .setPositiveButton(getString(R.string.enable_gps_positive_button)) { _, _ ->
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            .setNegativeButton(getString(R.string.enable_gps_negative_button), null)
            .show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1111) {
            // A single grant, fine or coarse, is enough to start. An empty result array, as after
            // a cancelled request, counts as denied.
            val granted = grantResults.any { it == PackageManager.PERMISSION_GRANTED }
            if (granted) {
                startLocationUpdates()
            } else {
                setGpsSwitch(false)
                Toast.makeText(this, getString(R.string.enable_gps_message), Toast.LENGTH_SHORT).show()
            }
        }
    }

    // endregion

    // region Location Callbacks

    override fun onLocationChanged(location: Location) {
        // The location is cached for replay and used by updateDeclination before listeners see it,
        // so the next sensor event already uses the new declination.
        lastLocation = location
        updateDeclination()
        listeners.forEach { it.onLocationChanged(location) }
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        listeners.forEach { it.onStatusChanged(provider, status, extras) }
    }

    override fun onProviderEnabled(provider: String) {
        listeners.forEach { it.onProviderEnabled(provider) }
    }

    override fun onProviderDisabled(provider: String) {
        listeners.forEach { it.onProviderDisabled(provider) }
    }

    // region Sensor Callbacks

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onSensorChanged(event: SensorEvent) {
        // bearing stays a var because the true-north correction below may replace it.
        var bearing: Double
        val pitch: Double
        @Suppress("DEPRECATION")
        when (event.sensor.type) {
            // The legacy orientation sensor gives azimuth in degrees directly in values[0]; pitch
            // is reported as NaN for this sensor.
            Sensor.TYPE_ORIENTATION -> {
                bearing = event.values[0].toDouble()
                pitch = Double.NaN
            }
            Sensor.TYPE_ROTATION_VECTOR -> {
                // Until the fallback flag is set, the full vector is tried. An
                // IllegalArgumentException sets the flag, and the same event is retried with only
                // four components.
                if (!samsungVectorFallback) {
                    try {
                        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
                    } catch (iae: IllegalArgumentException) {
                        Log.e("GpsTestActivity", "Samsung device error? Will truncate vectors - $iae")
                        samsungVectorFallback = true
                        updateRotationFromVector(event.values)
                    }
                } else {
                    updateRotationFromVector(event.values)
                }
                // Each display rotation passes a different axis pair to remapCoordinateSystem, so
                // azimuth follows the screen as shown rather than the device's natural
                // orientation. ROTATION_0 and unknown values use the matrix as it is.
                when (getDisplayRotation()) {
                    Surface.ROTATION_0 -> SensorManager.getOrientation(rotationMatrix, orientation)
                    Surface.ROTATION_90 -> {
                        SensorManager.remapCoordinateSystem(
                            rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remappedMatrix)
                        SensorManager.getOrientation(remappedMatrix, orientation)
                    }
                    Surface.ROTATION_180 -> {
                        SensorManager.remapCoordinateSystem(
                            rotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, remappedMatrix)
                        SensorManager.getOrientation(remappedMatrix, orientation)
                    }
                    Surface.ROTATION_270 -> {
                        SensorManager.remapCoordinateSystem(
                            rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, remappedMatrix)
                        SensorManager.getOrientation(remappedMatrix, orientation)
                    }
                    else -> SensorManager.getOrientation(rotationMatrix, orientation)
                }
                // getOrientation returns radians, so an azimuth of -π/2 becomes -90 degrees; no
                // wrapping is applied unless the true-north branch runs.
                bearing = Math.toDegrees(orientation[0].toDouble())
                pitch = Math.toDegrees(orientation[1].toDouble())
            }
            else -> return
        }
        val field = geomagneticField
        // Declination is added only when a location is known and the true-north preference is on.
        // For example, bearing 350 with declination 15 gives 365, which is then passed to
        // AngleUtils.mod with 360.
        if (field != null && faceTrueNorth) {
            bearing = AngleUtils.mod((bearing + field.declination).toFloat(), 360f).toDouble()
        }
        listeners.forEach { it.onOrientationChanged(bearing, pitch) }
    }

    /**
     * API 30 and later read the activity's display and older releases the deprecated default
     * display; a null display counts as ROTATION_0.
     */
    private fun getDisplayRotation(): Int {
        return if (Build.VERSION.SDK_INT >= 30) {
            display?.rotation ?: Surface.ROTATION_0
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay?.rotation ?: Surface.ROTATION_0
        }
    }

    /**
     * Keeps only the first four components and drops any extra entries the sensor reports.
     */
    private fun updateRotationFromVector(values: FloatArray) {
        System.arraycopy(values, 0, vectorBuffer, 0, 4)
        SensorManager.getRotationMatrixFromVector(rotationMatrix, vectorBuffer)
    }

    // endregion

    // region GNSS Callbacks

    private fun registerGnssCallbacks() {
        // Only the status callback follows resume and pause here; measurements, navigation
        // messages and NMEA are registered separately.
        registerGnssStatus()
    }

    private fun stopGnssCallbacks() {
        unregisterGnssStatus()
    }

    private fun registerGnssStatus() {
        // A new callback object is built and stored on every call, so unregisterGnssStatus removes
        // the most recent one.
        gnssStatusCallback = object : GnssStatus.Callback() {
            override fun onStarted() {
                listeners.forEach { it.onGnssStarted() }
            }

            override fun onStopped() {
                listeners.forEach { it.onGnssStopped() }
            }

            override fun onFirstFix(ttffMillis: Int) {
                // Cached so addListener can replay the first-fix time.
                timeToFirstFix = ttffMillis
                listeners.forEach { it.onGnssFirstFix(ttffMillis) }
            }

            override fun onSatelliteStatusChanged(status: GnssStatus) {
                gnssStatus = status
                // Any satellite report ends the loading indicator started in startLocationUpdates.
                setLoading(false)
                listeners.forEach { it.onSatelliteStatusChanged(status) }
            }
        }
        // The callback object exists even without permission, so a later unregister still has an
        // object to pass.
        if (!hasLocationPermission()) return
        try {
            locationManager?.registerGnssStatusCallback(gnssStatusCallback!!)
        } catch (e: SecurityException) {
            Log.w("GpsTestActivity", "Unable to register GNSS status callback", e)
        }
    }

    private fun unregisterGnssStatus() {
        gnssStatusCallback?.let {
            try { locationManager?.unregisterGnssStatusCallback(it) } catch (e: SecurityException) {
                Log.w("GpsTestActivity", "Unable to unregister GNSS status callback", e)
            }
        }
    }

    private fun registerGnssMeasurements() {
        // Each event goes to listeners first. Individual measurements are logged only while
        // measurementOutput is true, so turning the preference off stops logging without
        // unregistering.
        measurementsCallback = object : GnssMeasurementsEvent.Callback() {
            override fun onGnssMeasurementsReceived(event: GnssMeasurementsEvent) {
                listeners.forEach { it.onGnssMeasurementsReceived(event) }
                if (measurementOutput) {
                    for (measurement in event.measurements) {
                        GnssLogger.logMeasurement(measurement)
                    }
                }
            }

            override fun onStatusChanged(status: Int) {
                // Maps the status code to a localized string; unknown codes use a generic string.
                val statusString = when (status) {
                    GnssMeasurementsEvent.Callback.STATUS_NOT_SUPPORTED -> getString(R.string.gnss_measurement_status_not_supported)
                    GnssMeasurementsEvent.Callback.STATUS_READY -> getString(R.string.gnss_measurement_status_ready)
                    GnssMeasurementsEvent.Callback.STATUS_LOCATION_DISABLED -> getString(R.string.gnss_measurement_status_loc_disabled)
                    else -> getString(R.string.gnss_status_unknown)
                }
                Log.d("GpsTestActivity", "GnssMeasurementsEvent.Callback.onStatusChanged() - $statusString")
                // The toast is posted through runOnUiThread and skipped when ContextChecks reports
                // the activity as not active.
                if (ContextChecks.isActivityActive(this@GpsTestActivity)) {
                    runOnUiThread { Toast.makeText(this@GpsTestActivity, statusString, Toast.LENGTH_SHORT).show() }
                }
            }
        }
        if (!hasLocationPermission()) return
        try {
            locationManager?.registerGnssMeasurementsCallback(measurementsCallback!!)
        } catch (e: SecurityException) {
            Log.w("GpsTestActivity", "Unable to register GNSS measurements callback", e)
        }
    }

    private fun unregisterGnssMeasurements() {
        measurementsCallback?.let {
            try { locationManager?.unregisterGnssMeasurementsCallback(it) } catch (e: SecurityException) {
                Log.w("GpsTestActivity", "Unable to unregister GNSS measurements callback", e)
            }
        }
    }

    private fun registerNmeaListener() {
        // The listener is created once and reused, so add and remove always receive the same
        // instance.
        if (nmeaListener == null) nmeaListener = OnNmeaMessageListener { message, timestamp ->
            onNmeaReceived(message, timestamp)
        }
        val lm = nmeaListener ?: return
        if (!hasLocationPermission()) return
        try {
            locationManager?.addNmeaListener(lm)
        } catch (e: SecurityException) {
            Log.w("GpsTestActivity", "Unable to add NMEA listener", e)
        }
    }

    private fun unregisterNmeaListener() {
        nmeaListener?.let {
            try { locationManager?.removeNmeaListener(it) } catch (e: SecurityException) {
                Log.w("GpsTestActivity", "Unable to remove NMEA listener", e)
            }
        }
    }

    /**
     * NMEA sentences always reach listeners; logging depends on nmeaOutput, and with timestamp
     * output off Long.MIN_VALUE is passed in place of the timestamp.
     */
    private fun onNmeaReceived(message: String, timestamp: Long) {
        listeners.forEach { it.onNmeaMessage(message, timestamp) }
        if (nmeaOutput) {
            val ts = if (nmeaTimestampOutput) timestamp else Long.MIN_VALUE
            GnssLogger.logNmea(message, ts)
        }
    }

    private fun registerNavigationMessage() {
        // Created once; later calls register the same callback object again.
        if (navigationMessageCallback == null) {
            navigationMessageCallback = object : GnssNavigationMessage.Callback() {
                override fun onGnssNavigationMessageReceived(event: GnssNavigationMessage) {
                    // Navigation messages are only logged, not forwarded to listeners.
                    GnssLogger.logNavigationMessage(event)
                }
                override fun onStatusChanged(status: Int) {
                    val statusString = when (status) {
                        GnssNavigationMessage.Callback.STATUS_NOT_SUPPORTED -> getString(R.string.gnss_nav_msg_status_not_supported)
                        GnssNavigationMessage.Callback.STATUS_READY -> getString(R.string.gnss_nav_msg_status_ready)
                        GnssNavigationMessage.Callback.STATUS_LOCATION_DISABLED -> getString(R.string.gnss_nav_msg_status_loc_disabled)
                        else -> getString(R.string.gnss_status_unknown)
                    }
                    Log.d("GpsTestActivity", "GnssNavigationMessage.Callback.onStatusChanged() - $statusString")
                    if (ContextChecks.isActivityActive(this@GpsTestActivity)) {
                        runOnUiThread { Toast.makeText(this@GpsTestActivity, statusString, Toast.LENGTH_SHORT).show() }
                    }
                }
            }
        }
        if (!hasLocationPermission()) return
        try { locationManager?.registerGnssNavigationMessageCallback(navigationMessageCallback!!) } catch (e: SecurityException) { Log.w("GpsTestActivity", "Unable to register GNSS navigation message callback", e) }
    }

    private fun unregisterNavigationMessage() {
        navigationMessageCallback?.let {
            try { locationManager?.unregisterGnssNavigationMessageCallback(it) } catch (e: SecurityException) {
                Log.w("GpsTestActivity", "Unable to unregister GNSS navigation message callback", e)
            }
        }
    }

    private fun applyKeepScreenOn(prefs: SharedPreferences) {
        // keepScreenOn defaults to true when the preference is absent.
        window.decorView.keepScreenOn = prefs.getBoolean(getString(R.string.pref_key_keep_screen_on), true)
    }

    /**
     * Reads seconds and meters with the literal defaults "1" and "0", while onCreate uses resource
     * defaults, and returns early when nothing changed. For example, "5" and "10" give 5000 ms and
     * 10 m. While running, requestLocationUpdates is called again with the same listener, which
     * replaces the earlier request rather than adding a second one.
     */
    private fun applyLocationUpdates(prefs: SharedPreferences) {
        val timeSec = prefs.getString(getString(R.string.pref_key_gps_min_time), "1")?.toDoubleOrNull() ?: 1.0
        val distM = prefs.getString(getString(R.string.pref_key_gps_min_distance), "0")?.toFloatOrNull() ?: 0f
        val newTime = (1000 * timeSec).toLong()
        if (minTime == newTime && minDistance == distM) return
        minTime = newTime
        minDistance = distM
        if (started && hasLocationPermission()) {
            try {
                locationManager?.requestLocationUpdates(provider?.name ?: LocationManager.GPS_PROVIDER, minTime, minDistance, this)
                Toast.makeText(this, getString(R.string.gps_set_location_listener, timeSec, minDistance), Toast.LENGTH_SHORT).show()
            } catch (e: SecurityException) {
                Log.w("GpsTestActivity", "Unable to update location request parameters", e)
            }
        }
    }

    private fun applyTrueNorth(prefs: SharedPreferences) {
        // The true-north correction is on unless the preference turns it off.
        faceTrueNorth = prefs.getBoolean(getString(R.string.pref_key_true_north), true)
    }

    private fun applyMeasurementOutput(prefs: SharedPreferences) {
        // Turning the preference on registers the measurement callback here; turning it off only
        // stops logging, and the callback stays registered until onPause.
        measurementOutput = prefs.getBoolean(getString(R.string.pref_key_measurement_output), false)
        if (measurementOutput) registerGnssMeasurements()
    }

    private fun applyNavigationMessageOutput(prefs: SharedPreferences) {
        // Unlike measurements, navigation messages are unregistered as soon as the preference is
        // off.
        if (prefs.getBoolean(getString(R.string.pref_key_navigation_message_output), false)) {
            registerNavigationMessage()
        } else {
            unregisterNavigationMessage()
        }
    }

    private fun applyNmeaOutput(prefs: SharedPreferences) {
        nmeaOutput = prefs.getBoolean(getString(R.string.pref_key_nmea_output), true)
        // Both NMEA flags default to true.
        nmeaTimestampOutput = prefs.getBoolean(getString(R.string.pref_key_nmea_timestamp_output), true)
    }

    private fun registerSensorListener() {
        // Prefers the rotation vector sensor at a requested 16,000 microsecond period, about 62.5
        // events per second. If GnssLogger reports support but no default sensor exists, nothing
        // is registered. Otherwise the deprecated orientation sensor is used at SENSOR_DELAY_GAME.
        sensorManager?.let { sm ->
            if (GnssLogger.isRotationVectorSensorSupported(this)) {
                val rotSensor = sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
                if (rotSensor != null) {
                    sm.registerListener(this, rotSensor, 16_000)
                    return
                }
            } else {
                @Suppress("DEPRECATION")
                val sensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION)
                if (sensor != null) {
                    sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
                }
            }
        }
    }

    // endregion

    private fun updateDeclination() {
        // GeomagneticField takes latitude and longitude in degrees, altitude in meters and time in
        // epoch milliseconds; it is rebuilt for every location.
        lastLocation?.let { loc ->
            geomagneticField = GeomagneticField(
                loc.latitude.toFloat(),
                loc.longitude.toFloat(),
                loc.altitude.toFloat(),
                loc.time,
            )
        }
    }
}
