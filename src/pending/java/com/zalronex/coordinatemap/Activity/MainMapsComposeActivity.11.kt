package com.zalronex.coordinatemap.Activity

import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.services.route.DrivePathV2
import com.zalronex.coordinatemap.Activity.datamanager.DataServerManagerComposeActivity
import coords.PointCoordinates
import drawing.DistanceLayer
import drawing.PointPopup
import drawing.RoutePanel
import entity.PointData
import geocode.AddressResolver
import app.mainmap.ui.GeoPoint
import app.mainmap.ui.MainMapDataFilter
import overlay.RouteOverlayManager
import planning.PlanningOptions
import planning.PlanningOverlay
import plot.PlotItem
import plot.PlotStore
import plotview.PlotLayer
import plotview.PlotPanel
import track.TrackRecorder
import util.PointTypes
import util.PrefKeys
import java.util.ArrayDeque
import kotlin.math.roundToInt
import kotlin.math.roundToLong

class MainMapsComposeActivity : AppCompatActivity() {
    private var planningOverlay: PlanningOverlay? = null
    private var routeRevision = 0
    private var travelMode = 0
    private var isTapTracking = false
    private var lastTapScreenPoint: Point? = null
    private var plotCommitCount = 0
    private var lastFreehandScreenPoint: Point? = null
    private var pendingPlot: PlotItem? = null
    private var pendingRouteOptions: PlanningOptions? = null
    private var aMap: AMap? = null
    private var routeOverlayManager: RouteOverlayManager? = null
    private var selectedPointIndex: Int? = null
    private var trackRecorder: TrackRecorder? = null
    private var startPoint: LatLng? = null
    private var addressResolver: AddressResolver? = null
    private var endPoint: LatLng? = null
    private var plotStore: PlotStore? = null
    private var plotLayer: PlotLayer? = null
    private var plotPanel: PlotPanel? = null
    private var isAreaSelecting = false
    private var lastAreaScreenPoint: Point? = null
    private var distanceLayer: DistanceLayer? = null
    private var selectionVersion = 0
    private var pointPopup: PointPopup? = null
    private var routePanel: RoutePanel? = null
    private var currentZoom = 0.0
    private var routeOptions = PlanningOptions()
    private var coordSystem = 2
    private var pendingPlotName: String? = null
    private var pendingRoutePointType: RoutePointType? = null
    private var routeStatusText: String? = null
    private val viaPoints = ArrayList<LatLng>()
    private val undoStack = ArrayDeque<RouteSnapshot>()
    private val overlayCache = HashMap<Any, Any>()
    private var lastQuery: String? = null
    private val areaTracePoints = ArrayList<LatLng>()
    private val freehandPoints = ArrayList<LatLng>()
    private lateinit var pointPickLauncher: ActivityResultLauncher<Intent>
    private lateinit var dataServerLauncher: ActivityResultLauncher<Intent>
    private lateinit var settingsLauncher: ActivityResultLauncher<Intent>

    companion object {
        // Ids are gathered first, and points with a null id are never deleted.
        private fun deletePointsById(points: List<PointData>) {
            val ids = ArrayList<Long>()
            for (point in points) {
                val id = point.id
                if (id != null) {
                    ids.add(id)
                }
            }
            for (id in ids) {
                data.deletePointDataById(id)
            }
        }
    }

    private enum class MapProvider(val key: String, val label: String) {
        AMAP("amap", "高德"),
        TIANDITU("tianditu", "天地图")
    }

    private enum class RoutePointType(val key: String, val label: String) {
        START("start", "设置起点"),
        END("end", "设置终点"),
        VIA_TAP("via_tap", "点击添加途经点"),
        VIA_AREA("via_area", "长按圈选途经点")
    }

    private fun switchRouteMode(mode: Int) {
        // Plot, popup and pending route state are cleared and fresh options are built before
        // travelMode changes, so nothing from the previous mode carries over.
        plotPanel?.hide()
        plotLayer?.clear()
        pointPopup?.dismiss()
        pendingPlot = null
        pendingRouteOptions = null
        resetRouteResult()
        routeOptions = createRouteOptions()
        travelMode = mode
        planningOverlay?.clear()
        distanceLayer?.clear()
        // Only mode 1 opens the route panel; every other mode collapses it.
        if (mode == 1) {
            routePanel?.expand()
        } else {
            routePanel?.collapse()
        }
        val state = currentUiState()
        // Read after resetRouteResult, so the UI gets the revision left by that reset.
        val revision = routeRevision
        updateUiState(
            state.copy(
                isMeasuring = false,
                isAreaSelecting = false,
                isFreehandDrawing = false,
                isRouteMode = true,
                routeMode = mode,
                routeModeTitle = travelModeTitle(mode, false),
                isRouteLoading = false,
                routeRevision = revision,
                routeModeSubtitle = travelModeSubtitle(mode, false),
                showRouteResult = false,
                showRouteSteps = false,
                showRouteError = false
            )
        )
        updateMapGestures()
        refreshRoutePoints()
        Toast.makeText(this, travelModeHint(mode), Toast.LENGTH_SHORT).show()
    }

    private fun clearRouteOverlay() {
        routeOverlayManager?.clear()
    }

    private fun onMapTapped(latLng: LatLng) {
        val map = aMap ?: return
        if (pointPopup?.isShowing() == true) {
            pointPopup?.dismiss()
        }
        isTapTracking = true
        // Stored so the screen-gap check in addViaPointAtScreen measures from this tap.
        lastTapScreenPoint = map.projection.toScreenLocation(latLng)
        updateMapGestures()
        addTappedViaPoint(latLng)
    }

    private fun appendFreehandPoint(x: Float, y: Float, force: Boolean) {
        val map = aMap ?: return
        val point = Point(x.roundToInt(), y.roundToInt())
        val last = lastFreehandScreenPoint
        // Skip points closer than 14dp to the previous one unless forced
        val minGap = resources.displayMetrics.density * 14.0f
        // At density 2.75 the gap is 38.5 px. A distance exactly equal to the gap is accepted.
        if (force || last == null || !(screenDistance(last, point) < minGap)) {
            lastFreehandScreenPoint = point
            freehandPoints.add(map.projection.fromScreenLocation(point))
            drawFreehandPath(freehandPoints, false)
        }
    }

    private fun getViaCount(): Int {
        if (startPoint == null) return 0
        // The 2 counts start and end, and it is added even when endPoint is not set yet.
        return viaPoints.size + 2
    }

    private fun finishAreaSelection(apply: Boolean) {
        // Normalize before areaTracePoints is cleared below, because clearing first would leave an
        // empty trace.
        val points = normalizeAreaTrace(areaTracePoints)
        isAreaSelecting = false
        var snapshot: RouteSnapshot? = null
        lastAreaScreenPoint = null
        areaTracePoints.clear()
        if (apply && points.size >= 3) {
            drawAreaOutline(points, true)
            val polygon = points.map { GeoPoint(it.latitude, it.longitude) }
            val candidates = collectMapPoints()
            // The undo snapshot is taken before any point is added, and only when at least one
            // candidate lies inside. It is pushed only if something was actually added.
            if (candidates.any { isInPolygon(it.first, polygon) }) {
                snapshot = captureRouteSnapshot()
            }
            var added = 0
            var overLimit = 0
            var duplicates = 0
            for ((latLng, name) in candidates) {
                if (isInPolygon(latLng, polygon)) {
                    // Once the limit is hit, every later point inside the area is counted as over
                    // the limit and is not tried.
                    if (isPointLimitReached()) {
                        overLimit++
                        continue
                    }
                    // A false result from addViaPoint is counted as a duplicate.
                    if (addViaPoint(latLng, name)) {
                        added++
                        continue
                    }
                    duplicates++
                }
            }
            clearAreaOutline()
            updateMapGestures()
            if (added > 0) {
                if (snapshot != null) {
                    pushUndoSnapshot(snapshot)
                }
                pendingRoutePointType = RoutePointType.VIA_AREA
                updateRoutePickHint()
                setTitleAndRefresh(
                    when {
                        overLimit > 0 && duplicates > 0 ->
                            "圈选完成，已新增${added}个途经点，跳过${duplicates}个重复点位，另有${overLimit}个因超过15点上限未加入"
                        overLimit > 0 ->
                            "圈选完成，已新增${added}个途经点，另有${overLimit}个因超过15点上限未加入"
                        duplicates > 0 ->
                            "圈选完成，已新增${added}个途经点，跳过${duplicates}个已在规划中的点位"
                        else ->
                            "圈选完成，已新增${added}个途经点，可继续长按圈选或点击单个补点"
                    }
                )
                val message = if (overLimit > 0) {
                    "已新增${added}个途经点，达到15点上限"
                } else {
                    "已新增${added}个途经点"
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                return
            }
            if (overLimit > 0) {
                setTitleAndRefresh("当前已达到15个点上限，请删减后再圈选")
                Toast.makeText(this, "已达到15个点上限", Toast.LENGTH_SHORT).show()
                return
            }
            if (duplicates > 0) {
                setTitleAndRefresh("圈选完成，但范围内点位均已在当前规划中")
                Toast.makeText(this, "范围内点位均已添加", Toast.LENGTH_SHORT).show()
                return
            }
            setTitleAndRefresh("圈选完成，范围内没有可加入的地图点位")
            Toast.makeText(this, "范围内没有可加入的地图点位", Toast.LENGTH_SHORT).show()
            return
        }
        clearAreaOutline()
        updateMapGestures()
        // With apply false this is a silent cancel. The too-few-points message only shows when
        // applying.
        if (apply) {
            setTitleAndRefresh("圈选范围至少需要 3 个有效点，请重新长按绘制")
            Toast.makeText(this, "圈选范围至少需要 3 个有效点", Toast.LENGTH_SHORT).show()
        }
    }

    private fun hasActivityRecognitionPermission(): Boolean {
        // ACTIVITY_RECOGNITION became a runtime permission in Android 10 (Q); earlier versions
        // need no grant.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
            isPermissionGranted("android.permission.ACTIVITY_RECOGNITION")
    }

    private fun matchesFilter(point: PointData, filter: MainMapDataFilter, selectedIds: Set<Long>): Boolean {
        if (!matchesGroups(filter, point.fileId, point.groupId)) {
            return false
        }
        // The filter date falls back from update time to create time to record time.
        val date = point.updateTime ?: point.createTime ?: point.recordTime
        if (!matchesDate(filter, date)) {
            return false
        }
        var latLng: LatLng? = null
        if (filter.useAreaFilter) {
            // Coordinates are only converted when the area filter is on. A point whose conversion
            // throws or yields null is excluded.
            latLng = runCatching { PointCoordinates.toLatLng(point, coordSystem) }.getOrNull()
                ?: return false
        }
        if (!matchesKeyword(
                filter.keyword,
                point.name,
                point.address,
                point.description,
                point.remark,
                point.tag,
                point.label,
                point.code,
                point.contact,
                point.phone,
                point.owner,
                point.category,
                point.region,
                point.district,
                point.street,
                point.building,
                point.room,
                point.memo
            )
        ) {
            return false
        }
        if (filter.useTypeFilter && !filter.types.contains(PointTypes.typeOf(point))) {
            return false
        }
        if (filter.useAreaFilter && latLng != null && !isInPolygon(latLng, filter.area)) {
            return false
        }
        if (filter.selectedOnly) {
            // A point without an id never passes the selected-only filter.
            val id = point.id
            if (id != null) {
                return selectedIds.contains(id)
            }
            return false
        }
        return true
    }

    private fun openDataServerManager() {
        val intent = Intent(this, DataServerManagerComposeActivity::class.java)
        intent.putExtra("filename", data.spfOlMapSet.getString(PrefKeys.MAP_FILE_NAME, ""))
        dataServerLauncher.launch(intent)
    }

    // Picks the duration candidate that best fits the path distance
    private fun estimateDriveDuration(path: DrivePathV2): Long {
        // Up to three sources feed the pick: the path total, the cost total and the sum of step
        // costs. The set drops equal values, so 600, 600.4 and 590 leave {600, 590}.
        val candidates = LinkedHashSet<Long>()
        path.duration.takeIf { it > 0L }?.let { candidates.add(it) }
        val cost = path.cost
        if (cost != null) {
            cost.duration.takeIf { it > 0.0f }?.let { candidates.add(it.roundToLong()) }
        }
        val steps = path.steps
        if (steps != null) {
            var stepTotal = 0L
            for (step in steps) {
                val costDetail = step.costDetail
                // A step with no cost detail or a non-positive duration adds 0, so the sum only
                // counts steps that report a time.
                stepTotal += if (costDetail != null) {
                    costDetail.duration.takeIf { it > 0.0f }?.roundToLong() ?: 0L
                } else {
                    0L
                }
            }
            stepTotal.takeIf { it > 0L }?.let { candidates.add(it) }
        }
        if (candidates.isEmpty()) {
            return 0L
        }
        // A negative distance is scored as 0.
        val distance = path.distance.coerceAtLeast(0.0f)
        val expanded = ArrayList<Long>()
        for (candidate in candidates) {
            expanded.addAll(durationCandidates(candidate))
        }
        // Each source is widened by durationCandidates, and the value with the highest
        // durationScore against the distance wins. With no positive source the result is 0.
        val best = expanded.distinct().maxByOrNull { durationScore(it, distance) }
        return best?.coerceAtLeast(0L) ?: 0L
    }

    private fun commitPendingPlot() {
        val plot = pendingPlot ?: return
        plotLayer?.add(plot)
        plotStore?.save(plot)
        // Only the name is reset here; pendingPlot itself stays set.
        pendingPlotName = ""
        plotCommitCount++
        plotPanel?.refresh()
    }

    @Composable
    private fun BoxScope.GdtBannerAd(adLoaded: MutableState<Boolean>, adVisible: MutableState<Boolean>) {
        // The banner is pinned to the bottom, above the navigation bar, with a white backing
        // behind it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .background(Color.White)
        ) {
            // The factory runs once when the view enters composition, so the banner view is not
            // rebuilt on recomposition.
            AndroidView(
                factory = { context -> createGdtBannerView(adLoaded, adVisible, context) },
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
            )
        }
    }

    private fun addViaPointAtScreen(x: Float, y: Float, force: Boolean) {
        val map = aMap ?: return
        val point = Point(x.roundToInt(), y.roundToInt())
        // Shares lastTapScreenPoint with onMapTapped, so the gap after a tap is measured from the
        // tapped spot.
        val last = lastTapScreenPoint
        // Skip points closer than 14dp to the previous one unless forced
        val minGap = resources.displayMetrics.density * 14.0f
        if (force || last == null || !(screenDistance(last, point) < minGap)) {
            lastTapScreenPoint = point
            val latLng = map.projection.fromScreenLocation(point)
            addTappedViaPoint(latLng)
        }
    }

    private fun buildPairSet(size: Int): Set<Pair<Int, Int>> {
        // Fewer than two indices give no pairs.
        if (size <= 1) {
            return emptySet()
        }
        val pairs = LinkedHashSet<Pair<Int, Int>>()
        // The last index is never a source. Pairs keep insertion order, and repeats from
        // pairedIndices are dropped.
        for (from in 0 until size - 1) {
            for (target in pairedIndices(size, from)) {
                pairs.add(from to target)
            }
        }
        return pairs
    }
}
