package com.zalronex.coordinatemap.Activity

import com.amap.api.maps.model.LatLng
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

private class DistanceMatrixCoroutine(
    private val pairs: List<Pair<Int, Int>>,
    private val activity: MainMapsComposeActivity,
    private val points: List<LatLng>,
    private val matrix: Array<FloatArray>,
) {
    suspend fun CoroutineScope.run(): List<MainMapsComposeActivity.PairDistance> {
        // Starts every pair at once on IO, as children of the caller's scope.
        val deferred = pairs.map { pair ->
            async(Dispatchers.IO) {
                DistanceResultCoroutine(pair, activity, points, matrix).run()
            }
        }
        // Results keep the order of pairs; any failed request makes awaitAll throw.
        return deferred.awaitAll()
    }
}
