package com.zalronex.coordinatemap.Activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.circle.model.DetailRecord
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.route.DrivePathV2
import com.zalronex.coordinatemap.Activity.legacy.MapsComposeActivity
import com.zalronex.coordinatemap.Activity.settings.AboutActivity
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.Login.activity.LoginActivity
import app.coordinate.CoordinateDialog
import app.coordinate.GeometrySyncer
import app.coordinate.PointEditNavigator
import app.zallera.DeveloperOptionsActivity
import app.export2.TrackPainter
import export.ExportHelper
import geo.CoordConverter
import app.export.GestureHandler
import location2.LocationHelper
import app.mainmap.ui.MainMapDataFilter
import mainmap.MainMapUiState
import app.map2.MarkerEditor
import app.track.TrackVisibilityStore
import permission.PermissionCallback
import permission.PermissionRequest
import permissionspec.Schedulers2
import rationale.RationaleMessage
import app.export2.RouteOverlay
import route.RouteSearcher
import tracking.TrackOverlay
import tracking.TrackRecorder
import app.export2.TrackRepository
import app.map.util.BackupExporter
import util.CollectionUtils
import app.map.util.MapConstants

class MainMapsComposeActivity : AppCompatActivity() {

    private lateinit var mapView: MapView
    private var aMap: AMap? = null

    private lateinit var locationClient: LocationHelper
    private lateinit var trackLayer: TrackRepository
    private lateinit var trackRecorder: TrackRecorder
    private lateinit var trackOverlay: TrackOverlay
    private lateinit var markerLayer: MarkerEditor
    private lateinit var routeLayer: RouteOverlay
    private lateinit var dialogController: CoordinateDialog
    private lateinit var drawController: GestureHandler
    private lateinit var locationController: PointEditNavigator
    private lateinit var cameraController2: GeometrySyncer
    private lateinit var routeSearcher: RouteSearcher
    private lateinit var exportController: ExportHelper
    private var arrowPainter: TrackPainter? = null

    private var pendingTitle: String? = null
    private var circleDrawing = false
    private var drawingActive = false
    private var filterAreaSelecting = false
    private var shortestRouteStandalone = false
    private var endPointSet = false
    private var lastLocation: AMapLocation? = null
    private var coordSystem = 2
    private var circleRadius = 0.0
    private var startPoint: LatLng? = null
    private var endPoint2: LatLng? = null
    private var pickMode: RoutePointType? = null
    private var activeRouteId = 0L
    private var circleCenter: LatLng? = null
    private var pendingLongitude: Double? = null
    private var pendingLatitude: Double? = null
    private var pendingText: String? = null
    private var routeResult: List<LatLng> = emptyList()
    private var totalDistance = 0f

    private var pendingFilter: MainMapDataFilter? = null
    /**
     * Insertion order is kept and repeated ids are stored once.
     */
    private val pendingTrackIds = linkedSetOf<Long>()
    private val viaPointsList = ArrayList<LatLng>()
    private val pointList = ArrayList<LatLng>()
    private val pointNameList = ArrayList<String>()
    private val routeCache = HashMap<Long, Any>()
    private val infoMarkerList = ArrayList<Marker>()

    private var currentPage = 0
    private var pointCount = 0
    private var totalDuration = 0L

    private val lastSegments = ArrayList<List<LatLng>>()

    private val legacyMapLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { handleLegacyMapResult(it) }

    private val mapTypeLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // A missing map type extra keeps the current page.
                applyMapType(result.data?.getIntExtra(MapConstants.EXTRA_MAP_TYPE, currentPage) ?: currentPage)
            }
        }

    private data class PlannedRouteSaveTarget(
        val id: Long,
        val displayName: String,
        val online: Boolean
    )

    private data class DrivingRouteArrowSample(
        val position: LatLng,
        val bearing: Float
    )

    private enum class MapProvider(val code: String, val label: String) {
        AMAP("amap", "高德"),
        TIANDITU("tianditu", "天地图")
    }

    companion object {
        private const val EXTRA_START_SHORTEST_ROUTE_PLANNER = "extra_start_shortest_route_planner"
        private const val EXTRA_START_DRIVING_ROUTE_PLANNER = "extra_start_driving_route_planner"
        private const val EXTRA_SHORTEST_ROUTE_STANDALONE = "extra_shortest_route_standalone"
        private const val EXTRA_OPENTRACKS_TRACK_ID = "extra_opentracks_track_id"
        private const val EXTRA_OPENTRACKS_TRACK_NAME = "extra_opentracks_track_name"
        private const val EXTRA_OPENTRACKS_FOCUS_LAT = "extra_opentracks_focus_lat"
        private const val EXTRA_OPENTRACKS_FOCUS_LNG = "extra_opentracks_focus_lng"
        private const val EXTRA_OPENTRACKS_CLEAR = "extra_opentracks_clear"
        private const val EXTRA_OPENTRACKS_VIEW_ONLY = "extra_opentracks_view_only"
    }

    private fun handleMapTap(latLng: LatLng) {
        // Taps only add points while drawing has started. Without an arrowPainter, the summary is
        // still refreshed but no point is added.
        if (pointCount <= 0) return
        arrowPainter?.addPoint(latLng.latitude, latLng.longitude, coordSystem)
        updateRouteCard(buildRouteSummary())
    }

    private fun buildRoutePoints(route: DrivePathV2, startPoint: LatLng?, endPoint: LatLng?): List<LatLng> {
        val raw = mutableListOf<LatLng>()
        // The whole-path polyline is preferred. Step polylines are used only when it is null or
        // empty, because a non-null forEach yields Unit and skips the elvis.
        route.polyline?.takeIf { it.isNotEmpty() }?.forEach { point ->
            val latLng = LatLng(point.latitude, point.longitude)
            // Skip a point identical to the previous one, so consecutive duplicates never produce
            // zero-length pieces.
            if (raw.lastOrNull()?.let { it.latitude == latLng.latitude && it.longitude == latLng.longitude } != true) {
                raw.add(latLng)
            }
        } ?: route.steps?.forEach { step ->
            step.polyline?.forEach { point ->
                val latLng = LatLng(point.latitude, point.longitude)
                if (raw.lastOrNull()?.let { it.latitude == latLng.latitude && it.longitude == latLng.longitude } != true) {
                    raw.add(latLng)
                }
            }
        }
        // With no geometry, return empty instead of joining start and end points onto nothing.
        if (raw.isEmpty()) return emptyList()
        return buildRoutePath(raw, startPoint, endPoint)
    }

    private fun handleOpenTrackIntent(intent: Intent?) {
        intent ?: return
        // A clear request only removes the track. Its extras are stripped so the same intent
        // cannot replay the action, but the track id extra is left in place.
        if (intent.getBooleanExtra(EXTRA_OPENTRACKS_CLEAR, false)) {
            removeTrack(intent.getLongExtra(EXTRA_OPENTRACKS_TRACK_ID, -1L))
            intent.removeExtra(EXTRA_OPENTRACKS_CLEAR)
            intent.removeExtra(EXTRA_OPENTRACKS_VIEW_ONLY)
            intent.removeExtra(EXTRA_OPENTRACKS_FOCUS_LAT)
            intent.removeExtra(EXTRA_OPENTRACKS_FOCUS_LNG)
            return
        }
        val viewOnly = intent.getBooleanExtra(EXTRA_OPENTRACKS_VIEW_ONLY, false)
        val trackId = intent.getLongExtra(EXTRA_OPENTRACKS_TRACK_ID, -1)
        // Ids of 0 or below, including the -1 default for a missing extra, are ignored. Without
        // viewOnly and without clear, the intent does nothing.
        if (viewOnly && trackId > 0) {
            TrackVisibilityStore.addVisibleTrack(this, trackId)
            pendingTrackIds.add(trackId)
            pendingText = intent.getStringExtra(EXTRA_OPENTRACKS_TRACK_NAME)
            // NaN is the default for a missing coordinate and is mapped back to null, so an absent
            // focus point never reaches planning as a number.
            pendingLatitude = intent.takeIf { it.hasExtra(EXTRA_OPENTRACKS_FOCUS_LAT) }?.getDoubleExtra(EXTRA_OPENTRACKS_FOCUS_LAT, Double.NaN)?.takeIf { !it.isNaN() }
            pendingLongitude = intent.takeIf { it.hasExtra(EXTRA_OPENTRACKS_FOCUS_LNG) }?.getDoubleExtra(EXTRA_OPENTRACKS_FOCUS_LNG, Double.NaN)?.takeIf { !it.isNaN() }
            updateRoutePlanning(trackId, pendingText, pendingLatitude, pendingLongitude)
            intent.removeExtra(EXTRA_OPENTRACKS_VIEW_ONLY)
            intent.removeExtra(EXTRA_OPENTRACKS_FOCUS_LAT)
            intent.removeExtra(EXTRA_OPENTRACKS_FOCUS_LNG)
        }
    }

    private fun openSettingsPage() {
        // The developer options page opens only when the stored ADB flag equals ADB_ENABLED;
        // otherwise the About page opens.
        val intent = if (SpUtils.getAdb() == CollectionUtils.ADB_ENABLED) {
            Intent(this, DeveloperOptionsActivity::class.java)
        } else {
            Intent(this, AboutActivity::class.java)
        }
        startActivity(intent)
    }

    private fun startFilterAreaSelection() {
        // An in-progress drawing is finished before area selection starts, so the two gestures
        // never overlap.
        if (pointCount > 0) {
            finishDrawing()
        }
        // The current filter is kept so the panel can be restored after the area is drawn.
        pendingFilter = currentDataFilter()
        setFilterPanelVisible(false)
        filterAreaSelecting = true
        updateMapGestures()
        Toast.makeText(this, "长按地图开始圈选范围，松手后返回筛选面板", Toast.LENGTH_SHORT).show()
    }

    private fun addRouteArrowMarkers(map: AMap, points: List<LatLng>, index: Int, style: RouteArrowStyle) {
        // One descriptor is shared by every arrow added in this call.
        val descriptor: BitmapDescriptor = createArrowIcon(style.color, style.size)
        for (arrow in sampleRouteArrows(points, style.spacing)) {
            val marker = map.addMarker(
                MarkerOptions().position(arrow.position).anchor(0.5f, 0.5f).rotateAngle(-arrow.bearing)
                    .icon(descriptor)
            )
            if (marker != null) {
                // Each arrow gets z = 4.0 + index·0.01. For example, index 2 gives 4.02, so arrows
                // for later indexes draw above earlier ones.
                marker.setZIndex(index * 0.01f + 4.0f)
                infoMarkerList.add(marker)
            }
        }
    }

    private fun routeEndLabel(): String {
        val start = startPoint ?: return "未设置"
        val end = endPoint2 ?: start
        // The end counts as a separate point only if it was set and lies more than 1 m from the
        // start. An unset end defaults to the start and yields "同起点".
        if (endPointSet && !(AMapUtils.calculateLineDistance(start, end) <= 1.0f)) {
            return "终点"
        }
        if (start == end) {
            return "同起点"
        }
        return "起点(未设终点)"
    }

    private fun findCircleAt(latLng: LatLng): DetailRecord? {
        // Tap tolerance of 24 screen pixels in map units
        val tolerance = (aMap?.scalePerPixel ?: 1.0f) * 24.0
        for (record in circleRecords()) {
            val latitude = record.latitude ?: continue
            val longitude = record.longitude ?: continue
            val radius = record.radius ?: continue
            // A circle is hit when the tap lies within its radius plus the tolerance. Stored
            // coordinates are converted from coordSystem first. Records missing latitude,
            // longitude or radius are skipped, and the first match wins.
            if (AMapUtils.calculateLineDistance(CoordConverter.toMapLatLng(latitude, longitude, coordSystem), latLng) <= radius + tolerance) {
                return record
            }
        }
        return null
    }

    private fun onDrivingRouteResult(
        requestId: Long,
        waypoints: List<LatLng>,
        names: List<String>,
        polyline: List<LatLng>,
        distance: Float,
        duration: Long
    ) {
        // Drop a result unless a request is still loading and its id matches the latest one.
        // Setting the id to -1 makes a late or repeated callback for the same request a no-op.
        if (!(currentUiState().routeLoading && requestId == activeRouteId)) return
        activeRouteId = -1L
        cancelRouteTimeout()
        // Accept only a usable route: two or more waypoints, exactly one name per waypoint, and a
        // polyline with at least two points.
        if (waypoints.size >= 2 && names.size == waypoints.size && polyline.size >= 2) {
            pointList.clear()
            pointList.addAll(waypoints)
            pointNameList.clear()
            pointNameList.addAll(names)
            val segments = splitRouteByWaypoints(polyline, waypoints)
            // One segment per leg is expected, at least one. For example, 4 waypoints need 3
            // segments. Any other count aborts before the previous route's segments are replaced.
            if (segments.size != (waypoints.size - 1).coerceAtLeast(1)) {
                updateUiState(
                    currentUiState().copy(
                        routeLoading = false,
                        routeSummary = "未能按途经点拆分路线，请重新点击目标点"
                    )
                )
                Toast.makeText(this, "未能按途经点拆分路线", Toast.LENGTH_SHORT).show()
                return
            }
            lastSegments.clear()
            lastSegments.addAll(segments)
            routeResult = mergeSegments(lastSegments)
            // Negative distance or duration from the search is clamped to zero.
            totalDistance = distance.coerceAtLeast(0f)
            totalDuration = duration.coerceAtLeast(0L)
            drawPlannedRoute()
            // Falls back to the waypoints when merging produced no points.
            zoomToPoints(if (routeResult.isEmpty()) pointList else routeResult)
            val state = currentUiState()
            val savable = canSavePlannedRoute()
            updateUiState(
                state.copy(
                    routeLoading = false,
                    routeSummary = plannedRouteSummary(),
                    routeSavable = savable
                )
            )
            return
        }
        updateUiState(
            currentUiState().copy(
                routeLoading = false,
                routeSummary = "未获取到有效路线轨迹，请重新点击目标点"
            )
        )
        Toast.makeText(this, "未获取到有效路线轨迹", Toast.LENGTH_SHORT).show()
    }

    private fun mapTypeName(type: Int): String {
        return when (type) {
            1 -> "高德卫星图"
            2 -> "腾讯卫星图"
            3 -> "天地图卫星图"
            4 -> "星图卫星图"
            5 -> "MapBox卫星图"
            6 -> "Google卫星图"
            else -> "高德矢量地图"
        }
    }

    private fun openPlannerPage() {
        legacyMapLauncher.launch(Intent(this, MapsComposeActivity::class.java))
    }

    private fun exportBackup(uri: Uri) {
        BackupExporter(this).exportTo(uri)
    }

    private fun formatPrefilterProgress(round: Int, kept: Int, clipped: Int, done: Int, total: Int, cached: Int): String {
        // A negative clipped count is shown as zero.
        return "直线预筛后保留" + kept + "条候选边，裁剪" + clipped.coerceAtLeast(0) +
                "条，第" + round + "轮真实距离 " + done + "/" + total + "（缓存" + cached + "）"
    }

    private fun confirmEndDrawing() {
        // The confirmation is only shown when there are unsaved drawn points.
        if (pointCount <= 0) return
        AlertDialog.Builder(this).setTitle("提示")
            .setMessage("尚未保存，确定结束吗?")
            .setPositiveButton("放弃") { _, _ -> discardDrawing() }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Scans points[from..to] inclusive for the point closest to target, after clamping both bounds
     * into the list. For example, from=-3 and to=100 on 5 points scans 0..4, and to<from scans
     * only from. points must be non-empty, since coerceIn throws on the empty range 0..-1. On ties
     * the first index wins because the comparison is strict.
     */
    private fun nearestPointIndex(points: List<LatLng>, target: LatLng, from: Int, to: Int): Int {
        var index = from.coerceIn(0, points.lastIndex)
        val last = to.coerceIn(index, points.lastIndex)
        if (index > last) return index
        var nearestDistance = Float.MAX_VALUE
        var nearest = index
        while (true) {
            val distance = AMapUtils.calculateLineDistance(points[index], target)
            if (distance < nearestDistance) {
                nearest = index
                nearestDistance = distance
            }
            if (index == last) return nearest
            index++
        }
    }

    private fun handleRoutePlannerIntent(intent: Intent?) {
        // The shortest-route flag wins over the driving flag. Both flags are removed first, so
        // handling the same intent again starts no planner.
        if (intent != null && intent.getBooleanExtra(EXTRA_START_SHORTEST_ROUTE_PLANNER, false)) {
            shortestRouteStandalone = intent.getBooleanExtra(EXTRA_SHORTEST_ROUTE_STANDALONE, false)
            intent.removeExtra(EXTRA_START_SHORTEST_ROUTE_PLANNER)
            intent.removeExtra(EXTRA_START_DRIVING_ROUTE_PLANNER)
            intent.removeExtra(EXTRA_SHORTEST_ROUTE_STANDALONE)
            startRoutePlanner(true)
            return
        }
        if (intent != null && intent.getBooleanExtra(EXTRA_START_DRIVING_ROUTE_PLANNER, false)) {
            shortestRouteStandalone = false
            intent.removeExtra(EXTRA_START_DRIVING_ROUTE_PLANNER)
            startRoutePlanner(false)
        }
    }

    private fun matchesFilter(record: DetailRecord, filter: MainMapDataFilter): Boolean {
        // An empty filter matches no record. Otherwise source, date and keyword must all match.
        if (filter.isEmpty) return false
        // The modified date takes precedence, and the creation date is used when it is null.
        return matchesSource(filter, record.id, record.fileId) &&
                matchesDate(filter, record.modifiedDate ?: record.date) &&
                matchesKeyword(filter.keyword, record.remark, record.name)
    }

    private fun openLoginPage() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
    }

    private fun startTrackRecording(title: String) {
        if (!hasRequiredPermissions()) {
            val request = PermissionRequest.with(this)
            var needsRequest = false
            if (!hasLocationPermission()) {
                request.permission(Schedulers2.fineLocation())
                request.permission(Schedulers2.coarseLocation())
                needsRequest = true
            }
            // Activity recognition is requested only on Android 10 and later, and notifications
            // only on Android 13 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !hasActivityPermission()) {
                request.permission(Schedulers2.activityRecognition())
                needsRequest = true
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasNotificationPermission()) {
                request.permission(Schedulers2.postNotifications())
                needsRequest = true
            }

            // Nothing left to request means only the unmet permissions were unavailable on this
            // SDK, so the flow proceeds as if granted.
            if (needsRequest) {
                request.rationale(RationaleMessage(title)).request(object : PermissionCallback {
                    override fun onResult(grantedList: List<String>, deniedList: List<String>) {
                        // Location alone decides the outcome. Denied activity or notification
                        // permissions do not block this path.
                        if (hasLocationPermission()) {
                            if (drawingActive) {
                                drawingActive = false
                                refreshOverlay()
                            }
                            return
                        }
                        drawingActive = false
                        Toast.makeText(
                            this@MainMapsComposeActivity,
                            "需要精确定位权限后才能开始轨迹记录",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                })
            } else if (drawingActive) {
                drawingActive = false
                refreshOverlay()
            }
            return
        }
        if (drawingActive) {
            drawingActive = false
            refreshOverlay()
        }
    }

    private fun startCircleDrawing(center: LatLng) {
        if (!canDrawCircle()) return
        circleCenter = center
        // The radius starts at zero so the overlay begins from the new center and does not reuse
        // the previous circle's size.
        circleRadius = 0.0
        circleDrawing = true
        resetCircleOverlay()
        drawCircleOverlay()
        updateCircleCard()
    }
}
