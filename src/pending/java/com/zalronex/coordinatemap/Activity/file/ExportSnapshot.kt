package com.zalronex.coordinatemap.Activity.file

/**
 * Point, line and polygon lists gathered together for one export.
 */
internal data class ExportSnapshot(
    val pointDatas: List<PointData>,
    val polylines: List<LineData>,
    val polygons: List<PolygonData>,
)
