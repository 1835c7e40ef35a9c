/*
 * Runs a location client and writes each successful fix into the watermark's Compose states. start
 * must run before any fix can arrive, and stop ends the updates and releases the client.
 */
package app.camera

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import geo.CoordConverter
import geo.DmsConverter
import java.text.DecimalFormat

/**
 * Location lines of the watermark camera: every fix (every 2 s, with address) is turned to WGS84 and written
 * into the camera's states, as decimal degrees with 7 places (style "1") or DMS, altitude as "00.00".
 */
class WatermarkLocationTracker(
    private val context: Context,
    private val latValue: MutableState<String>,
    private val lngValue: MutableState<String>,
    private val altValue: MutableState<String>,
    private val latLngStyle: MutableState<String?>,
    private val latText: MutableState<String>,
    private val lngText: MutableState<String>,
    private val eleText: MutableState<String>,
    private val addrText: MutableState<String>
) {
    /**
     * Null until start succeeds and again after stop, so stop does nothing when start failed or
     * was never called.
     */
    private var client: AMapLocationClient? = null

    fun start() {
        try {
            // The privacy flags are set before the client is created. An exception from any of
            // these steps or from construction is caught and logged, which leaves client null.
            AMapLocationClient.updatePrivacyShow(context, true, true)
            AMapLocationClient.updatePrivacyAgree(context, true)
            val locationClient = AMapLocationClient(context)
            locationClient.setLocationOption(AMapLocationClientOption().setNeedAddress(true).setInterval(2000))
            locationClient.setLocationListener { onLocation(it) }
            locationClient.startLocation()
            client = locationClient
        } catch (e: Exception) {
            Log.e("WatermarkLocation", "定位启动失败", e)
        }
    }

    fun stop() {
        client?.stopLocation()
        client?.onDestroy()
        client = null
    }

    private fun onLocation(location: AMapLocation?) {
        // Null and failed fixes are dropped, so the states keep the values of the last good fix.
        if (location == null || location.errorCode != AMapLocation.LOCATION_SUCCESS) return
        val wgs = CoordConverter.toWgs84(location.latitude, location.longitude, 2)
        val decimal = DecimalFormat("0.0000000")
        latValue.value = decimal.format(wgs.latitude)
        lngValue.value = decimal.format(wgs.longitude)
        // The pattern pads to at least two integer digits and exactly two decimals: 5.3 becomes
        // 05.30 and 1234.567 becomes 1234.57.
        altValue.value = DecimalFormat("00.00").format(location.altitude)
        // Only the exact string "1" selects decimal degrees. null or any other value gives DMS,
        // which is built from the unformatted WGS84 values.
        if (latLngStyle.value == "1") {
            latText.value = "纬度:" + latValue.value
            lngText.value = "经度:" + lngValue.value
        } else {
            latText.value = "纬度:" + DmsConverter.toDms(wgs.latitude)
            lngText.value = "经度:" + DmsConverter.toDms(wgs.longitude)
        }
        eleText.value = "海拔:" + altValue.value
        // A missing address leaves just the label.
        addrText.value = "地址:" + (location.address ?: "")
    }
}
