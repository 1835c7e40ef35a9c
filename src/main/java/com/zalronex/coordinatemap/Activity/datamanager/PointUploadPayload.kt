/*
 * Bundles a room point with its map geometry as one upload item.
 */
package com.zalronex.coordinatemap.Activity.datamanager

import com.zalronex.coordinatemap.DataModel.model.Bean.MapGeometryBean
import app.circle.model.RoomPoint

internal data class PointUploadPayload(
    val pointData: RoomPoint,
    val geometry: MapGeometryBean,
)
