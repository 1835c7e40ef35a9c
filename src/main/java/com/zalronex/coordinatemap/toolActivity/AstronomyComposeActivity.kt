/*
 * Shows the astronomy screen and supplies it with the device position. At launch, and whenever the
 * screen asks, it checks the location permission and requests it if needed, then starts a single
 * high-accuracy AMap fix. A successful fix is converted to WGS84 and stored in locationState,
 * while statusText carries progress and error messages. Both are Compose state, so AstronomyScreen
 * recomposes when either changes. The location client is created lazily once and released in
 * onDestroy.
 */
package com.zalronex.coordinatemap.toolActivity

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.zalronex.coordinatemap.Activity.data
import geo.CoordConverter
import ui.ContentSurface

class AstronomyComposeActivity : AppCompatActivity() {

    /**
     * Stays null until the first successful fix; failed fixes and denied permission leave the last
     * good value in place.
     */
    private val locationState = mutableStateOf<AstronomyLocation?>(null)
    private val statusText = mutableStateOf("正在获取当前位置…")
    /**
     * Null before the first request, after a failed construction and after onDestroy; otherwise
     * the same client is reused for every request.
     */
    private var locationClient: AMapLocationClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureSystemBars()
        data.get().addActivity(this)
        setContent {
            BackHandler(onBack = { finish() })
            ContentSurface {
                AstronomyScreen(
                    currentLocation = locationState.value,
                    locationText = statusText.value,
                    onBack = { finish() },
                    onRequestLocation = { checkLocationPermission() }
                )
            }
        }
        checkLocationPermission()
    }

    override fun onDestroy() {
        locationClient?.stopLocation()
        locationClient?.onDestroy()
        locationClient = null
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Only the first result is checked, which is ACCESS_FINE_LOCATION because it comes
            // first in the request array; a denial only changes the status message.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocating()
            } else {
                statusText.value = "未授予定位权限，已使用默认北京坐标，可手动输入"
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The permission prompt and other system windows take focus, so the hidden-bar setup is
        // reapplied each time focus returns.
        if (hasFocus) {
            configureSystemBars()
        }
    }

    private fun configureSystemBars() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        insetsController.hide(WindowInsetsCompat.Type.systemBars())
        insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    private fun startLocating() {
        statusText.value = "正在获取当前位置…"
        // These privacy calls run on every request and before the client is constructed below.
        AMapLocationClient.updatePrivacyShow(this, true, true)
        AMapLocationClient.updatePrivacyAgree(this, true)
        if (locationClient == null) {
            // runCatching turns a constructor exception into null, so the ?. calls below do
            // nothing and the next startLocating call tries to build the client again.
            locationClient = kotlin.runCatching { AMapLocationClient(applicationContext) }.getOrNull()
            locationClient?.setLocationOption(
                AMapLocationClientOption().apply {
                    isLocationCacheEnable = true
                    isNeedAddress = false
                    isOnceLocation = true
                    isOnceLocationLatest = true
                    locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                }
            )
            // The listener is attached only when the client is created, so repeated requests do
            // not add more listeners.
            locationClient?.setLocationListener { location ->
                onLocationResult(location)
            }
        }
        // Stopping first restarts a request that may still be running, e.g. when the user asks
        // again before the previous fix arrives.
        locationClient?.stopLocation()
        locationClient?.startLocation()
    }

    private fun onLocationResult(location: AMapLocation?) {
        if (location == null) return
        if (location.errorCode != AMapLocation.LOCATION_SUCCESS) {
            // Shows the SDK's error text, or a prompt to enter coordinates by hand when errorInfo
            // is null.
            statusText.value = "定位失败：${location.errorInfo ?: "请手动输入经纬度"}"
            return
        }
        // Convert the AMap fix to WGS84 coordinates
        val wgs84 = CoordConverter.toWgs84(location.latitude, location.longitude, 2)
        locationState.value = AstronomyLocation(
            latitude = wgs84.latitude,
            longitude = wgs84.longitude,
            accuracyMeters = location.accuracy
        )
        // Accuracy in meters is truncated for display, e.g. 23.8 shows as 23m.
        statusText.value = "已使用当前位置（WGS84，精度约 ${location.accuracy.toInt()}m）"
        locationClient?.stopLocation()
    }

    private fun checkLocationPermission() {
        val granted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        if (granted == PackageManager.PERMISSION_GRANTED) {
            startLocating()
        } else {
            statusText.value = "等待定位权限，用于默认填充当前位置"
            // The answer arrives in onRequestPermissionsResult and is matched by
            // REQUEST_LOCATION_PERMISSION.
            requestPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                REQUEST_LOCATION_PERMISSION
            )
        }
    }

    private companion object {
        private const val REQUEST_LOCATION_PERMISSION = 4107
    }
}
