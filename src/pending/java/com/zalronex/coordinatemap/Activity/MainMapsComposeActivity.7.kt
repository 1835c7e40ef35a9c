package com.zalronex.coordinatemap.Activity

import android.Manifest
import android.content.Intent
import android.graphics.Point
import android.view.MotionEvent
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.zalronex.coordinatemap.Activity.camera.CameraComposeActivity
import com.zalronex.coordinatemap.Activity.filemanager.FileManagerComposeActivity
import export.PointFileExporter
import export.PointListExporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import layers.TileLayerManager
import locating.LocationTracker
import app.mainmap.ui.MainMapDataFilter
import mainmap.MainMapUiState
import marker.roomPointToLatLng
import app.map.util.MapIntentKeys
import overlay.MarkerInfoPopup
import overlay.ShapeLabelLayer
import overlay.ShapeMeasureFormatter
import panel.DetailPanel
import panel.InfoPanel
import route.RouteOverlayHelper
import route.RouteSearch
import selection.MarkerHighlighter
import selection.PointLayer
import selection.SelectedMarker
import shape.MapShape
import kotlin.math.abs

class MainMapsComposeActivity : AppCompatActivity() {
    companion object

    private var pendingTaskCount: Int = 0
    private var isStrokeActive: Boolean = false
    private var dragStartPoint: Point? = null
    private var pointLabelsVisible: Boolean = false
    private var isPickingPoint: Boolean = false
    private var selectedPoint: SelectedMarker? = null
    private var selectedShape: MapShape? = null
    private var routeStart: LatLng? = null
    private var routeEnd: LatLng? = null
    private var routeRequestCounter: Long = 0L
    private var mapView: MapView? = null
    private var aMap: AMap? = null
    private var isMapClickLocked: Boolean = false
    private var routeOverlayHelper: RouteOverlayHelper? = null
    private var lastLocation: AMapLocation? = null
    private var pendingMapType: Int? = null
    private var tileLayerManager: TileLayerManager? = null
    private var mapLanguage: Int = 0
    private var locationTracker: LocationTracker? = null
    private var pointLayer: PointLayer? = null
    private var isTracking: Boolean = false
    private var detailPanel: DetailPanel? = null
    private var infoPanel: InfoPanel? = null
    private var markerHighlighter: MarkerHighlighter? = null
    private var isDraggingVertex: Boolean = false
    private var lastTouchPoint: Point? = null
    private var shapeMeasureFormatter: ShapeMeasureFormatter? = null
    private var routePolyline: Polyline? = null
    private var drawnPointCount: Int = 0
    private var markerInfoPopup: MarkerInfoPopup? = null
    private var lastClickedLatLng: LatLng? = null
    private var shapeLabelLayer: ShapeLabelLayer? = null
    private var routeStrategy: Int = 2
    private var selectedPointTitle: String? = null
    private var routeTargetName: String? = null
    private var activeRouteRequestId: Long = 0L
    private val markerCache = HashMap<Any, Any>()
    private lateinit var requestPermissionsLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var importFileLauncher: ActivityResultLauncher<*>
    private lateinit var exportFileLauncher: ActivityResultLauncher<*>

    private data class DrivingRouteArrowSample(
        val position: LatLng,
        val bearing: Float,
    )

    private enum class MapProvider(val code: String, val label: String) {
        AMAP("amap", "高德"),
        TIANDITU("tianditu", "天地图"),
    }

    private fun showShapeDetailDialog() {
        val shape = selectedShape ?: return
        val builder = AlertDialog.Builder(this)
        var title = getUiState().shapeDetailTitle
        if (title.isBlank()) {
            // Type 1 gets one fixed title and any other type gets the other. A non-blank title
            // from the UI state always takes precedence.
            title = if (shape.type == 1) "\u7ebf\u8be6\u60c5" else "\u9762\u8be6\u60c5"
        }
        val titledBuilder = builder.setTitle(title)
        var message = getUiState().shapeDetailText
        if (message.isBlank()) {
            // Without a formatter the message is empty.
            message = shapeMeasureFormatter?.describe(shape) ?: ""
        }
        titledBuilder.setMessage(message).setPositiveButton("\u786e\u5b9a", null).show()
    }

    // Filtered points that have usable coordinates, each with a display label.
    private fun collectFilteredRouteStops(): List<Pair<LatLng, String>> {
        val stops = ArrayList<Pair<LatLng, String>>()
        for (point in filteredPoints()) {
            // Points whose conversion throws or yields null are skipped instead of ending the
            // loop.
            val latLng = runCatching { roomPointToLatLng(point, 2) }.getOrNull() ?: continue
            // The label falls back from remark, to name, to the id, to a fixed text.
            // Blank-after-trim values count as missing.
            var label = point.remark?.trim() ?: ""
            if (label.isBlank()) {
                val name = point.name?.trim() ?: ""
                label = if (name.isBlank()) {
                    point.id?.let { "\u70b9\u4f4d#" + it.toLong() } ?: "\u5730\u56fe\u70b9\u4f4d"
                } else {
                    name
                }
            }
            stops.add(latLng to label)
        }
        return stops
    }

    private fun copyDistanceMatrix(matrix: Array<FloatArray>): Array<FloatArray> {
        // Each row is copied, so writing to the copy leaves the original matrix untouched. A plain
        // copyOf of the outer array would share the rows.
        return Array(matrix.size) { index -> matrix[index].copyOf() }
    }

    private fun open() {
        // The stored map type is reset before the login flag is cleared and the menus are closed.
        data.spfOlMapSet.edit().putInt(MapIntentKeys.mapTypeKey, MapIntentKeys.optionOne).apply()
        setLoggedIn(false)
        setUiState(
            getUiState().copy(
                accountLabel = defaultAccountLabel(),
                showAccountMenu = false,
                showExportMenu = false,
                showLoginDialog = false,
                showPointActions = false,
                showSettingsSheet = false,
                showMoreMenu = false,
            )
        )
        Toast.makeText(this, "\u9000\u51fa\u6210\u529f", Toast.LENGTH_SHORT).show()
    }

    private fun handleMapClick(latLng: LatLng?) {
        if (latLng == null) {
            return
        }
        // Mode order matters: picking, then vertex editing, then freehand, then shape drawing.
        // Only a click in none of these modes can clear the selection.
        if (isPickingPoint) {
            onPickPointClick(latLng)
            return
        }
        if (isEditingShapeVertices()) {
            onShapeEditClick(latLng)
            return
        }
        if (isFreehandMode()) {
            onFreehandClick(latLng)
            return
        }
        if (isDrawingShape()) {
            addDrawPoint(latLng)
            return
        }
        // Selection is kept while measuring, while clicks are locked, or while tasks are pending.
        if (!isMeasureMode() && !isMapClickLocked && pendingTaskCount <= 0) {
            markerInfoPopup?.takeIf { it.isShowing() }?.dismiss()
            selectedPoint = null
            selectedShape = null
            selectedPointTitle = ""
            setUiState(
                getUiState().copy(
                    showExportMenu = false,
                    showPointActions = false,
                    showMoreMenu = false,
                    showShapeActions = false,
                )
            )
            showClickedLocation(latLng)
            infoPanel?.hide()
        }
    }

    private fun isDetailZoomLevel(): Boolean {
        // Zoom level 15 itself counts as detail level.
        return currentZoomLevel() >= 15
    }

    private fun openFileManager() {
        startActivity(Intent(this, FileManagerComposeActivity::class.java))
    }

    private fun requestDrivingRoute(start: LatLng, end: LatLng, targetName: String): Boolean {
        // Each search gets a new id that becomes the active one and travels with its result, so a
        // late result can be told apart from the latest request.
        val requestId = routeRequestCounter + 1L
        routeRequestCounter = requestId
        activeRouteRequestId = requestId
        routeStart = start
        routeEnd = end
        routeTargetName = targetName
        // The strategy is read before launching, so a later change does not affect a search
        // already running.
        val strategy = routeStrategy
        // lifecycleScope cancels this when the activity is destroyed, so the result handler does
        // not run after that.
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                RouteSearch.searchDriving(start, end, strategy)
            }
            handleRouteResultAction(requestId, result)
        }
        // Always returns true once the search is started. The outcome is only known in the result
        // handler.
        return true
    }

    private fun setPointLabelsVisible(visible: Boolean) {
        pointLabelsVisible = visible
        // Points are redrawn before the layer gets the new label setting.
        showMapPoints(collectMapPoints())
        pointLayer?.setLabelsVisible(visible)
    }

    // Indices 1..count-1 other than the given one; empty when the index is out of range.
    private fun candidateNeighbors(count: Int, from: Int): List<Int> {
        if (count <= 1) {
            return emptyList()
        }
        // The last index counts as out of range. For example, with count 4, from 1 gives [2, 3],
        // from 0 gives [1, 2, 3], and from 3 gives nothing.
        val lastIndex = count - 1
        if (from >= 0 && from < lastIndex) {
            return (1..lastIndex).filter { it != from }
        }
        return emptyList()
    }

    private fun initializeMapSettings() {
        val map = aMap ?: return
        val uiSettings = map.uiSettings
        uiSettings.setZoomControlsEnabled(false)
        uiSettings.setCompassEnabled(false)
        uiSettings.setMyLocationButtonEnabled(false)
        // Rotation stays off unless the preference is set to true.
        uiSettings.setRotateGesturesEnabled(getDefaultPrefs().getBoolean("pre_enable_rotation", false))

        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationType(5)
        // Location updates are requested every 2000 ms.
        myLocationStyle.interval(2000L)
        myLocationStyle.showMyLocation(true)
        map.setMyLocationStyle(myLocationStyle)

        map.setOnMapTouchListener { event ->
            if (!isEditingShapeVertices() && !isDraggingVertex) {
                if (isPickingPoint) {
                    onPickPointTouch(event)
                    return@setOnMapTouchListener
                }
                if (isMeasureMode()) {
                    onMeasureTouch(event)
                    return@setOnMapTouchListener
                }
                handleCameraFreehandTouch(event)
                return@setOnMapTouchListener
            }
            onShapeEditTouch(event)
        }
        map.setOnMapLongClickListener { latLng -> onMapLongClick(latLng) }
        addCirclesAndRecord()
        enablePoiTouch()
        updateMapGestures()
        changeMapLanguage(mapLanguage)
    }

    private fun exportFilteredPoints(format: PointListExporter.Format) {
        // The filter is read on the main thread before switching. Points are filtered on Default,
        // and the export runs back on the main thread.
        val filter = currentDataFilter().normalized()
        lifecycleScope.launch {
            val points = withContext(Dispatchers.Default) {
                filterPoints(filter)
            }
            // With no matching points the export menu stays open.
            if (points.isEmpty()) {
                Toast.makeText(
                    this@MainMapsComposeActivity,
                    "\u5f53\u524d\u7b5b\u9009\u7ed3\u679c\u6ca1\u6709\u53ef\u5bfc\u51fa\u7684\u70b9\u4f4d",
                    Toast.LENGTH_SHORT
                ).show()
                return@launch
            }
            runCatching {
                PointListExporter.export(this@MainMapsComposeActivity, points, format, "\u7b5b\u9009\u70b9\u4f4d")
            }.onSuccess {
                // The menu closes only after a successful export. On failure the error message, or
                // a fixed text, is shown instead.
                closeExportMenu()
            }.onFailure { error ->
                Toast.makeText(
                    this@MainMapsComposeActivity,
                    error.message ?: "\u5bfc\u51fa\u5931\u8d25",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun handleCameraFreehandTouch(event: MotionEvent?) {
        if (event == null) {
            return
        }
        // Any new touch clears the route overlay, even outside freehand mode.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            clearRouteOverlay()
        }
        if (isFreehandMode()) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> dragStartPoint = null
                // Only single-finger moves extend a stroke. A second finger ends it, so pinch
                // gestures do not draw.
                MotionEvent.ACTION_MOVE -> if (isStrokeActive && event.pointerCount == 1) {
                    moveToScreenPoint(event.x, event.y, false)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (isStrokeActive) {
                        // The lift position is added before finishing, so the stroke ends where
                        // the finger left.
                        moveToScreenPoint(event.x, event.y, false)
                        finishFreehandStroke()
                    }
                    resetDrawingState()
                }

                MotionEvent.ACTION_POINTER_DOWN -> if (isStrokeActive) {
                    finishFreehandStroke()
                    resetDrawingState()
                }
            }
            return
        }
        // Outside freehand mode, lift or cancel still resets the drawing state.
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            resetDrawingState()
        }
    }

    private fun openCamera() {
        startActivity(Intent(this, CameraComposeActivity::class.java))
    }

    private fun applyDataFilter() {
        // The count uses the same normalized filter as the export, so both see the same set of
        // points.
        setFilteredPointCount(filterPoints(currentDataFilter().normalized()).size)
        setFilterPanelVisible(false)
        setFilterResultVisible(true)
    }

    private fun requestLocationPermissions() {
        val permissions = listOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        )
        requestPermissionsLauncher.launch(permissions.toTypedArray())
    }

    // Drops consecutive duplicates and a closing point equal to the first one.
    private fun dedupeRoutePoints(points: List<LatLng>): List<LatLng> {
        if (points.isEmpty()) {
            return emptyList()
        }
        val result = ArrayList<LatLng>()
        for (point in points) {
            val last = result.lastOrNull()
            // Skips the point when both latitude and longitude are within 1e-6 degrees of the last
            // kept point. For example, (30.0, 120.0) followed by (30.0000005, 120.0) keeps only
            // the first. A NaN difference also counts as a duplicate here.
            if (last != null && !(abs(last.latitude - point.latitude) > 1e-06)
                && !(abs(last.longitude - point.longitude) > 1e-06)
            ) {
                continue
            }
            result.add(point)
        }
        // Only one closing point is removed, and only when at least two points remain, so a single
        // point is never emptied.
        if (result.size >= 2) {
            val first = result.first()
            val last = result.last()
            if (abs(first.latitude - last.latitude) < 1e-06 && abs(first.longitude - last.longitude) < 1e-06) {
                result.removeAt(result.lastIndex)
            }
        }
        return result
    }

    // Candidate edges: the nearest neighbours of each point, a link to the last point, and the current route's legs.
    private fun buildCandidateEdges(
        distances: Array<FloatArray>,
        route: List<Int>,
        neighborCount: Int,
    ): Set<Pair<Int, Int>> {
        val size = distances.size
        if (size <= 2) {
            return allEdgePairs(size)
        }
        // Index 0 is never a target and the last index is never a source, so every edge points
        // away from the start and toward the end.
        val lastIndex = size - 1
        // A neighborCount of zero or less still keeps one nearest neighbour per point.
        val limit = neighborCount.coerceAtLeast(1)
        val edges = LinkedHashSet<Pair<Int, Int>>()
        // With 5 points and neighborCount 2, point 0 gets its two nearest of 1..4 plus (0, 4), and
        // point 3 gets its two nearest of 1, 2, 4 plus (3, 4).
        for (from in 0 until lastIndex) {
            for (to in candidateNeighbors(size, from).sortedBy { distances[from][it] }.take(limit)) {
                edges.add(from to to)
            }
            edges.add(from to lastIndex)
        }
        // Legs of the current route are kept under the same direction rules, so the existing route
        // always stays reachable. The LinkedHashSet drops repeated pairs and keeps insertion
        // order.
        for (leg in route.windowed(2, 1, false)) {
            val from = leg[0]
            val to = leg[1]
            if (from >= 0 && from < lastIndex && 1 <= to && to <= lastIndex && from != to) {
                edges.add(from to to)
            }
        }
        return edges
    }

    private fun exportSelectedPoint(format: PointFileExporter.Format) {
        val point = selectedPoint?.markerItem?.point ?: return
        val exportData = buildPointExportData(point, data.findRoomPointDataById(point.id))
        // KML needs WGS84 coordinates, so a blank latitude or longitude stops the export before
        // any file is written.
        if (format == PointFileExporter.Format.KML &&
            (exportData.wgs84Latitude.isBlank() || exportData.wgs84Longitude.isBlank())
        ) {
            Toast.makeText(this, "\u7f3a\u5c11\u53ef\u7528\u4e8e KML \u7684 WGS84 \u5750\u6807", Toast.LENGTH_SHORT).show()
            return
        }
        runCatching {
            PointFileExporter.export(this, exportData, format)
        }.onSuccess {
            setUiState(getUiState().copy(showExportMenu = false))
        }.onFailure { error ->
            Toast.makeText(this, error.message ?: "\u5bfc\u51fa\u5931\u8d25", Toast.LENGTH_SHORT).show()
        }
    }
}
