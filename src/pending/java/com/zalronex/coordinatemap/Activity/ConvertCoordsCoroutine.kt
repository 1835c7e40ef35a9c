package com.zalronex.coordinatemap.Activity

import com.amap.api.maps.model.LatLng
import config.ServiceConfig
import geo.CoordConverter
import location2.TiandituDriveRoute
import location2.TiandituDriveRoute.LatLngPoint

private class ConvertCoordsCoroutine(
    private val start: LatLng,
    private val end: LatLng,
    private val mode: Int,
) {
    suspend fun run() =
        listOf(start, end).map { point ->
            val converted = if (mode == 0) {
                LatLngPoint(point.latitude, point.longitude)
            } else {
                val p = CoordConverter.toWgs84(point.latitude, point.longitude, 2)
                LatLngPoint(p.latitude, p.longitude)
            }
            converted
        }.let { TiandituDriveRoute.requestRoute(it, ServiceConfig.apiKey()) }
}
