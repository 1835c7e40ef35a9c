package com.zalronex.coordinatemap.Activity

import com.amap.api.maps.model.LatLng

private class DistanceResultCoroutine(
    private val pair: Pair<Int, Int>,
    private val activity: MainMapsComposeActivity,
    private val points: List<LatLng>,
    private val matrix: Array<FloatArray>,
) {
    suspend fun run(): MainMapsComposeActivity.PairDistance {
        val (start, end) = pair
        // When fetchRouteDistance returns null, matrix[start][end] is used, so every pair gets a
        // distance.
        return MainMapsComposeActivity.PairDistance(
            start,
            end,
            activity.fetchRouteDistance(points[start], points[end]) ?: matrix[start][end],
        )
    }
}
