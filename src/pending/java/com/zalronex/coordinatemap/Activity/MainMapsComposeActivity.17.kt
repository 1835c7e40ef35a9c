package com.zalronex.coordinatemap.Activity

import android.graphics.Point
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.export2.RouteOverlay
import app.export2.TrackPainter
import app.export2.TrackRepository
import app.map2.GeometrySaver
import com.amap.api.location.AMapLocation
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import geo.CoordConverter
import java.util.ArrayDeque
import kotlinx.coroutines.launch
import location2.LocationHelper
import map.cluster.ClusterManager

class MainMapsComposeActivity : AppCompatActivity() {
    private var mapContainer: FrameLayout? = null
    private var mapView: MapView? = null
    private var locationHelper: LocationHelper? = null
    private var lastLocation: AMapLocation? = null
    private var routeOverlay: RouteOverlay? = null
    private var trackRepository: TrackRepository? = null
    private var trackPainter: TrackPainter? = null
    private var clusterManager: ClusterManager? = null
    private var screenPoint: Point? = null
    private var geometrySaver: GeometrySaver? = null
    private var coordSystem = 2
    private val resultLauncher: f.c_2<*>
    private var isDrawing = false

    //起终点
    private var routeResult: List<LatLng> = emptyList()
    private val pointList = ArrayList<LatLng>()
    private val pointNameList = ArrayList<String>()
    private var startPoint: LatLng? = null
    private var startName: String? = null
    private var endPoint2: LatLng? = null
    private var endName: String? = null
    private var pickMode: RoutePointType = RoutePointType.START
    private var autoLocate = false
    private val viaPoints = ArrayList<LatLng>()
    private val routePointNames = ArrayList<String>()
    private val lastSegments = ArrayList<List<LatLng>>()
    private var totalDistance = 0f
    private var totalDuration = 0L
    private var mapProvider = MapProvider.AMAP
    /**
     * Reset to -1 whenever endpoints are cleared, on undo and on a failed route.
     */
    private var pendingRouteId: Long = -1L
    private var dirty = false
    /**
     * Undo snapshots are taken from the end of the deque, so the newest snapshot is restored
     * first.
     */
    private val undoStack = ArrayDeque<UndoSnapshot>()
    private val routeCache = HashMap<String, Any>()

    private data class DrivingRouteArrowSample(val position: LatLng, val bearing: Float)

    /**
     * The code is published as pickModeCode and the label as pickModeLabel in the UI state.
     */
    private enum class RoutePointType(private val code: String, private val label: String) {
        START("start", "\u8bbe\u7f6e\u8d77\u70b9"),
        END("end", "\u8bbe\u7f6e\u7ec8\u70b9"),
        VIA_TAP("via_tap", "\u70b9\u51fb\u6dfb\u52a0\u9014\u7ecf\u70b9"),
        VIA_AREA("via_area", "\u957f\u6309\u5708\u9009\u9014\u7ecf\u70b9");

        fun getCode(): String = code
        fun getLabel(): String = label
    }

    private fun planRoute() {
        // Re-entry guard: nothing is planned outside drawing mode or while a plan is still
        // loading.
        if (!isDrawing || getUiState().isRoutePlanningLoading) return
        val startPoint = startPoint
        // Without a chosen end point, the start point is used as the end.
        val endPoint = endPoint2 ?: startPoint
        val totalPoints = getViaCount()
        // More than 15 points is rejected before any state or undo snapshot changes.
        if (totalPoints > 15) {
            setTitleAndRefresh("\u5f53\u524d\u5171${totalPoints}\u4e2a\u70b9\uff0c\u6700\u591a\u652f\u630115\u4e2a\u70b9\uff0c\u8bf7\u5220\u51cf\u540e\u518d\u89c4\u5212")
            Toast.makeText(this, "\u70b9\u4f4d\u6570\u91cf\u8d85\u6807\uff0c\u6700\u591a\u652f\u630115\u4e2a\u70b9", Toast.LENGTH_SHORT).show()
            return
        }
        if (startPoint == null || endPoint == null || !shouldShowRoutePreview()) {
            setUiState(getUiState().copy(statusText = "\u8bf7\u5148\u9009\u62e9\u8d77\u70b9\u3001\u7ec8\u70b9\u548c\u81f3\u5c11\u4e00\u4e2a\u53ef\u89c4\u5212\u76ee\u6807\u70b9"))
            Toast.makeText(this, "\u8bf7\u5148\u9009\u62e9\u8d77\u70b9\u3001\u7ec8\u70b9\u548c\u81f3\u5c11\u4e00\u4e2a\u53ef\u89c4\u5212\u76ee\u6807\u70b9", Toast.LENGTH_SHORT).show()
            return
        }
        val routePoints = buildPathPoints()
        val routeLabels = buildRouteLabels()
        // Fewer than two points cannot form a route, and a size mismatch would break the label
        // lookup by index after ordering.
        if (routePoints.size < 2 || routeLabels.size != routePoints.size) {
            setUiState(getUiState().copy(statusText = "\u6700\u77ed\u8def\u5f84\u70b9\u4f4d\u4e0d\u8db3\uff0c\u8bf7\u7ee7\u7eed\u9009\u62e9"))
            Toast.makeText(this, "\u6700\u77ed\u8def\u5f84\u70b9\u4f4d\u4e0d\u8db3", Toast.LENGTH_SHORT).show()
            return
        }
        // The snapshot is taken before the loading state is set and before clearRouteState runs,
        // so it holds the route as it was before this planning attempt.
        val snapshotBeforeRoute = captureUndoState()
        setUiState(
            getUiState().copy(
                isRoutePlanningLoading = true,
                mapProviderCode = MapProvider.AMAP.getCode(),
                routeModeName = getRouteModeName(),
                statusText = if (routePoints.size <= 12) {
                    "\u6b63\u5728\u51c6\u5907\u6700\u77ed\u8def\u5f84\u8ddd\u79bb\u77e9\u9635\uff08\u7cbe\u786e\u6700\u4f18\uff09"
                } else {
                    "\u6b63\u5728\u51c6\u5907\u6700\u77ed\u8def\u5f84\u8ddd\u79bb\u77e9\u9635\uff08\u771f\u5b9e\u8ddd\u79bb + \u542f\u53d1\u5f0f\uff09"
                },
                hasCompleteRoute = false
            )
        )
        lifecycleScope.launch {
            val routeTitle = buildRouteTitle(routePoints)
            val cachedMatrix = trackCoords
            // Unchanged points reuse the previously computed distance matrix
            val visitOrder: Array<FloatArray> = if (routeTitle == getCurrentTitle() && cachedMatrix != null) {
                setSheetState(
                    getComposeState().copy(
                        statusText = if (routePoints.size <= 12) {
                            "\u70b9\u4f4d\u672a\u53d8\u5316\uff0c\u5df2\u590d\u7528\u4e0a\u6b21\u771f\u5b9e\u8ddd\u79bb\u77e9\u9635\uff0c\u6b63\u5728\u8fdb\u884c\u7cbe\u786e\u6700\u4f18\u8ba1\u7b97"
                        } else {
                            "\u70b9\u4f4d\u672a\u53d8\u5316\uff0c\u5df2\u590d\u7528\u4e0a\u6b21\u771f\u5b9e\u8ddd\u79bb\u77e9\u9635\uff0c\u6b63\u5728\u8fdb\u884c\u542f\u53d1\u5f0f\u4f18\u5316"
                        }
                    )
                )
                optimizeTrackCoords(cachedMatrix)
            } else {
                computeDistanceMatrixSuspend(routePoints) { progressMessage ->
                    setSheetState(
                        getComposeState().copy(
                            statusText = progressMessage
                        )
                    )
                }
            }
            setPendingTitle(routeTitle)
            trackCoords = optimizeTrackCoords(visitOrder)
            val bestOrder = getPolylinePoints(routePoints, visitOrder)
            // The order holds indices into routePoints, and the same indices pick labels, which is
            // why the two lists were required to have equal sizes.
            val orderedPoints = bestOrder.map { routePoints[it] }
            val orderedLabels = bestOrder.map { routeLabels[it] }
            handleNavigationEvent(snapshotBeforeRoute)
            clearRouteState(false)
            mapProvider = MapProvider.AMAP
            setSheetState(
                getComposeState().copy(
                    isRoutePlanningLoading = true,
                    mapProviderCode = mapProvider.getCode(),
                    routeModeName = getSearchTitle(),
                    statusText = "\u5df2\u8ba1\u7b97\u6700\u77ed\u8bbf\u95ee\u987a\u5e8f\uff0c\u6b63\u5728\u8bf7\u6c42\u9ad8\u5fb7\u771f\u5b9e\u8def\u7ebf"
                )
            )
            // If the check fails, endpoints and pendingRouteId are cleared and planning is
            // cancelled, so no half-built route stays pending.
            if (!sameLists(orderedPoints, orderedLabels)) {
                clearEndpoints()
                pendingRouteId = -1L
                setSheetState(getComposeState().copy(statusText = "\u9ad8\u5fb7\u6700\u77ed\u8def\u5f84\u8def\u7ebf\u670d\u52a1\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"))
                cancelRoutePlanning()
                Toast.makeText(this@MainMapsComposeActivity, "\u9ad8\u5fb7\u6700\u77ed\u8def\u5f84\u8def\u7ebf\u670d\u52a1\u521d\u59cb\u5316\u5931\u8d25", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun startPick() {
        // Picking is blocked outside drawing mode and while a route is loading, just as in
        // planRoute.
        if (!isDrawing || getUiState().isRoutePlanningLoading) return
        resetRouteState()
        pickMode = RoutePointType.START
        setTitleAndRefresh(
            if (startPoint == null) "\u8bf7\u70b9\u51fb\u5730\u56fe\u6216\u5730\u56fe\u56fe\u6807\u8bbe\u7f6e\u8d77\u70b9" else "\u8d77\u70b9\u5df2\u5c31\u7eea\uff0c\u53ef\u91cd\u65b0\u70b9\u9009\u5730\u56fe\u6216\u56fe\u6807\u4fee\u6539"
        )
    }

    private fun undo() {
        // Undo is refused while planning runs, so a restored snapshot cannot be mixed with the
        // results of the running coroutine.
        if (getUiState().isRoutePlanningLoading) {
            Toast.makeText(this, "\u6b63\u5728\u89c4\u5212\u8def\u7ebf\uff0c\u8bf7\u7a0d\u5019\u540e\u518d\u64a4\u9500", Toast.LENGTH_SHORT).show()
            return
        }
        // ArrayDeque.removeLast throws on an empty deque, so emptiness is checked first, and
        // canUndo is then turned off.
        val snapshot = if (undoStack.isEmpty()) null else undoStack.removeLast()
        if (snapshot == null) {
            setUiState(getUiState().copy(canUndo = false))
            Toast.makeText(this, "\u5f53\u524d\u6ca1\u6709\u53ef\u64a4\u9500\u7684\u64cd\u4f5c", Toast.LENGTH_SHORT).show()
            return
        }
        // Pending endpoints and route state are dropped before the snapshot fields are written
        // over them.
        clearEndpoints()
        pendingRouteId = -1L
        resetRouteState()

        mapProvider = snapshot.getProvider()
        pointList.clear()
        pointList.addAll(snapshot.getPoints())
        pointNameList.clear()
        pointNameList.addAll(snapshot.getNames())
        lastSegments.clear()
        // Each segment is copied with toList, so later changes to the restored lists leave the
        // snapshot unchanged.
        lastSegments.addAll(snapshot.getSegments().map { it.toList() })
        routeResult = snapshot.getRouteResult().toList()
        totalDistance = snapshot.getTotalDistance()
        totalDuration = snapshot.getTotalDuration()
        pickMode = snapshot.getPickMode()
        startPoint = snapshot.getStartPoint()
        startName = snapshot.getStartName()
        endPoint2 = snapshot.getEndPoint()
        endName = snapshot.getEndName()
        autoLocate = snapshot.isAutoLocate()
        viaPoints.clear()
        viaPoints.addAll(snapshot.getViaPoints())
        routePointNames.clear()
        routePointNames.addAll(snapshot.getRoutePointNames())

        // Overlays are always cleared, but redrawn only when there are points or a route. The
        // camera fits the route when one exists, otherwise the points.
        clearOverlays()
        if (pointList.isNotEmpty() || routeResult.isNotEmpty()) {
            drawTrackOverlays()
            fitCameraToPoints(if (routeResult.isNotEmpty()) routeResult else pointList)
        }

        setUiState(
            getUiState().copy(
                isRoutePanelVisible = true,
                isRoutePlanningLoading = false,
                mapProviderCode = mapProvider.getCode(),
                routeModeName = getRouteModeName(),
                statusText = snapshot.getStatusText(),
                hasCompleteRoute = hasCompleteRoute(),
                canUndo = undoStack.isNotEmpty(),
                isDrawing = isDrawing,
                isDirty = dirty,
                summaryLines = buildSummaryLines(),
                showRoutePreview = shouldShowRoutePreview(),
                startLabel = getStartLabel(),
                endLabel = getEndLabel(),
                viaLabels = getViaLabels(),
                pickModeCode = pickMode.getCode(),
                pickModeLabel = pickMode.getLabel(),
                modeHint = getModeHint(),
                isRouteMenuVisible = false,
                isPointMenuVisible = false
            )
        )
        Toast.makeText(this, "\u5df2\u64a4\u9500\u4e0a\u4e00\u6b65\u64cd\u4f5c", Toast.LENGTH_SHORT).show()
    }

    private fun formatCoordinate(point: LatLng): String {
        // Points are converted from coordSystem to WGS84 before formatting, so the text always
        // shows WGS84 values.
        val wgs84 = CoordConverter.toWgs84(point.latitude, point.longitude, coordSystem)
        return formatCoordinates(wgs84.latitude, wgs84.longitude)
    }

    private enum class MapProvider(private val code: String, private val label: String) {
        AMAP("amap", "\u9ad8\u5fb7"),
        TIANDITU("tianditu", "\u5929\u5730\u56fe");

        fun getCode(): String = code
        fun getLabel(): String = label
    }

    private fun hasCompleteRoute(): Boolean {
        // A route counts as complete only with at least two named points, one name per point, and
        // a result of at least two positions.
        return pointList.size >= 2 && pointNameList.size == pointList.size && routeResult.size >= 2
    }

}
