package com.zalronex.coordinatemap.Activity

import com.amap.api.maps.model.LatLng
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class UpdateAddressCoroutine(
    private val index: Int,
    private val activity: MainMapsComposeActivity,
    private val fallback: String,
    private val point: LatLng,
) {
    suspend fun run() {
        // The lookup runs on IO, so results can arrive out of order; hence the request id check.
        val address = withContext(Dispatchers.IO) { PlaceLookupCoroutine(point).run() }
        // A newer lookup has started; drop this result
        if (index != activity.addressRequestId) return
        activity.addressText = activity.formatAddress(address ?: fallback)
        // Refresh followGps in uiState only while the info panel is shown.
        if (activity.uiState.infoPanelVisible) {
            activity.uiState = activity.uiState.copy(
                followGps = activity.followGps,
            )
        }
    }
}
