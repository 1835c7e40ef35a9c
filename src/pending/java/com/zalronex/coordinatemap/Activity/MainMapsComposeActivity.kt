package com.zalronex.coordinatemap.Activity

import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import cluster.PointClusterOverlay
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.Polyline
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity
import com.zalronex.coordinatemap.widget.DragView
import draw.CircleDrawer
import draw.LineDrawer
import draw.PointDrawer
import draw.PolygonDrawer
import draw.RectangleDrawer
import draw.TextDrawer
import editor.CircleEditor
import editor.LineEditor
import editor.PointEditor
import editor.PolygonEditor
import editor.RectangleEditor
import g.d_2
import g.g_2
import history.EditHistory
import history.EditSnapshot
import layer.OfflineMapController
import layer.TileLayerController
import layer.TrafficLayerController
import location.LocationController
import app.mainmap.ui.MainMapDataFilter
import app.mainmap.ui.MainMapFileSourceOption
import mainmap.MainMapUiState
import measure.MeasureController
import measure.MeasureLabelLayer
import measure.MeasureOverlay
import overlay.LineOverlay
import app.map.MapOverlayManager
import overlay.PointOverlay
import room.RoomDetail
import app.circle.model.RoomPoint
import track.TrackRecorder
import java.text.DecimalFormat
import java.util.ArrayDeque

class MainMapsComposeActivity : AppCompatActivity() {

    companion object {

    }

    private data class DrivingRouteArrowSample(
        val position: LatLng,
        val bearing: Float
    )

    private enum class MapProvider(val code: String, val label: String) {
        AMAP("amap", "高德"),
        TIANDITU("tianditu", "天地图")
    }

    private data class PlannedRouteSaveTarget(
        val id: Long,
        val displayName: String,
        val online: Boolean
    )

    private enum class RoutePointType(val code: String, val label: String) {
        START("start", "设置起点"),
        END("end", "设置终点"),
        VIA_TAP("via_tap", "点击添加途经点"),
        VIA_AREA("via_area", "长按圈选途经点")
    }

    private var editHistory: EditHistory? = null
    private var pendingName: String? = null
    private var selectionCircle: Circle? = null
    private var pendingLatitude: Double? = null
    private var circleCenterMarker: Marker? = null
    private var pendingLongitude: Double? = null
    private var selectionRadius = 0
    private var drawMode = 0
    private var circleSelecting = false
    private var circleCenterPoint: Point? = null
    private var pendingIconIndex = 0
    private var circleDragging = false
    private var markerIcon: BitmapDescriptor? = null
    private var pendingColorIndex = 0
    private var lassoSelecting = false
    private var selectedMarkerIcon: BitmapDescriptor? = null
    private var lassoDrawing = false
    private var mapContainer: FrameLayout? = null
    private var lassoFinished = false
    private var dragView: DragView? = null
    private var lassoLastPoint: Point? = null
    private var bottomPanel: View? = null
    private var routePreviewLine: Polyline? = null
    private var lassoLine: Polyline? = null
    private var pointOverlay: PointOverlay? = null
    private var lassoPolygon: Polygon? = null
    private var appliedFilter: MainMapDataFilter? = null
    private var selectedRecord: RoomDetail? = null
    private var savedSnapshot: EditSnapshot? = null
    private var routeStart: LatLng? = null
    private var routeEnd: LatLng? = null
    private var totalDistance = 0f
    private var backupDirectoryUri: Uri? = null
    private var totalDuration = 0L
    private var routeRequestId = 0L
    private var mapView: MapView? = null
    private var aMap: AMap? = null
    private var visitOrderOptimized = false
    private var locationController: LocationController? = null
    private var routePlanning = false
    private var lastLocation: AMapLocation? = null
    private var dataBounds: LatLngBounds? = null
    private var selectedIndex: Int? = null
    private var measureOverlay: MeasureOverlay? = null
    private var loadedPointCount = 0
    private var measureController: MeasureController? = null
    private var routePickStart: LatLng? = null
    private var measureLabelLayer: MeasureLabelLayer? = null
    private var mapLoaded = false
    private var overlayManager: PointClusterOverlay? = null
    private var firstLocated = false
    private var routePickEnd: LatLng? = null
    private var mapOverlayManager: MapOverlayManager? = null
    private var boundsApplied = false
    private var lineDrawer: LineDrawer? = null
    private var viaSelecting = false
    private var textDrawer: TextDrawer? = null
    private var trackRecorder: TrackRecorder? = null
    private var circleDrawer: CircleDrawer? = null
    private var polygonDrawer: PolygonDrawer? = null
    private var rectangleDrawer: RectangleDrawer? = null
    private var pointDrawer: PointDrawer? = null
    private var trackRecording = false
    private var distanceMatrix: Array<FloatArray>? = null
    private var lineOverlay: LineOverlay? = null
    private var measuring = false
    private var tileLayerController: TileLayerController? = null
    private var measureScreenPoint: Point? = null
    private var trafficLayerController: TrafficLayerController? = null
    private var lineEditor: LineEditor? = null
    private var measureLine: Polyline? = null
    private var pointEditor: PointEditor? = null
    private var measurePolygon: Polygon? = null
    private var editMode = 0
    private var offlineMapController: OfflineMapController? = null
    private var editing = false
    private var circleEditor: CircleEditor? = null
    private var circleCenter: LatLng? = null
    private var polygonEditor: PolygonEditor? = null
    private var circleRadius = 0.0
    private var rectangleEditor: RectangleEditor? = null
    private var currentSnapshot = EditSnapshot()
    private val pointMarkers = ArrayList<Marker>()
    private val linePolylines = ArrayList<Polyline>()
    private val polygons = ArrayList<Polygon>()
    private val circles = ArrayList<Circle>()
    private val textMarkers = ArrayList<Marker>()
    private val markerById = HashMap<String, Any>()
    private val clusterById = HashMap<String, Any>()
    private val circleById = HashMap<String, Any>()
    private var boundsBuilder = LatLngBounds.Builder()
    private var coordSystem = 2
    private val showVipDialog = mutableStateOf(false)
    private val selectedIds = LinkedHashSet<Long>()
    private val pendingTrackIds = LinkedHashSet<Long>()
    private var startName = ""
    private var endName = ""
    /**
     * Seven fixed decimals, so 116.4 is formatted as "116.4000000".
     */
    private val coordinateFormat = DecimalFormat("0.0000000")
    private val preciseCoordinateFormat = DecimalFormat("0.00000000")
    /**
     * One decimal place, so 1234.56 is formatted as "1234.6".
     */
    private val distanceFormat = DecimalFormat("0.0")
    private val routeMarkers = ArrayList<Marker>()
    private val routePolylines = ArrayList<Polyline>()
    private val routeArrowMarkers = ArrayList<Marker>()
    private val routePoints = ArrayList<LatLng>()
    private val routePointNames = ArrayList<String>()
    private val routeLegs = ArrayList<Any>()
    private var routeResult: List<Any> = emptyList()
    private var routeSummary = ""
    private val routePath = ArrayList<LatLng>()
    private val routeArrows = ArrayList<DrivingRouteArrowSample>()
    private var activeRouteId = -1L
    private var mapProvider = MapProvider.TIANDITU
    private var pickMode = RoutePointType.START
    private var routePickStartName = ""
    private var routePickEndName = ""
    private val viaPoints = ArrayList<LatLng>()
    private val viaPointNames = ArrayList<String>()
    private val undoStack = ArrayDeque<Any>()
    private val routeCache = HashMap<String, Any>()
    private var lastRouteKey = ""
    private val lassoPoints = ArrayList<Point>()
    private val lassoLatLngs = ArrayList<LatLng>()

    private val cameraChangeListener = object : AMap.OnCameraChangeListener {
        override fun onCameraChange(position: CameraPosition?) {
            // The cluster overlay gets every intermediate camera position, while the
            // zoom-dependent overlays below are only told once the camera stops.
            position?.let { overlayManager?.onCameraChange(it) }
            position?.target?.let { onMapLongPress(it) }
        }

        override fun onCameraChangeFinish(position: CameraPosition?) {
            position?.target?.let { onMapLongPress(it) }
            position?.let { mapOverlayManager?.onZoomChanged(it.zoom) }
        }
    }

    /**
     * Compose-observed screen state. Each assignment replaces the whole value.
     */
    private var uiState by mutableStateOf(MainMapUiState())
    private val showRoutePanel = mutableStateOf(false)
    private val draftFilterState = mutableStateOf(MainMapDataFilter())
    private val appliedFilterState = mutableStateOf(MainMapDataFilter())
    private val fileSourceOptionsState = mutableStateOf(emptyList<MainMapFileSourceOption>())
    private val showExitDialog = mutableStateOf(false)
    private val showShareDialog = mutableStateOf(false)
    private val selectedTabIndex = mutableStateOf(0)

    /**
     * Activity result launchers have to be registered before the activity reaches STARTED, which
     * is why they are property initializers rather than calls made on click.
     */
    private val documentLauncher = registerForActivityResult(d_2()) { uri -> onDocumentPicked(uri) }
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
            onPermissionsResult(grants)
        }
    private val editPointLauncher = registerForActivityResult(g_2()) { result -> onEditPointResult(result) }
    private val editLineLauncher = registerForActivityResult(g_2()) { result -> onEditLineResult(result) }
    private val importLauncher = registerForActivityResult(g_2()) { result -> onImportResult(result) }
    private val settingsLauncher = registerForActivityResult(g_2()) { result -> onSettingsResult(result) }
    private val searchLauncher = registerForActivityResult(g_2()) { result -> onSearchResult(result) }
    private val dataManagerLauncher = registerForActivityResult(g_2()) { result -> onDataManagerResult(result) }

    private fun buildRoutePlanSummary(): String {
        val size = routePoints.size
        if (size != 0) {
            if (size != 1) {
                // When there are at least two points, the summary reports size - 1 legs, so 5
                // points give 4 legs.
                if (visitOrderOptimized) {
                    return "已优化" + routePoints.size + "个点的访问顺序，规划" +
                        (routePoints.size - 1).coerceAtLeast(1) + "段：" + formatDistance(totalDistance) +
                        " · " + formatDuration(totalDuration) + "，可继续点击添加目标点"
                }
                return "已规划" + (routePoints.size - 1).coerceAtLeast(1) + "段，连接" + routePoints.size +
                    "个点：" + formatDistance(totalDistance) + " · " + formatDuration(totalDuration) +
                    "，可继续点击添加下一点"
            }
            // With a single point, a blank or missing name is shown as the generic "起点" label.
            val firstName = routePointNames.firstOrNull() ?: ""
            return "已设置起点“" + (if (firstName.isBlank()) "起点" else firstName) +
                "”，请继续点击下一个点开始规划"
        }
        // With no route points, the generic hint for the current mode is shown instead.
        return getRouteHint()
    }

    /**
     * Only the computed result is cleared here. The chosen route points and their names stay in
     * place.
     */
    private fun clearRouteResult() {
        routeStart = null
        routeEnd = null
        routeSummary = ""
        routePath.clear()
        routeArrows.clear()
    }

    private fun closeRecordDetail() {
        // The selected record and the visible detail state are cleared together, so the panel
        // never shows a record that is no longer selected.
        selectedRecord = null
        uiState = uiState.copy(
            recordDetailVisible = false,
            recordDetailTitle = "",
            recordDetailContent = ""
        )
    }

    private fun filterRoomPoints(filter: MainMapDataFilter): List<RoomPoint> {
        val points = routeNodesFor(filter)
        // An unfiltered request returns the route nodes as they are, without loading any picture
        // data.
        if (filter.isUnfiltered) {
            return points
        }
        // Ids of points that have at least one picture attached
        val pictureOwnerIds: Set<Long> = if (filter.onlyWithPictures) {
            // Null and non-positive point ids are dropped, so pictures with no owning point never
            // make a point pass the picture filter.
            data.getAllRoomPictureItems()
                .mapNotNull { it.pointId }
                .filter { it > 0L }
                .toSet()
        } else {
            emptySet()
        }
        return points.filter { matchesFilter(it, filter, pictureOwnerIds) }
    }

    private fun insertPolygonVertex() {
        val editor = polygonEditor
        // History is recorded only after a vertex is actually inserted. A missing editor or an
        // edge that is not selected falls through to the toast.
        if (editor != null && editor.insertVertexOnSelectedEdge()) {
            editHistory?.record()
            updateRouteCard("已插入新顶点，可继续拖动或删除")
            return
        }
        Toast.makeText(this, "请先选中一条边", Toast.LENGTH_SHORT).show()
    }

    private fun openVipUpgrade(dialogState: MutableState<Boolean>) {
        // The dialog flag is cleared before the upgrade screen opens, so the dialog is gone when
        // the user comes back.
        dialogState.value = false
        startActivity(Intent(this, VipUpgradeActivity::class.java))
    }

    private fun onExportCsvClick() {
        exportCsv()
    }

    private fun onDeleteRoutePointClick(index: Int) {
        deleteRoutePoint(index)
    }

    private fun updateSearchKeyword(keyword: String?) {
        // uiState is replaced with a copy rather than changed in place, so Compose sees the new
        // value and recomposes.
        uiState = uiState.copy(searchKeyword = keyword)
        refreshUiState()
    }

    private fun shareApp() {
        val intent = Intent("android.intent.action.SEND")
        intent.type = "text/plain"
        intent.putExtra("android.intent.extra.TEXT", "https://app-share.example/s/download")
        startActivity(Intent.createChooser(intent, "分享App"))
    }

    /**
     * Finds the cheapest visiting order over a cost matrix with the first point fixed as start and
     * the last point fixed as end (Held-Karp dynamic programming over the middle points).
     */
    private fun optimizeVisitOrder(costs: Array<FloatArray>): List<Int> {
        // Two or fewer points have only one possible order, so the indices come back unchanged.
        val count = costs.size
        if (count <= 2) {
            return (0 until count).toList()
        }
        val last = count - 1
        val middleCount = count - 2
        if (middleCount <= 0) {
            return listOf(0, last)
        }
        // Bit (node - 1) marks middle node `node` as visited. For 4 points, nodes 1 and 2 use bits
        // 0 and 1, and fullMask is 3.
        val stateCount = 1 shl middleCount
        val fullMask = stateCount - 1
        // Any entry at or above this sentinel has not been reached yet and is never extended.
        val unreachable = 8.5070587E37f
        val best = Array(stateCount) { FloatArray(count) { unreachable } }
        val previous = Array(stateCount) { IntArray(count) { -1 } }
        for (node in 1 until last) {
            // Every path starts at point 0, so each one-node state costs the direct leg from point
            // 0 to that node.
            best[1 shl (node - 1)][node] = costs[0][node]
        }
        for (mask in 1..fullMask) {
            for (node in 1 until last) {
                // Skip states whose mask does not contain the node, and states no path has reached
                // yet.
                if ((1 shl (node - 1)) and mask == 0 || best[mask][node] >= unreachable) {
                    continue
                }
                for (next in 1 until last) {
                    val bit = 1 shl (next - 1)
                    if (mask and bit == 0) {
                        val nextMask = bit or mask
                        val candidate = best[mask][node] + costs[node][next]
                        val row = best[nextMask]
                        // A strict comparison keeps the first predecessor found when two costs
                        // tie.
                        if (candidate < row[next]) {
                            row[next] = candidate
                            previous[nextMask][next] = node
                        }
                    }
                }
            }
        }
        // Every middle node is reachable through the seed legs, so the scan replaces this default
        // whenever the costs are finite.
        var bestLast = 1
        var bestCost = unreachable
        for (node in 1 until last) {
            // Closing the tour adds the leg from the last middle node to the fixed end point.
            val total = best[fullMask][node] + costs[node][last]
            if (total < bestCost) {
                bestLast = node
                bestCost = total
            }
        }
        val reversedOrder = ArrayList<Int>()
        var mask = fullMask
        var node = bestLast
        // Backtracking clears one bit per step. The predecessor of a one-node state is -1, which
        // ends the loop after that node.
        while (node > 0 && mask != 0) {
            reversedOrder.add(node)
            val before = previous[mask][node]
            mask = mask xor (1 shl (node - 1))
            node = before
        }
        // Point 0 and point `last` are always the first and last entries. Only the middle indices
        // are reordered.
        return buildList {
            add(0)
            addAll(reversedOrder.reversed())
            add(last)
        }
    }

    /**
     * clearMarkers controls only the route overlays. clearOverlays runs in both cases.
     */
    private fun resetRoutePlan(clearMarkers: Boolean) {
        routeResult = emptyList()
        routePoints.clear()
        routePointNames.clear()
        routeLegs.clear()
        if (clearMarkers) {
            clearRouteOverlays()
        }
        clearRouteResult()
        // The request id and active route id go back to their initial values, so no earlier route
        // is treated as current.
        routeRequestId = 0L
        activeRouteId = -1L
        totalDistance = 0f
        totalDuration = 0L
        clearOverlays()
    }

    private fun applyDefaultFilter() {
        setCenterInfo(getRoutePlanRepository())
        setVisibilityState(false)
        reloadMapData()
    }
}
