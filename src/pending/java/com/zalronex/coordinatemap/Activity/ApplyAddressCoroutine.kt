package com.zalronex.coordinatemap.Activity

import com.amap.api.maps.model.LatLng
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class ApplyAddressCoroutine(
    private val index: Int,
    private val activity: MainMapsComposeActivity,
    private val point: LatLng,
    private val lookupPoint: LatLng,
) {
    suspend fun run() {
        val name = withContext(Dispatchers.IO) { AddressLookupCoroutine(lookupPoint).run() }
        // A newer search has started; drop this result
        if (index != activity.searchRequestId) return
        // A null or blank name falls back to AMap regeocoding of point, not lookupPoint, with the
        // same index.
        if (!name.isNullOrBlank()) activity.showSearchedAddress(name)
        else activity.regeocodeWithAmap(point, index)
    }
}
