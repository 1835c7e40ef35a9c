package com.zalronex.coordinatemap.Activity

import activityresult.ActivityLauncher
import android.graphics.Point
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.coordinate.CoordinateDialog
import app.drawing.DistanceLabelOverlay
import app.drawing.DrawPath
import app.export2.RouteOverlay
import app.export2.TrackRepository
import app.map2.GeometrySaver
import app.map2.MarkerDragHandler
import app.map2.MarkerEditor
import app.planner.PlannedRouteSegment
import app.track.TrackVisibilityStore
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.zalronex.coordinatemap.Activity.datamanager.DataManagerComposeActivity
import com.zalronex.coordinatemap.Activity.datamanager.DataServerManagerComposeActivity
import geo.CoordConverter
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet
import kotlin.math.roundToLong
import location2.TiandituDriveRoute
import map.cluster.ClusterManager

class MainMapsComposeActivity : AppCompatActivity() {

    private var dragHelper: GeometrySaver? = null
    private var arrowPainter: MarkerEditor? = null
    private var activeDrawTool: MarkerDragHandler? = null
    private lateinit var MapComposeScreen: ActivityLauncher

    private val navigationArrowMarkers = ArrayList<Marker>()
    private val pendingTrackIds = LinkedHashSet<Long>()
    private var pendingText: String? = null
    private var pendingLatitude: Double? = null
    private var pendingLongitude: Double? = null

    // ── 主地图数据与图层 ────────────────────────────────────────────────

    private var clusterManager: ClusterManager? = null
    private var routeOverlay: RouteOverlay? = null
    private var overlayController: DistanceLabelOverlay? = null
    private var tracksRepository: TrackRepository? = null
    private var overlayPolyline: Polyline? = null
    private var accuracyCircle: Circle? = null
    private var highlightMarker: Marker? = null
    private var markerIcon: BitmapDescriptor? = null
    private var aMap: AMap? = null
    private var mapView: MapView? = null
    private var isDrawing = false
    private val selectedIds = LinkedHashSet<Long>()
    private var lastLocation: AMapLocation? = null

    private var startPoint: LatLng? = null
    private var endPoint: LatLng? = null
    /**
     * -1 means no route request is being awaited.
     */
    private var activeRouteId: Long = -1L

    private var routeResult: List<LatLng> = emptyList()
    private val pointList = ArrayList<LatLng>()
    private var currentTask = DrawPath()
    private var totalDistance = 0f
    private var coordSystem: Int = 2
    private var pointCount = 0
    private var endPoint2: LatLng? = null
    private val lastSegments = ArrayList<List<LatLng>>()
    private var totalDuration = 0L
    private var startScreenPoint: Point? = null
    private var routeStart: LatLng? = null
    private val pointNameList = ArrayList<String>()
    private val routeCache = HashMap<String, List<LatLng>>()
    private var areaLayer3: CoordinateDialog? = null
    private var permissionDialogRequested = false
    private var circleRadiusStep = 0
    private var circleCenter: LatLng? = null
    private var circleRadius = 0.0
    private var pendingTitle: String? = null

    companion object

    private fun isPlanningStepOne(): Boolean {
        return isPlanningActive() && circleRadiusStep == 1
    }

    private fun requestPlanning() {
        // Without location access the permission dialog is shown and planning is not started.
        if (!canUseLocation()) {
            setPermissionDialogVisible(true)
            return
        }
        dispatchPlanning()
    }

    private fun resetCoordSystem() {
        setCoordSystem(2)
    }

    private fun exitMeasureMode() {
        setMeasureModeEnabled(false)
        refreshMapState()
    }

    /**
     * Matches by fully qualified class name, including one given only as a string.
     */
    private fun isDataManagerActivity(className: String?): Boolean {
        return className == "com.zalronex.coordinatemap.Activity.DataManagerActivity" ||
            className == DataManagerComposeActivity::class.java.name ||
            className == DataServerManagerComposeActivity::class.java.name
    }

    private enum class MapProvider(val code: String, val label: String) {
        AMAP("amap", "高德"),
        TIANDITU("tianditu", "天地图")
    }

    private data class DrivingRouteArrowSample(
        val position: LatLng,
        val bearing: Float
    )

    private data class PlannedRouteSaveTarget(
        val id: Long,
        val displayName: String,
        val online: Boolean
    )

    // ── 天地图驾车规划 ───────────────────────────────────────────────────────
    private fun onRouteResultTdt(trackId: Long, route: TiandituDriveRoute.Route?) {
        /**
         * A result is ignored unless planning mode is still on and its id matches the one request
         * in flight. Resetting activeRouteId to -1 on failure makes any later reply for that id
         * ignored too.
         */
        if (!getUiState().isRoutePlanningMode || trackId != activeRouteId) return
        val start = routeStart
        val end = endPoint
        if (route != null && start != null && end != null) {
            // When coordSystem is 0, the provider's coordinates are displayed as is. Otherwise
            // they are converted to GCJ-02 before use.
            val useRawCoordinates = coordSystem == 0
            val normalizedRoute = route.points.map { point ->
                if (useRawCoordinates) {
                    LatLng(point.latitude, point.longitude)
                } else {
                    CoordConverter.toGcj02(point.latitude, point.longitude, 0)
                }
            }
            // 去除相邻的重复点
            val uniqueRoute = ArrayList<LatLng>()
            // Only consecutive exact duplicates are dropped. A point repeated later in the route
            // is kept.
            for (point in normalizedRoute) {
                val last = uniqueRoute.lastOrNull()
                if (last != null && last.latitude == point.latitude && last.longitude == point.longitude) {
                    continue
                }
                uniqueRoute.add(LatLng(point.latitude, point.longitude))
            }
            val normalizedPath = buildRoutePath(uniqueRoute, start, end)
            // A path with fewer than two points cannot be drawn, so it is handled like a failed
            // request.
            if (normalizedPath.size < 2) {
                activeRouteId = -1L
                clearEndpoints()
                setUiState(
                    getUiState().copy(
                        isRouteLoading = false,
                        searchResultMessage = "未获取到有效路线轨迹，请重新点击目标点"
                    )
                )
                Toast.makeText(this, "未获取到有效路线轨迹", Toast.LENGTH_SHORT).show()
                return
            }
            // Converts kilometres to metres, so 2.5 km becomes 2500 m. Negative values are clamped
            // to zero.
            val dist = (route.distanceKm * 1000.0).toFloat().coerceAtLeast(0f)
            val dur = route.durationSeconds.coerceAtLeast(0L)
            onSegmentResult(trackId, normalizedPath, dist, dur)
            return
        }

        /**
         * Reached when the route is null or either endpoint is missing.
         */
        activeRouteId = -1L
        clearEndpoints()
        setUiState(
            getUiState().copy(
                isRouteLoading = false,
                searchResultMessage = "第${countViaPoints()}段规划失败，请重新点击目标点"
            )
        )
        Toast.makeText(this, "${MapProvider.TIANDITU.label}驾车路线规划失败", Toast.LENGTH_SHORT).show()
    }

    // ── 清除路线 ─────────────────────────────────────────────────────────────
    private fun clearRoute() {
        resetDrawingAfterClear()
        overlayController?.clear()
        activeDrawTool?.reset()
        arrowPainter?.clear()
        // A fresh DrawPath is created before measure mode restarts, so no earlier points carry
        // over.
        currentTask = createDrawPath()
        startMeasureMode()
    }

    private fun redrawPolygon() {
        val points = getDrawState().points.map { LatLng(it.latitude, it.longitude) }
        // Three points are needed to form a polygon. With fewer, any drawn polygon is removed.
        if (points.size < 3) {
            clearDrawnPolygon()
            return
        }
        drawPolygon(points, true)
    }

    private fun stopRouteCalculation() {
        areaLayer3?.stop()
    }

    private fun displayOpenTracksTrack(
        trackId: Long,
        title: String?,
        latitude: Double? = null,
        longitude: Double? = null,
        isRoutePlan: Boolean = true
    ) {
        val repository = tracksRepository
        val overlay = routeOverlay
        // The track is loaded on a background thread, and only once both the repository and the
        // overlay exist.
        if (repository != null && overlay != null) {
            Thread({
                loadTrackAsync(repository, trackId, this, title, latitude, longitude, isRoutePlan)
            }, "DisplayOpenTracksTrackCompose").start()
            return
        }
        // Until then, ids accumulate in order without duplicates. Only the latest title and
        // position are kept, and isRoutePlan is not stored.
        pendingTrackIds.add(trackId)
        pendingText = title
        pendingLatitude = latitude
        pendingLongitude = longitude
    }

    private fun buildRouteSnapshot(): RouteSnapshot? {
        // Returns null when the route is incomplete or there is nowhere to save it.
        if (!hasCompleteRoute()) return null
        val saveTarget = resolveSaveTarget() ?: return null
        // 坐标系为 0 时保存前需转换坐标
        val shouldConvertToGcj02 = coordSystem == 0
        val points = if (shouldConvertToGcj02) {
            pointList.map { point -> CoordConverter.toGcj02(point.latitude, point.longitude, 0) }
        } else {
            pointList.toList()
        }
        val route = if (shouldConvertToGcj02) {
            routeResult.map { point -> CoordConverter.toGcj02(point.latitude, point.longitude, 0) }
        } else {
            routeResult.toList()
        }
        val segments = if (shouldConvertToGcj02) {
            lastSegments.map { segment ->
                segment.map { point -> CoordConverter.toGcj02(point.latitude, point.longitude, 0) }
            }
        } else {
            lastSegments.map(List<LatLng>::toList)
        }
        return RouteSnapshot(
            saveTarget,
            isDrawing,
            points,
            pointNameList.toList(),
            route,
            segments,
            totalDistance,
            totalDuration
        )
    }

    private fun buildSegmentPoints(snapshot: RouteSnapshot): List<PlannedRouteSegment> {
        // Stored segments take priority. Only when none were kept is the full route cut at the
        // waypoints.
        val actualSegments = snapshot.segments
            .ifEmpty { splitRouteByWaypoints(snapshot.route, snapshot.points) }
        val segmentDistances = actualSegments.map { calculateRouteLength(it) }
        val outputDistance = segmentDistances.sum().coerceAtLeast(0f)
        val savedTotalDistance = snapshot.totalDistanceMeters.coerceAtLeast(0f)
        return actualSegments.mapIndexed { index, segmentRoute ->
            val outputSegmentDistance = segmentDistances.getOrElse(index) { 0f }
            // 按保存的总里程等比例分配每段里程与耗时
            val finalSegmentDistance = if (outputDistance > 0f && savedTotalDistance > 0f) {
                outputSegmentDistance / outputDistance * savedTotalDistance
            } else {
                outputSegmentDistance
            }
            val savedTotalDuration = snapshot.totalDurationSeconds
            // Duration is split in the same proportion as the final distance. For example, 360 of
            // 1200 m with 600 s saved gives 180 s. Without a positive saved distance and duration,
            // every segment gets 0 s.
            val finalSegmentDuration = if (savedTotalDistance > 0f && savedTotalDuration > 0L) {
                (savedTotalDuration * (finalSegmentDistance / savedTotalDistance)).roundToLong()
            } else {
                0L
            }
            // Segment i runs from label i to label i+1. A missing or blank label falls back to a
            // 1-based name, so segment 0 runs from 点位1 to 点位2.
            val start = snapshot.labels.getOrNull(index).orEmpty()
            val end = snapshot.labels.getOrNull(index + 1).orEmpty()
            PlannedRouteSegment(
                startName = start.ifBlank { "点位${index + 1}" },
                endName = end.ifBlank { "点位${index + 2}" },
                points = segmentRoute,
                distanceMeters = finalSegmentDistance,
                durationSeconds = finalSegmentDuration,
                color = colorForIndex(index),
                width = 10f
            )
        }
    }

    private fun removeTrack(trackId: Long) {
        // An id of 0 or less removes every track and clears all pending display data.
        if (trackId > 0L) {
            pendingTrackIds.remove(trackId)
            selectedIds.remove(trackId)
            TrackVisibilityStore.remove(this, trackId)
            routeOverlay?.removeTrack(trackId)
        } else {
            pendingTrackIds.clear()
            pendingText = null
            pendingLatitude = null
            pendingLongitude = null
            selectedIds.clear()
            TrackVisibilityStore.clear(this)
            routeOverlay?.clearTracks()
        }
    }

    // ── 选点：使用当前交通路线分段规划 ───────────────────────────────────────
    private fun addRoutePoint(p: LatLng, name: String) {
        if (!getUiState().isRoutePlanningMode) return
        // While drawing, taps go to the drawing handler instead of route planning.
        if (isDrawing) {
            handleMapTap(p, name)
            return
        }
        // Only one segment is computed at a time. A tap made during a calculation is rejected, not
        // queued.
        if (getUiState().isRouteCalculating) {
            setUiState(
                getUiState().copy(
                    searchResultMessage = "正在计算上一段路线，请稍候再添加下一点"
                )
            )
            Toast.makeText(this, "正在计算上一段路线，请稍候", Toast.LENGTH_SHORT).show()
            return
        }
        // Default names are 1-based, so the third point becomes 选点3.
        val actualName = name.ifBlank {
            "选点${pointList.size + 1}"
        }
        val lastPoint = pointList.lastOrNull()
        // The first point only becomes the start. No route request is made, and routeResult holds
        // just this point.
        if (lastPoint == null) {
            recordIfReady()
            pointList.add(p)
            pointNameList.add(actualName)
            routeResult = listOf(p)
            renderRouteDraft()
            applyPolygonPoints(pointList)
            val uiState = getUiState()
            val routeComplete = hasCompleteRoute()
            setUiState(
                uiState.copy(
                    isRouteLoading = false,
                    searchResultMessage = "已设置起点“$actualName”，请继续点击下一个点开始规划",
                    hasRouteResult = routeComplete
                )
            )
            return
        }

        // Compares exact coordinates with the previous point only. An earlier point may be picked
        // again.
        if (lastPoint.latitude == p.latitude && lastPoint.longitude == p.longitude) {
            setUiState(
                getUiState().copy(
                    isRouteLoading = false,
                    searchResultMessage = "新点与上一点重复，请选择其他位置"
                )
            )
            Toast.makeText(this, "新点与上一点重复，请重新选择", Toast.LENGTH_SHORT).show()
            return
        }

        recordIfReady()

        val uiState = getUiState()
        // Read before the new point is stored. With one existing point this is segment 1.
        val segmentIndex = pointList.size
        val fromName = pointNameList.lastOrNull().orEmpty()
        setUiState(
            uiState.copy(
                isRoutePanelVisible = true,
                isRouteLoading = true,
                searchResultMessage = "正在计算第${segmentIndex}段：${fromName.ifBlank { "起点" }} → $actualName",
                isRouteSaved = false,
                isSegmentListVisible = false
            )
        )
        // If the request cannot be started, the endpoints and active id are reset. The new point
        // is not added to pointList in this method.
        if (!checkSegmentByMapProvider(lastPoint, p, actualName)) {
            clearEndpoints()
            activeRouteId = -1L
            setUiState(
                getUiState().copy(
                    isRouteLoading = false,
                    searchResultMessage = "${getRouteProviderName()}路线服务初始化失败，请稍后重试"
                )
            )
            Toast.makeText(this, "${getRouteProviderName()}路线服务初始化失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun updateAll() {
        val map = aMap
        val center = circleCenter
        // With no map nothing happens. With no center the highlight is cleared.
        when {
            map == null -> Unit
            center == null -> {
                clearHighlight()
            }
            else -> {
                val markerOptions = MarkerOptions()
                    .position(center)
                    .anchor(0.5F, 0.5F)
                markerIcon?.let(markerOptions::icon)
                val marker = highlightMarker
                // The marker is created once and only moved afterwards.
                if (marker == null) {
                    highlightMarker = map.addMarker(markerOptions)
                } else {
                    marker.position = center
                }

                // A radius of zero or less removes the circle rather than drawing an empty one.
                if (circleRadius <= 0.0) {
                    accuracyCircle?.remove()
                    accuracyCircle = null
                } else {
                    val fillColor = 0x3422C55E
                    val strokeColor = -14498466
                    val circle = accuracyCircle
                    if (circle == null) {
                        accuracyCircle = map.addCircle(
                            CircleOptions()
                                .center(center)
                                .radius(circleRadius)
                                .strokeColor(strokeColor)
                                .strokeWidth(5f)
                                .fillColor(fillColor)
                                .zIndex(6f)
                        )
                    } else {
                        circle.center = center
                        accuracyCircle?.radius = circleRadius
                        accuracyCircle?.strokeColor = strokeColor
                        accuracyCircle?.strokeWidth = 5f
                        accuracyCircle?.fillColor = fillColor
                    }
                }
            }
        }
    }
}
