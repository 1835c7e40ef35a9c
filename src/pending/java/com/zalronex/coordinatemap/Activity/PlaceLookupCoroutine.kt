package com.zalronex.coordinatemap.Activity

import com.amap.api.maps.model.LatLng
import config.ServiceConfig
import location2.TiandituGeocoder

private class PlaceLookupCoroutine(
    private val point: LatLng,
) {
    /**
     * Null when reverseGeocode returns null; UpdateAddressCoroutine then uses its fallback text.
     */
    suspend fun run(): String? =
        TiandituGeocoder.reverseGeocode(point.latitude, point.longitude, ServiceConfig.apiKey())
            ?.formattedAddress
}
