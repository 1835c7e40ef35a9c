package com.zalronex.coordinatemap.Activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import app.circle.model.DetailRecord
import app.circle.model.RoomPoint
import app.coordinate.CoordinateDialog
import app.coordinate.GeometrySyncer
import app.coordinate.MapAppPicker
import app.coordinate.MapCenterResolver
import app.coordinate.PendingSaveController
import app.dispatch.TranslateDispatcher
import app.drawing.DistanceLabelOverlay
import app.drawing.DrawPath
import app.export.GestureHandler
import app.export2.RouteOverlay
import app.export2.TrackPainter
import app.export2.TrackRepository
import app.mainmap.ui.MainMapDataFilter
import app.mainmap.ui.MainMapUiState
import app.map.MapOverlayManager
import app.map.MapStyleController
import app.map.MarkerItem
import app.map2.AreaDistanceFormatter
import app.map2.GeometrySaver
import app.map2.MapOverlayRenderer
import app.map2.MarkerDragHandler
import app.map2.MarkerEditor
import app.viewtrack.ActivityTracker
import cache.CacheStore
import cache.GeoStateStore
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Polyline
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.zalronex.coordinatemap.R
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity
import com.zalronex.coordinatemap.widget.DragView
import geo.CoordConverter
import history.EditHistory
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashMap
import kotlinx.coroutines.launch
import location2.LocationHelper
import map.cluster.Cluster
import map.cluster.ClusterManager
import timing.Durations

/**
 * 主地图页：承载高德地图、定位、覆盖物和 Compose 界面。
 */
open class MainMapsComposeActivity : AppCompatActivity() {
    companion object {

    }

    private data class DrivingRouteLegRenderStyle(
        val segmentColor: Int,
        val casingColor: Int,
        val lineWidth: Float,
        val casingWidth: Float,
        val dotted: Boolean,
        val arrowSpacingMeters: Float
    )

    private data class DrivingRouteArrowSample(
        val position: LatLng,
        val bearing: Float
    )

    /**
     * One LatLng per coordinate system: WGS, GCJ and Baidu.
     */
    private data class PointCoordinateSnapshot(
        val wgs: LatLng,
        val gcj: LatLng,
        val baidu: LatLng
    )

    // Coordinates already formatted as text for export.
    private data class PointExportCoordinates(
        val wgsLatitude: String,
        val wgsLongitude: String,
        val gcjLatitude: String,
        val gcjLongitude: String,
        val baiduLatitude: String,
        val baiduLongitude: String
    )

    private data class ShortestRouteDistanceResult(
        val fromIndex: Int,
        val toIndex: Int,
        val distanceMeters: Float
    )

    private data class PlannedRouteSaveTarget(
        val id: Long,
        val displayName: String,
        val online: Boolean
    )

    /**
     * A data class copy() is shallow: the lists are shared, not duplicated. equals() compares them
     * by content.
     */
    private data class PlannedRouteSaveSnapshot(
        val target: PlannedRouteSaveTarget,
        val shortestMode: Boolean,
        val waypoints: List<LatLng>,
        val waypointLabels: List<String>,
        val routePoints: List<LatLng>,
        val legPoints: List<List<LatLng>>,
        val distanceMeters: Float,
        val durationSeconds: Long
    )

    // State of the route planner, kept so that an edit can be undone.
    private data class RoutePlanningUndoSnapshot(
        val drivingRouteProvider: MapProvider,
        val drivingRouteWaypoints: List<LatLng>,
        val drivingRouteWaypointLabels: List<String>,
        val drivingRouteLegPoints: List<List<LatLng>>,
        val drivingRoutePoints: List<LatLng>,
        val drivingRouteTotalDistanceMeters: Float,
        val drivingRouteTotalDurationSeconds: Long,
        val shortestRouteSelectionMode: RoutePointType,
        val shortestRouteStartPoint: LatLng?,
        val shortestRouteStartLabel: String,
        val shortestRouteEndPoint: LatLng?,
        val shortestRouteEndLabel: String,
        val shortestRouteEndExplicit: Boolean,
        val shortestRouteViaWaypoints: List<LatLng>,
        val shortestRouteViaLabels: List<String>,
        val routePlanningStatusText: String
    )

    /**
     * Each provider pairs an ASCII code with a Chinese label.
     */
    private enum class MapProvider(val code: String, val label: String) {
        AMAP("amap", "高德"),
        TIANDITU("tianditu", "天地图")
    }

    /**
     * There are two ways to add via points: a single tap (VIA_TAP) or a long-press area selection
     * (VIA_AREA).
     */
    private enum class RoutePointType(val code: String, val label: String) {
        START("start", "设置起点"),
        END("end", "设置终点"),
        VIA_TAP("via_tap", "点击添加途经点"),
        VIA_AREA("via_area", "长按圈选途经点")
    }

    private var mapView: MapView? = null
    private var aMap: AMap? = null
    private var mapContainer: FrameLayout? = null
    private var dragView: DragView? = null
    private var dragHandleView: View? = null
    private var locationController: LocationHelper? = null
    private var lastLocation: AMapLocation? = null
    private var followMode = false
    private var backupDirectoryUri: Uri? = null
    private var dataChanged = false
    private var showCompass = false
    private var showZoomControls = false
    private lateinit var mapStyle: MapStyle

    private var locationClient: ClusterManager? = null
    private var markerLayer: MapOverlayManager? = null
    private var bottomBarController: TrackPainter? = null
    private var routeLayer: RouteOverlay? = null
    private var areaLayer: TrackRepository? = null
    private var trackLayer: GestureHandler? = null
    private var circleLayer: MapCenterResolver? = null
    private var panelController: PendingSaveController? = null
    private var dialogController: GeometrySyncer? = null
    private var areaLayer2: MapAppPicker? = null
    private var areaLayer3: CoordinateDialog? = null
    private var cameraController2: MapStyleController? = null
    private var geoState: GeoStateStore? = null
    private var editDialog: CacheStore? = null
    private var overlayController: DistanceLabelOverlay? = null
    private var arrowHelper: MapOverlayRenderer? = null
    private var arrowPainter: MarkerEditor? = null
    private var activeDrawTool: MarkerDragHandler? = null
    private var dragHelper: GeometrySaver? = null
    private var routeCache2: TranslateDispatcher? = null
    private var circleOverlay: AreaDistanceFormatter? = null
    private var editHistory: EditHistory? = null

    private var markerIcon: BitmapDescriptor? = null
    private var endIcon: BitmapDescriptor? = null
    private var highlightCircle: Circle? = null
    private var highlightMarker: Marker? = null
    private var selectedItem: MarkerItem? = null
    private var selectedShape: DrawPath? = null
    private var selectedCircle: DetailRecord? = null

    private var measureMode = 0
    private var interactionMode = 0
    private var measureHintVisible = false
    private var tapRequestId = 0
    private var searchRequestId = 0
    private var searchKeyword = ""

    private var routeStart: LatLng? = null
    private var endPoint: LatLng? = null
    private var requestCounter: Long = 0L
    /**
     * -1 means no route request is pending.
     */
    private var activeRouteId = -1L
    private var totalDistance = 0f
    private var totalDuration = 0L
    private var visitOrderOptimized = false
    /**
     * Parallel to pointNameList: each tapped target is added to both together.
     */
    private val pointList = ArrayList<LatLng>()
    private val pointNameList = ArrayList<String>()
    private val lastSegments = ArrayList<List<LatLng>>()
    private var routeResult: List<LatLng> = emptyList()
    private var routeSummary = ""
    private val routePath = ArrayList<LatLng>()
    private val routeArrows = ArrayList<DrivingRouteArrowSample>()
    private val routeLegLines = ArrayList<Polyline>()
    private val routeLegMarkers = ArrayList<Marker>()
    private val routeLegLabels = ArrayList<Marker>()

    private var startPoint: LatLng? = null
    private var endPoint2: LatLng? = null
    /**
     * Starts as null, before any point type has been chosen.
     */
    private var pickMode: RoutePointType? = null
    private val viaPoints = ArrayList<LatLng>()
    /**
     * Snapshots hold their lists by reference, so each list pushed here must not be one that is
     * edited later. Otherwise undo brings back the edited state.
     */
    private val undoStack = ArrayDeque<RoutePlanningUndoSnapshot>()
    /**
     * Values are typed as Any, so every read needs a cast that is checked only at run time.
     */
    private val routeCache = HashMap<String, Any>()
    private var selectedIndex: Int? = null
    private var dirty = false

    private val cameraChangeListener = object : AMap.OnCameraChangeListener {
        override fun onCameraChange(position: CameraPosition?) {
            // The cluster overlay gets every intermediate camera position, while the
            // zoom-dependent overlays below are only told once the camera stops.
            position?.let { locationClient?.onCameraChange(it) }
            position?.target?.let { onMapLongPress(it) }
        }

        override fun onCameraChangeFinish(position: CameraPosition?) {
            position?.target?.let { onMapLongPress(it) }
            position?.let { markerLayer?.onZoomChanged(it.zoom) }
        }
    }

    /**
     * Compose-observed screen state. Each assignment replaces the whole value. Internal so the
     * coroutine helpers of this package can read it.
     */
    internal var uiState by mutableStateOf(MainMapUiState())
    private val draftFilterState = mutableStateOf(MainMapDataFilter())
    private val appliedFilterState = mutableStateOf(MainMapDataFilter())

    /**
     * Activity result launchers have to be registered before the activity reaches STARTED, which
     * is why they are property initializers rather than calls made on click.
     */
    private val documentLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> onDocumentPicked(uri) }
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
            onPermissionsResult(grants)
        }
    private val editPointLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onEditPointResult(result) }
    private val editLineLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onEditLineResult(result) }
    private val importLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onImportResult(result) }
    private val settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onSettingsResult(result) }
    private val searchLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onSearchResult(result) }
    private val dataManagerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onDataManagerResult(result) }

    private fun getUiState(): MainMapUiState = uiState

    private fun setUiState(state: MainMapUiState) {
        uiState = state
    }

    private fun applyPoiTouchState() {
        // POI touch is enabled only while interactionMode is zero or below, so taps in measure or
        // draw modes don't hit POIs.
        val enabled = interactionMode <= 0
        val map = aMap ?: return
        map.setOnPOIClickListener { poi ->
            val coordinate = poi?.coordinate
            if (coordinate != null) {
                if (uiState.addPointPanelVisible) {
                    // A null or blank POI name falls back to a fixed label, so the saved point
                    // always has a name.
                    val name = poi.name?.takeIf { !it.isBlank() } ?: "地图POI"
                    addPoiPoint(coordinate, name)
                } else {
                    showPointInfo(coordinate)
                }
            }
            // Popups are dismissed on every POI click, even when the POI has no coordinate.
            dismissPopups()
        }
        val uiSettings = aMap?.uiSettings ?: return
        // 通过反射调用 setTouchPoiEnable / setTouchPoiEnabled
        val method = UiSettings::class.java.methods.firstOrNull {
            it.parameterTypes.size == 1 && it.parameterTypes[0] == Boolean::class.javaPrimitiveType &&
                (it.name == "setTouchPoiEnable" || it.name == "setTouchPoiEnabled")
        } ?: return
        runCatching { method.invoke(uiSettings, enabled) }
    }

    // 统计每条路线中与其他路线重合的线段数量
    private fun countSharedSegments(routes: List<List<LatLng>>): IntArray {
        val segmentCounts = HashMap<String, Int>()
        val routeKeys = ArrayList<List<String>>()
        for (route in routes) {
            val keys = ArrayList<String>()
            for (pair in route.windowed(2, 1)) {
                val key = segmentKey(pair[0], pair[1])
                // Zero-length segments come back as an empty key and are left out of both the
                // counts and the route's key list.
                if (key.isNotEmpty()) {
                    keys.add(key)
                    segmentCounts[key] = (segmentCounts[key] ?: 0) + 1
                }
            }
            routeKeys.add(keys)
        }
        return IntArray(routes.size) { index ->
            routeKeys.getOrElse(index) { emptyList() }.count { (segmentCounts[it] ?: 0) > 1 }
        }
    }

    private fun clearHighlight() {
        highlightCircle?.remove()
        highlightCircle = null
        highlightMarker?.remove()
        highlightMarker = null
    }

    private fun deleteShape(shape: DrawPath) {
        // Type 1 is stored as a polyline and any other type as a polygon. The record is removed
        // from storage before its overlay and the list are refreshed.
        if (shape.type == 1) {
            data.findRoomSqlPolylineById(shape.recordId())?.id?.let { data.deleteRoomSqlPolylineById(it) }
        } else {
            data.findRoomSqlPolygonById(shape.recordId())?.id?.let { data.deleteRoomSqlPolygonById(it) }
        }
        markerLayer?.removeShape(shape.type, shape.recordId())
        refreshShapeList()
        Toast.makeText(this, "已删除", Toast.LENGTH_SHORT).show()
    }

    private fun baseOffset(): Int = 0

    private fun onMapTapped(latLng: LatLng) {
        // Each tap gets a new id, so the async lookup can tell whether a newer tap has replaced
        // it. The coordinate is converted once here, before the coroutine starts.
        val requestId = ++tapRequestId
        val converted = CoordConverter.convert(latLng.latitude, latLng.longitude, 2)
        lifecycleScope.launch { loadTapLocation(requestId, latLng, converted) }
    }

    private fun setMeasureMode(mode: Int) {
        if (measureMode != mode) {
            measureMode = mode
            clearMeasureOverlays()
            refreshMeasureOverlays()
            // The displayed texts follow the new mode only when an interaction mode is active and
            // measuring is not locked.
            if (interactionMode > 0 && !uiState.measureLocked) {
                uiState = uiState.copy(
                    measureDistanceText = formatMeasureDistance(),
                    measureMode = mode,
                    measureAreaText = formatMeasureArea()
                )
            }
            // Area measuring starts only after the old overlays have been cleared and redrawn for
            // the new mode.
            if (mode == 2) {
                startAreaMeasure()
            }
        }
    }

    // 有重合线段的路线加粗并交替使用虚线，避免互相遮挡
    private fun buildLegStyle(index: Int, overlapCount: Int): DrivingRouteLegRenderStyle {
        // With overlap, even legs get width 11f and 120f, and odd legs get 8f, dashed, and 230f.
        // Without overlap, every leg gets 10f, 16f and 180f, and the white overlay alpha drops
        // from 175 to 90.
        val overlapped = overlapCount > 0
        val even = index % 2 == 0
        return DrivingRouteLegRenderStyle(
            colorForIndex(index),
            Color.argb(if (overlapped) 175 else 90, 255, 255, 255),
            if (overlapped) (if (even) 11.0f else 8.0f) else 10.0f,
            if (overlapped) 20.0f else 16.0f,
            overlapped && !even,
            if (!overlapped) 180.0f else if (even) 120.0f else 230.0f
        )
    }

    private fun hideMeasureHint() {
        measureHintVisible = false
        refreshMeasureOverlays()
    }

    private fun deleteSelectedVertex() {
        // A vertex was actually removed, so any edit overlay tied to the old geometry is cleared.
        if (activeDrawTool?.removeSelectedVertex() == true) {
            overlayController?.clear()
            showStatusMessage("已删除顶点，可继续编辑")
            return
        }
        Toast.makeText(
            this,
            if (activeDrawTool?.isEdgeSelected() == true) "当前选中的是边，请使用“插入点”" else "请先选中一个真实顶点",
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun initMapsSdk() {
        try {
            // The privacy show and agree flags are set before initialize and before any MapView is
            // built. Failures are only printed, so onCreate carries on.
            MapsInitializer.updatePrivacyShow(this, true, true)
            MapsInitializer.updatePrivacyAgree(this, true)
            MapsInitializer.initialize(applicationContext)
            MapsInitializer.setProtocol(2)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun reverseGeocode(latLng: LatLng, requestId: Int) {
        // If the GeocodeSearch constructor throws, reverse geocoding is skipped silently.
        val search = try {
            GeocodeSearch(this)
        } catch (e: AMapException) {
            null
        } ?: return
        search.setOnGeocodeSearchListener(RegeocodeListener(requestId, this))
        // This searches within 100 m, with the point given in AMap ("autonavi") coordinates. The
        // listener gets requestId so it can match the reply to its request.
        search.getFromLocationAsyn(RegeocodeQuery(LatLonPoint(latLng.latitude, latLng.longitude), 100.0f, "autonavi"))
    }

    private fun zoomToCluster(cluster: Cluster) {
        val items = cluster.items
        // A null or empty cluster leaves the camera unchanged. Otherwise the view fits all items
        // with 80 px padding.
        if (!items.isNullOrEmpty()) {
            val builder = LatLngBounds.Builder()
            for (item in items) {
                builder.include(item.position)
            }
            aMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 80))
        }
    }

    // 线段键与方向无关，两端点按字典序拼接
    private fun segmentKey(start: LatLng, end: LatLng): String {
        val startKey = pointKey(start)
        val endKey = pointKey(end)
        // Both ends land on the same point key, so this is a zero-length segment and gets no key.
        if (startKey == endKey) {
            return ""
        }
        // Ordering the two keys makes A→B and B→A produce the same key, so routes drawn in
        // opposite directions still match.
        return if (startKey <= endKey) "$startKey|$endKey" else "$endKey|$startKey"
    }

    private fun clearRouteLegs() {
        for (line in routeLegLines) {
            line.remove()
        }
        routeLegLines.clear()
        for (marker in routeLegLabels) {
            marker.remove()
        }
        routeLegLabels.clear()
        for (marker in routeLegMarkers) {
            marker.remove()
        }
        routeLegMarkers.clear()
    }

    private fun cancelSearch() {
        // Bumping the id marks any search still in flight as outdated before the keyword and the
        // searching flag are cleared.
        searchRequestId++
        searchKeyword = ""
        uiState = uiState.copy(isSearching = false)
    }

    private fun syncMapSettingsState() {
        uiState = uiState.copy(
            scaleVisible = isScaleVisible(),
            showCompass = showCompass,
            showZoomControls = showZoomControls,
            layerOptions = layerOptions(),
            offlineMode = isOfflineMode(),
            coordinateFormat = coordinateFormatLabel(),
            unitLabel = unitLabel(),
            basemapOptions = basemapOptions(),
            mapStyleCode = mapStyle.code,
            mapStyleLabel = mapStyle.label,
            datumLabel = datumLabel()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The SDK has to be initialised before the MapView below is created.
        initMapsSdk()
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.dark(0), navigationBarStyle = SystemBarStyle.dark(ContextCompat.getColor(this, R.color.windowBackground)))
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // This is null when no backup directory has ever been saved.
        backupDirectoryUri = getSharedPreferences("backup_directory_prefs", Context.MODE_PRIVATE).getString("backup_directory_uri", null)?.toUri()
        // MapView must receive the saved state in its own onCreate. The map object is read only
        // after that.
        mapView = MapView(this).apply { onCreate(savedInstanceState) }
        aMap = mapView?.map
        // mapStyle is lateinit, so it has to be loaded before anything reads mapStyle.code or
        // mapStyle.label.
        loadMapStyle()
        initPlanDefaults()
        locationController = createLocationController().apply { setup(hasLocationPermission(), data.vivo, data.inittime) }
        setupMapLayers()
        initMeasureTools()
        initControllers()
        initPointCoordinator()
        initBottomBar()
        handleIncomingIntent(intent)
        updateUserInfo()
        // Compose content is set last, after every controller it reads has been created.
        setContent {
            MainContent(this)
        }
    }

    override fun onDestroy() {
        bottomBarController?.onDestroy()
        bottomBarController = null
        routeLayer = null
        areaLayer = null
        circleLayer = null
        markerLayer = null
        panelController = null
        dialogController = null
        locationController?.destroy()
        locationController = null
        areaLayer3 = null
        cameraController2?.release()
        cameraController2 = null
        areaLayer2 = null
        geoState = null
        overlayController?.clear()
        overlayController = null
        // The marker bitmaps are recycled before the references are dropped.
        markerIcon?.recycle(); endIcon?.recycle()
        markerIcon = null; endIcon = null
        dragView = null; dragHandleView = null; mapContainer = null
        routeCache2 = null; dragHelper = null; activeDrawTool = null
        arrowHelper = null; arrowPainter = null; editDialog = null
        circleOverlay = null
        selectedItem = null
        selectedShape = null
        // The MapView is destroyed last, after every layer using it has been released.
        mapView?.onDestroy(); mapView = null; aMap = null
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity.
        setIntent(intent)
        handleIncomingIntent(intent)
    }

    override fun onPause() { ActivityTracker.onPause(this); locationController?.onPause(); mapView?.onPause(); super.onPause() }

    override fun onResume() {
        super.onResume()
        ActivityTracker.onResume(this)
        val lastBackgroundTime = data.lastBackgroundTime
        // If the app stayed in the background longer than five BASE_MS, the timestamp is reset so
        // this runs only once, and the app restarts through SplashActivity. The return skips
        // resuming the map.
        if (lastBackgroundTime > 0L && System.currentTimeMillis() - lastBackgroundTime > Durations.BASE_MS * 5) {
            data.lastBackgroundTime = 0L
            startActivity(Intent(this, SplashActivity::class.java))
            return
        }
        mapView?.onResume(); applyMapPreferences()
        locationController?.onResume(data.vivo, data.inittime)
        updateUserInfo()
        resetSavedRouteFlag(false)
        // dataChanged is consumed once: the selection is dropped and follow mode is reapplied with
        // the reloaded data.
        if (dataChanged) { dataChanged = false; selectedItem = null; applyFollowMode(followMode) }
    }

    override fun onSaveInstanceState(outState: Bundle) { super.onSaveInstanceState(outState); mapView?.onSaveInstanceState(outState) }

    override fun onStart() { super.onStart(); bottomBarController?.onStart() }

    /**
     * This timestamp is what onResume compares against to decide on the restart.
     */
    override fun onStop() { bottomBarController?.onStop(); data.lastBackgroundTime = System.currentTimeMillis(); super.onStop() }

    private fun buildRoutePlanSummary(): String {
        val size = pointList.size
        if (size != 0) {
            if (size != 1) {
                // When there are at least two points, the summary reports size - 1 legs, so 5
                // points give 4 legs.
                if (visitOrderOptimized) {
                    return "已优化" + pointList.size + "个点的访问顺序，规划" +
                        (pointList.size - 1).coerceAtLeast(1) + "段：" + formatDistance(totalDistance) +
                        " · " + formatDuration(totalDuration) + "，可继续点击添加目标点"
                }
                return "已规划" + (pointList.size - 1).coerceAtLeast(1) + "段，连接" + pointList.size +
                    "个点：" + formatDistance(totalDistance) + " · " + formatDuration(totalDuration) +
                    "，可继续点击添加下一点"
            }
            // With a single point, a blank or missing name is shown as the generic "起点" label.
            val firstName = pointNameList.firstOrNull() ?: ""
            return "已设置起点“" + (if (firstName.isBlank()) "起点" else firstName) +
                "”，请继续点击下一个点开始规划"
        }
        // With no route points, the generic hint for the current mode is shown instead.
        return getRouteModeText()
    }

    /**
     * Only the computed result is cleared here. The chosen route points and their names stay in
     * place.
     */
    private fun clearRouteResult() {
        routeStart = null
        endPoint = null
        routeSummary = ""
        routePath.clear()
        routeArrows.clear()
    }

    private fun closeRecordDetail() {
        // The selected record and the visible detail state are cleared together, so the panel
        // never shows a record that is no longer selected.
        selectedCircle = null
        uiState = uiState.copy(
            circleActionPanelVisible = false,
            selectedCircleTitle = "",
            selectedCircleSubtitle = ""
        )
    }

    private fun filterRoomPoints(filter: MainMapDataFilter): List<RoomPoint> {
        val points = getRoomPoints(filter)
        // An unfiltered request returns the route nodes as they are, without loading any picture
        // data.
        if (filter.isDefault) {
            return points
        }
        // Ids of points that have at least one picture attached
        val pictureOwnerIds: Set<Long> = if (filter.onlyWithPhotos) {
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
        val editor = activeDrawTool
        // History is recorded only after a vertex is actually inserted. A missing editor or an
        // edge that is not selected falls through to the toast.
        if (editor != null && editor.insertVertex()) {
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
        pointList.clear()
        pointNameList.clear()
        lastSegments.clear()
        if (clearMarkers) {
            clearRouteOverlays()
        }
        clearRouteResult()
        // The request id and active route id go back to their initial values, so no earlier route
        // is treated as current.
        requestCounter = 0L
        activeRouteId = -1L
        totalDistance = 0f
        totalDuration = 0L
        clearOverlays()
    }

    private fun applyDefaultFilter() {
        setDataFilter(getDataFilter())
        setVisibilityState(false)
        reloadMapData()
    }
}
