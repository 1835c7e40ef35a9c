/*
 * Handles one numbered reverse geocoding request, showing its formatted address on the activity or
 * a long toast when none comes back.
 */
package com.zalronex.coordinatemap.Activity

import android.widget.Toast
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult

class RegeocodeListener(
    private val index: Int,
    private val activity: MainMapsComposeActivity,
) : GeocodeSearch.OnGeocodeSearchListener {
    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        val name = result?.regeocodeAddress?.formatAddress
        // Stale replies are dropped: a listener built with index 3 does nothing once
        // searchRequestId is 4.
        if (index != activity.searchRequestId) return
        if (!name.isNullOrBlank()) activity.showSearchedAddress(name)
        else Toast.makeText(activity, "抱歉，未能找到结果", Toast.LENGTH_LONG).show()
    }
    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {}
}
