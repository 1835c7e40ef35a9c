/*
 * Reverse-geocodes a point through the Tianditu geocoder with the configured key on the IO
 * dispatcher, returning the formatted address, or null when there is no result or address.
 */
package com.zalronex.coordinatemap.Activity.waypoint

import com.amap.api.maps.model.LatLng
import config.ApiKeys
import location2.TiandituGeocoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object AddressLookupContinuation {
    suspend fun lookup(latLng: LatLng): String? =
        withContext(Dispatchers.IO) {
            TiandituGeocoder.reverseGeocode(
                latLng.latitude,
                latLng.longitude,
                ApiKeys.geocoderKey(),
            )?.formattedAddress
        }
}
