/*
 * Builds the track detail screen. Top-level helpers turn a TrackDetail into summary metrics,
 * per-segment summaries and chart series, and TrackDetailComposables shows these in tabs under a
 * map preview. TrackMapView loads the detail once per trackId on the IO dispatcher. After that,
 * every chart tap, chart drag or segment click calls back with a TrackMapPreviewState, so the
 * caller can redraw the map. Charts place each point at a progress value in 0..1 and show a window
 * 1 / zoom wide starting at offset.
 */
package com.zalronex.coordinatemap.Activity.track

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import app.export2.TrackExporter
import app.track.TrackDetail
import com.amap.api.maps.MapView
import de.mivabex.opentracks.data.OpenTracksRepository
import de.mivabex.opentracks.data.models.TrackPoint
import de.mivabex.opentracks.data.statistics.TrackStatisticsUpdater
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Index of the chart point nearest to x. The chart shows the progress window
 * [offset, offset + 1 / zoom] across width pixels; -1 when there is nothing to pick.
 */
internal fun computeChartSegments(x: Float, width: Float, points: List<TrackChartPointUi>, zoom: Float, offset: Float): Int {
    if (points.isEmpty() || width <= 0f || zoom <= 0f) return -1
    // Turns the pixel into progress. For example, zoom 2, offset 0.25 and x 50 of width 200 give
    // 0.25 + 0.25 / 2 = 0.375.
    val target = offset + x / width / zoom
    var best = 0
    // A linear scan; the strict less-than keeps the earlier index on a tie.
    for (i in points.indices) {
        if (abs(points[i].progress - target) < abs(points[best].progress - target)) best = i
    }
    return best
}

/** Width of the chart in pixels (0 before the first layout). */
internal fun getTitleHeight(state: MutableState<Float>): Float = state.value

/** Stores the last horizontal drag step. */
internal fun setTopBarOffset(state: MutableState<Float>, value: Float) {
    state.value = value
}

/**
 * Returns the value held by state, such as the drag step stored by setTopBarOffset.
 */
internal fun getTopBarPadding(state: MutableState<Float>): Float = state.value

/** The largest window start at this zoom: the window is 1 / zoom wide. */
internal fun scaleDimension(zoom: Float): Float = (1f - 1f / zoom).coerceAtLeast(0f)

/**
 * Great-circle distance by the haversine formula on a sphere of radius 6,371 km; for example,
 * 0.001° of latitude comes to about 111 m.
 */
private fun distanceMeters(from: TrackPoint, to: TrackPoint): Double {
    val lat1 = Math.toRadians(from.latitude)
    val lat2 = Math.toRadians(to.latitude)
    val dLat = lat2 - lat1
    val dLon = Math.toRadians(to.longitude - from.longitude)
    val a = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLon / 2) * sin(dLon / 2)
    return 2 * atan2(sqrt(a), sqrt(1 - a)) * 6_371_000.0
}

/**
 * Whole seconds as hours:minutes:seconds. Negative input shows 00:00:00 and hours are not capped;
 * for example, 3,725,000 ms gives 01:02:05.
 */
internal fun formatDurationMillis(millis: Long): String {
    val seconds = (millis / 1000).coerceAtLeast(0)
    return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
}

/**
 * Metres to kilometres with two decimals; for example, 1234.0 gives 1.23. Locale.US keeps the
 * decimal point a dot.
 */
private fun km(meters: Double) = String.format(Locale.US, "%.2f", meters / 1000.0)

/**
 * One decimal, always with a dot because of Locale.US.
 */
private fun one(value: Double) = String.format(Locale.US, "%.1f", value)

/**
 * Twelve summary cards from the whole-track statistics, the first two highlighted. Speeds go from
 * m/s to km/h by ×3.6, so 2.5 m/s shows as 9.00. Altitudes show "--" when the statistics have
 * none, and so do start or stop times of 0 or less.
 */
internal fun buildMetrics(detail: TrackDetail): List<TrackMetricUi> {
    val s = detail.statistics
    // Formats in the device's time zone with the default locale.
    val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    return listOf(
        TrackMetricUi("总距离", km(s.totalDistanceMeters), "km", highlight = true),
        TrackMetricUi("总时长", formatDurationMillis(s.totalTimeMillis), highlight = true),
        TrackMetricUi("运动时间", formatDurationMillis(s.movingTimeMillis)),
        TrackMetricUi("平均速度", String.format(Locale.US, "%.2f", s.averageMovingSpeedMetersPerSecond * 3.6), "km/h"),
        TrackMetricUi("最高速度", String.format(Locale.US, "%.2f", s.maxSpeedMetersPerSecond * 3.6), "km/h"),
        TrackMetricUi("轨迹点数", s.numPoints.toString()),
        TrackMetricUi("最高海拔", if (s.hasAltitude()) one(s.maxAltitudeMeters) else "--", "m"),
        TrackMetricUi("最低海拔", if (s.hasAltitude()) one(s.minAltitudeMeters) else "--", "m"),
        TrackMetricUi("累计爬升", one(s.totalAltitudeGainMeters), "m"),
        TrackMetricUi("累计下降", one(s.totalAltitudeLossMeters), "m"),
        TrackMetricUi("开始时间", if (s.startTimeMillis > 0) time.format(Date(s.startTimeMillis)) else "--"),
        TrackMetricUi("结束时间", if (s.stopTimeMillis > 0) time.format(Date(s.stopTimeMillis)) else "--"),
    )
}

/** One summary per recorded segment; sourceIndexRange points into detail.points. */
internal fun buildIntervals(detail: TrackDetail): List<TrackIntervalSummaryUi> {
    // A running offset, so each segment's range continues where the last one ended: sizes 3 and 4
    // give 0 until 3 and 3 until 7.
    var start = 0
    // Each segment gets a 1-based index and its own statistics, recomputed by
    // TrackStatisticsUpdater from that segment's points alone.
    return detail.segmentPoints.mapIndexed { index, points ->
        val statistics = TrackStatisticsUpdater(points).trackStatistics
        val range = start until start + points.size
        start += points.size
        TrackIntervalSummaryUi(
            index = index + 1,
            distanceMeters = statistics.totalDistanceMeters,
            durationMillis = statistics.totalTimeMillis,
            avgSpeedMetersPerSecond = statistics.averageMovingSpeedMetersPerSecond,
            altitudeGainMeters = statistics.totalAltitudeGainMeters,
            pointCount = statistics.numPoints,
            segmentPoints = points,
            sourceIndexRange = range
        )
    }
}

/** Altitude and speed over distance or time; a track needs two points for a chart. */
internal fun buildSeries(points: List<TrackPoint>, type: TrackGroupType): List<TrackChartSeriesUi> {
    // Fewer than two points give no series, which ChartTab shows as a message.
    if (points.size < 2) return emptyList()
    val cumulative = DoubleArray(points.size)
    val speeds = DoubleArray(points.size)
    // Builds the cumulative distance from point 0 and a speed in km/h for each point. That speed
    // is the recorded one when present, else the step distance over the elapsed time, else (for a
    // same or earlier timestamp) the previous point's speed.
    for (i in 1 until points.size) {
        val step = distanceMeters(points[i - 1], points[i])
        cumulative[i] = cumulative[i - 1] + step
        val seconds = (points[i].timeMillis - points[i - 1].timeMillis) / 1000.0
        speeds[i] = points[i].speed?.toDouble()?.times(3.6) ?: if (seconds > 0) step / seconds * 3.6 else speeds[i - 1]
    }
    // Point 0 has no step before it, so without a recorded speed it borrows point 1's.
    speeds[0] = points[0].speed?.toDouble()?.times(3.6) ?: speeds[1]
    val startTime = points.first().timeMillis
    // Both totals are floored so that progress never divides by zero; a track that never moves, or
    // whose times are all equal, gives progress 0 throughout.
    val totalTime = (points.last().timeMillis - startTime).coerceAtLeast(1L).toFloat()
    val totalDistance = cumulative.last().coerceAtLeast(1e-9)
    // Progress runs from 0 to 1 along the chosen axis; for example, a point 3 km into a 12 km
    // track sits at 0.25 on the distance axis.
    fun progress(i: Int) = if (type == TrackGroupType.Distance) (cumulative[i] / totalDistance).toFloat() else (points[i].timeMillis - startTime) / totalTime
    // The label shows the distance in km or the elapsed time since the first point, matching the
    // axis.
    fun xLabel(i: Int) = if (type == TrackGroupType.Distance) km(cumulative[i]) + "km" else formatDurationMillis(points[i].timeMillis - startTime)

    fun series(title: String, color: Color, unit: String, values: List<Double>): TrackChartSeriesUi {
        val chartPoints = points.indices.map { i ->
            TrackChartPointUi(progress(i), values[i].toFloat(), i, xLabel(i), one(values[i]) + unit, points[i])
        }
        // The minimum and maximum over every value give the min, max and y-axis labels; the middle
        // y label is their average.
        val min = values.min()
        val max = values.max()
        return TrackChartSeriesUi(
            title = title,
            accentColor = color,
            points = chartPoints,
            xAxisMode = type,
            xAxisTitle = type.label,
            yAxisTitle = unit,
            xStartLabel = xLabel(0),
            xMiddleLabel = if (type == TrackGroupType.Distance) km(totalDistance / 2) + "km" else formatDurationMillis(((totalTime / 2).toLong())),
            xEndLabel = xLabel(points.lastIndex),
            yTopLabel = one(max),
            yMiddleLabel = one((max + min) / 2),
            yBottomLabel = one(min),
            minLabel = "最小 " + one(min) + unit,
            maxLabel = "最大 " + one(max) + unit,
            endLabel = "终点 " + one(values.last()) + unit
        )
    }

    val result = mutableListOf<TrackChartSeriesUi>()
    // The altitude series is added only when at least one point has an altitude, and missing
    // altitudes are charted as 0. Speed is always added, so a chart tab shows one or two series.
    if (points.any { it.altitude != null }) {
        result += series("海拔", Color(0xFF2E7D32), "m", points.map { it.altitude ?: 0.0 })
    }
    result += series("速度", Color(0xFF1565C0), "km/h", speeds.toList())
    return result
}

/**
 * Composables for the track detail screen; only trackTheme and TrackMapView are reachable from
 * outside.
 */
internal object TrackDetailComposables {

    @Composable
    fun trackTheme(content: @Composable () -> Unit) {
        MaterialTheme(content = content)
    }

    /**
     * The detail screen: top bar (back, name, 导出), the map preview, and the 统计 / 图表 / 分段统计 tabs.
     * loadDetail runs off the UI thread; onPreviewChanged redraws the map.
     */
    @Composable
    fun TrackMapView(
        trackId: Long,
        mapView: MapView?,
        loadDetail: () -> TrackDetail,
        onBack: () -> Unit,
        onPreviewChanged: (TrackDetail, TrackMapPreviewState) -> Unit
    ) {
        // Screen state kept across recompositions: the loaded detail, whether loading failed, the
        // current tab and whether the export dialog is open.
        var detail by remember { mutableStateOf<TrackDetail?>(null) }
        var failed by remember { mutableStateOf(false) }
        var tab by remember { mutableStateOf(TrackStatsType.Statistics) }
        var exporting by remember { mutableStateOf(false) }
        // Runs once per trackId. runCatching on the IO dispatcher turns an exception from
        // loadDetail into failed, and a success sends a preview with no point or segment picked.
        LaunchedEffect(trackId) {
            val loaded = withContext(Dispatchers.IO) { runCatching(loadDetail) }
            loaded.onSuccess {
                detail = it
                onPreviewChanged(it, TrackMapPreviewState(null, emptyList()))
            }.onFailure { failed = true }
        }
        // Ignores any selection until the detail has loaded.
        val preview: (TrackMapPreviewState) -> Unit = { state -> detail?.let { onPreviewChanged(it, state) } }

        Column(Modifier.fillMaxSize().background(Color(0xFFF5F7FB))) {
            Row(
                Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.primary).padding(top = 24.dp, start = 4.dp, end = 4.dp, bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.White)
                }
                Text(
                    detail?.track?.name?.ifBlank { null } ?: "轨迹详情",
                    color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f)
                )
                if (detail != null) {
                    TextButton(onClick = { exporting = true }) { Text("导出", color = Color.White) }
                }
            }
            // The MapView comes from the caller and is shown as it is; a null view leaves no map
            // area.
            if (mapView != null) {
                AndroidView(factory = { mapView }, modifier = Modifier.fillMaxWidth().height(240.dp))
            }
            val current = detail
            if (current == null) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(if (failed) "轨迹不存在" else "加载中…", color = Color(0xFF757575))
                }
                // Until loading ends, the column shows only the message and stops here, so the
                // tabs never see a null detail.
                return@Column
            }
            // The tab index is the enum ordinal, so the order of TrackStatsType sets the order of
            // the tabs.
            TabRow(selectedTabIndex = tab.ordinal) {
                TrackStatsType.values().forEach { type ->
                    Tab(selected = tab == type, onClick = { tab = type }, text = { Text(type.label) })
                }
            }
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Metrics and intervals are rebuilt on each recomposition of this column; only the
                // chart series are remembered, inside ChartTab.
                when (tab) {
                    TrackStatsType.Statistics -> MetricGrid(buildMetrics(current))
                    TrackStatsType.Chart -> ChartTab(current, preview)
                    TrackStatsType.Intervals -> IntervalList(buildIntervals(current), preview)
                }
            }
        }
        // Read again after the Column, because its early return ends only the Column's own lambda.
        val current = detail
        if (exporting && current != null) {
            ExportDialog(current, onDismiss = { exporting = false })
        }
    }

    @Composable
    private fun MetricGrid(metrics: List<TrackMetricUi>) {
        // Two cards per row; a lone last card gets an empty weighted spacer, so it keeps half the
        // width.
        metrics.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                row.forEach { metric ->
                    Card(Modifier.weight(1f)) {
                        Column(Modifier.padding(12.dp)) {
                            Text(metric.label, fontSize = 12.sp, color = Color(0xFF757575))
                            Text(
                                metric.value + (metric.unit?.let { " $it" } ?: ""),
                                fontSize = if (metric.highlight) 20.sp else 16.sp,
                                fontWeight = FontWeight.SemiBold,
                                color = if (metric.highlight) MaterialTheme.colorScheme.primary else Color(0xFF212121)
                            )
                        }
                    }
                }
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }

    @Composable
    private fun ChartTab(detail: TrackDetail, preview: (TrackMapPreviewState) -> Unit) {
        // The axis choice and the selected index live here and are shared by every chart in the
        // tab. A tap on one chart therefore marks the same track point on the other.
        var group by remember { mutableStateOf(TrackGroupType.Distance) }
        var selectedIndex by remember { mutableStateOf<Int?>(null) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TrackGroupType.values().forEach { type ->
                TextButton(onClick = { group = type }) {
                    Text(type.label, fontWeight = if (group == type) FontWeight.Bold else FontWeight.Normal)
                }
            }
        }
        // Series are rebuilt only when the detail or the axis changes.
        val allSeries = remember(detail, group) { buildSeries(detail.points, group) }
        if (allSeries.isEmpty()) {
            Text("轨迹点太少，无法绘制图表", color = Color(0xFF757575))
            return
        }
        // A selection sends only the point to the map preview, with an empty segment list.
        val onSelect: (Int?, TrackPoint?) -> Unit = { index, point ->
            selectedIndex = index
            preview(TrackMapPreviewState(point, emptyList()))
        }
        allSeries.forEach { series -> TrackChart(series, selectedIndex, onSelect) }
    }

    @Composable
    private fun TrackChart(series: TrackChartSeriesUi, selectedIndex: Int?, onSelect: (Int?, TrackPoint?) -> Unit) {
        // Zoom and offset start over when the series changes; width and lastDrag are kept.
        val zoom = remember(series) { mutableStateOf(1f) }
        val offset = remember(series) { mutableStateOf(0f) }
        // The canvas width in pixels, set by onSizeChanged and read by the pointer handlers.
        val width = remember { mutableStateOf(0f) }
        val lastDrag = remember { mutableStateOf(0f) }
        val animatable = remember { Animatable(0f) }
        val scope = rememberCoroutineScope()
        // Matched by index into the track's points, so the same selection finds the same point in
        // every series.
        val selected = series.points.firstOrNull { it.sourceIndex == selectedIndex }
        Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
            Column(Modifier.padding(12.dp)) {
                Text("${series.title}（${series.yAxisTitle}） · ${series.xAxisTitle}", fontWeight = FontWeight.SemiBold)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(series.minLabel, fontSize = 11.sp)
                    Text(series.maxLabel, fontSize = 11.sp)
                    Text(series.endLabel, fontSize = 11.sp)
                }
                if (selected != null) {
                    Text("${selected.xLabel}  ${selected.valueLabel}", fontSize = 12.sp, color = series.accentColor)
                }
                Row {
                    Column(Modifier.height(160.dp), verticalArrangement = Arrangement.SpaceBetween) {
                        Text(series.yTopLabel, fontSize = 10.sp)
                        Text(series.yMiddleLabel, fontSize = 10.sp)
                        Text(series.yBottomLabel, fontSize = 10.sp)
                    }
                    // The three pointer handlers restart whenever the series, zoom or offset
                    // changes, so each one works with the current view. Drag writes offset back
                    // into this state, and zoom writes both zoom and offset.
                    Canvas(
                        Modifier.weight(1f).height(160.dp).padding(start = 6.dp)
                            .onSizeChanged { width.value = it.width.toFloat() }
                            .pointerInput(series, zoom.value, offset.value, block = TapPointHandler(series, zoom.value, offset.value, width, onSelect))
                            .pointerInput(
                                series, zoom.value, offset.value,
                                block = DragPointerHandler(series, zoom.value, offset.value, scope, width, onSelect, lastDrag, animatable) { offset.value = it }
                            )
                            .pointerInput(
                                series, zoom.value, offset.value,
                                block = ZoomPointerHandler(zoom.value, { zoom.value = it }, { offset.value = it }, offset.value, series, width, onSelect)
                            )
                    ) {
                        val values = series.points.map { it.value }
                        val min = values.min()
                        // A flat series gets a range of 1, so y never divides by zero.
                        val range = (values.max() - min).takeIf { it > 0f } ?: 1f
                        val span = 1f / zoom.value
                        // Maps progress into the visible window. At zoom 2 and offset 0.5,
                        // progress 0.75 lands at half the width; progress outside the window gives
                        // x outside 0..width.
                        fun x(progress: Float) = (progress - offset.value) / span * size.width
                        // Canvas y grows downward, so the minimum value sits on the bottom edge
                        // and the maximum on the top.
                        fun y(value: Float) = size.height - (value - min) / range * size.height
                        val path = Path()
                        series.points.forEachIndexed { i, p ->
                            if (i == 0) path.moveTo(x(p.progress), y(p.value)) else path.lineTo(x(p.progress), y(p.value))
                        }
                        drawPath(path, series.accentColor, style = Stroke(width = 4f))
                        if (selected != null) {
                            // The selected point is marked with a filled dot at the same mapping
                            // as the line.
                            drawCircle(series.accentColor, radius = 8f, center = Offset(x(selected.progress), y(selected.value)))
                        }
                    }
                }
                // The x labels always show the full track's start, middle and end; they do not
                // follow zoom or offset.
                Row(Modifier.fillMaxWidth().padding(start = 30.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(series.xStartLabel, fontSize = 10.sp)
                    Text(series.xMiddleLabel, fontSize = 10.sp)
                    Text(series.xEndLabel, fontSize = 10.sp)
                }
            }
        }
    }

    @Composable
    private fun IntervalList(intervals: List<TrackIntervalSummaryUi>, preview: (TrackMapPreviewState) -> Unit) {
        // The highlighted segment is held by its 1-based index. Clicking a card tints that card
        // and sends its points to the map preview with no single point.
        var highlighted by remember { mutableStateOf<Int?>(null) }
        intervals.forEach { interval ->
            Card(
                Modifier.fillMaxWidth().clickable {
                    highlighted = interval.index
                    preview(TrackMapPreviewState(null, interval.segmentPoints))
                },
                colors = CardDefaults.cardColors(
                    containerColor = if (highlighted == interval.index) Color(0xFFFFF3E0) else Color.White
                )
            ) {
                Column(Modifier.padding(12.dp)) {
                    Text("第${interval.index}段", fontWeight = FontWeight.SemiBold)
                    Text(
                        "距离 ${km(interval.distanceMeters)}km  用时 ${formatDurationMillis(interval.durationMillis)}  " +
                            "均速 ${String.format(Locale.US, "%.2f", interval.avgSpeedMetersPerSecond * 3.6)}km/h",
                        fontSize = 12.sp
                    )
                    Text("爬升 ${one(interval.altitudeGainMeters)}m  点数 ${interval.pointCount}", fontSize = 12.sp, color = Color(0xFF757575))
                }
            }
        }
    }

    @Composable
    private fun ExportDialog(detail: TrackDetail, onDismiss: () -> Unit) {
        val context = LocalContext.current
        val payload = remember { mutableStateOf<ExportPayload?>(null) }
        // CreateDocument lets the user pick where to save. The bytes wait in payload until the
        // result comes back, and the dialog closes whether or not a file was chosen.
        val launcher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("*/*")) { uri ->
            val export = payload.value
            if (uri != null && export != null) {
                // A null stream or a write error counts as a failure; use closes the stream either
                // way.
                val written = runCatching { context.contentResolver.openOutputStream(uri)!!.use { it.write(export.bytes) } }.isSuccess
                Toast.makeText(context, if (written) "轨迹已导出：${export.fileName}" else "导出失败", Toast.LENGTH_SHORT).show()
            }
            onDismiss()
        }
        AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text("导出轨迹") },
            text = {
                Column {
                    // One button per export format. On a tap, the markers are read and the file is
                    // built on the main thread, then the picker opens with the suggested file
                    // name.
                    TrackExporter.ExportFormat.values().forEach { format ->
                        TextButton(onClick = {
                            val markers = OpenTracksRepository(context).getMarkers(detail.track.id)
                            val bytes = TrackExporter.exportTrack(detail.track, detail.points, markers, format)
                            val export = ExportPayload(TrackExporter.buildFileName2(detail.track, format), bytes)
                            payload.value = export
                            launcher.launch(export.fileName)
                        }) { Text(format.extension.uppercase()) }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
        )
    }
}
