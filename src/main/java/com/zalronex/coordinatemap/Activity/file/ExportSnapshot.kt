/*
 * Groups the points, polylines and polygons gathered for one export run.
 */
package com.zalronex.coordinatemap.Activity.file

import app.circle.model.ExtendedRecord
import app.circle.model.RoomPoint
import app.circle.model.SummaryRecord

internal data class ExportSnapshot(
    val pointDatas: List<RoomPoint>,
    val polylines: List<SummaryRecord>,
    val polygons: List<ExtendedRecord>,
)
