package com.zalronex.coordinatemap.Activity

import com.amap.api.maps.model.LatLng
import config.ServiceConfig
import location2.TiandituGeocoder

private class AddressLookupCoroutine(
    private val point: LatLng,
) {
    /**
     * Null results and blank names make ApplyAddressCoroutine fall back to AMap.
     */
    suspend fun run(): String? =
        TiandituGeocoder.reverseGeocode(point.latitude, point.longitude, ServiceConfig.apiKey())
            ?.formattedAddress
}
