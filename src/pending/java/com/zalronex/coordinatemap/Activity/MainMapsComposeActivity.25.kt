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
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import area.AreaRenderer
import area.EditDialog
import area.RouteCache
import bottombar.AreaLayer
import bottombar.BottomBarController
import bottombar.RouteLayer
import map.cluster.Cluster
import map.cluster.ClusterManager
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapException
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Polyline
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.zalronex.coordinatemap.R
import com.zalronex.coordinatemap.widget.DragView
import coord.CoordTransform
import drawing.ArrowHelper
import drawing.ArrowPainter
import drawing.CircleOverlay
import drawing.DragHelper
import drawing.DrawTool
import editing.MapShape
import editing.OverlayController
import kotlinx.coroutines.launch
import layer.AreaOverlay
import layer.CircleLayer
import layer.DialogController
import layer.GeoState
import layer.LabelLayer
import layer.MarkerLayer
import location.LocationController
import mainui.MainMapUiState
import overlay.CameraController
import app.map.MarkerItem
import overlay.ShapeOverlayManager
import panel.PanelController
import timing.Durations
import app.viewtrack.ActivityTracker

/**
 * 主地图页：承载高德地图、定位、覆盖物和 Compose 界面。
 */
open class MainMapsComposeActivity : AppCompatActivity() {

    companion object

    private var overlayController: OverlayController? = null
    private var highlightCircle: Circle? = null
    private var highlightMarker: Marker? = null
    private var measureMode = 0
    private var interactionMode = 0
    private var tapRequestId = 0
    private var followMode = false
    private var markerIcon: BitmapDescriptor? = null
    private var searchRequestId = 0
    private var dataChanged = false
    private var endIcon: BitmapDescriptor? = null
    private var mapContainer: FrameLayout? = null
    private var dragView: DragView? = null
    private var dragHandleView: View? = null
    private var selectedItem: MarkerItem? = null
    private var selectedShape: MapShape? = null
    private var backupDirectoryUri: Uri? = null
    private var mapView: MapView? = null
    private var aMap: AMap? = null
    private var showCompass = false
    private var locationController: LocationController? = null
    private var showZoomControls = false
    private var lastLocation: AMapLocation? = null
    private var pendingZoomLevel: Int? = null
    private var bottomBarController: BottomBarController? = null
    private var pointCount = 0
    private var routeLayer: RouteLayer? = null
    private var lastTapLatLng: LatLng? = null
    private var areaLayer: AreaLayer? = null
    private var clusterManager: ClusterManager? = null
    private var lastCenterLatLng: LatLng? = null
    private var shapeOverlayManager: ShapeOverlayManager? = null
    private var circleLayer: CircleLayer? = null
    private var markerLayer: MarkerLayer? = null
    private var panelController: PanelController? = null
    private var dialogController: DialogController? = null
    private var labelLayer: LabelLayer? = null
    private var geoState: GeoState? = null
    private var areaLayer3: AreaOverlay? = null
    private var cameraController2: CameraController? = null
    private var areaLayer2: AreaRenderer? = null
    private var dragScreenPoint: Point? = null
    private var editDialog: EditDialog? = null
    private var circleOverlay: CircleOverlay? = null
    private var arrowHelper: ArrowHelper? = null
    private var routeCache2: RouteCache? = null
    private var dragHelper: DragHelper? = null
    private var measureHintVisible = false
    private var activeDrawTool: DrawTool? = null
    private var arrowPainter: ArrowPainter? = null
    private var boundsBuilder = LatLngBounds.Builder()
    private var currentTab = 2
    private var isProcessing by mutableStateOf(false)
    private val visibleGroupIds = LinkedHashSet<String>()
    private var searchKeyword = ""
    private val routeLegLines = ArrayList<Polyline>()
    private val routeLegMarkers = ArrayList<Marker>()
    private val routeLegLabels = ArrayList<Marker>()
    private lateinit var mapStyle: MapStyle
    private val markerCache = HashMap<String, Marker>()
    private val searchMarkers = ArrayList<Marker>()
    private var uiState by mutableStateOf(MainMapUiState())

    private enum class MapProvider(val code: String, val label: String) {
        AMAP("amap", "高德"),
        TIANDITU("tianditu", "天地图")
    }

    private fun applyPoiTouchState() {
        // POI touch is enabled only while interactionMode is zero or below, so taps in measure or
        // draw modes don't hit POIs.
        val enabled = interactionMode <= 0
        val map = aMap ?: return
        map.setOnPOIClickListener { poi ->
            val coordinate = poi?.coordinate
            if (coordinate != null) {
                if (uiState.isAddPointMode) {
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

    private fun deleteShape(shape: MapShape) {
        // Type 1 is stored as a polyline and any other type as a polygon. The record is removed
        // from storage before its overlay and the list are refreshed.
        if (shape.type == 1) {
            data.findRoomSqlPolylineById(shape.recordId())?.id?.let { data.deleteRoomSqlPolylineById(it) }
        } else {
            data.findRoomSqlPolygonById(shape.recordId())?.id?.let { data.deleteRoomSqlPolygonById(it) }
        }
        shapeOverlayManager?.removeShape(shape.type, shape.recordId())
        refreshShapeList()
        Toast.makeText(this, "已删除", Toast.LENGTH_SHORT).show()
    }

    private fun baseOffset(): Int = 0

    private fun onMapTapped(latLng: LatLng) {
        // Each tap gets a new id, so the async lookup can tell whether a newer tap has replaced
        // it. The coordinate is converted once here, before the coroutine starts.
        val requestId = ++tapRequestId
        val converted = CoordTransform.convert(latLng.latitude, latLng.longitude, 2)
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
    private fun buildLegStyle(index: Int, overlapCount: Int): DrawingRouteLegStyle {
        // With overlap, even legs get width 11f and 120f, and odd legs get 8f, dashed, and 230f.
        // Without overlap, every leg gets 10f, 16f and 180f, and the white overlay alpha drops
        // from 175 to 90.
        val overlapped = overlapCount > 0
        val even = index % 2 == 0
        return DrawingRouteLegStyle(
            legColor(index),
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
        search.setOnGeocodeSearchListener(RegeocodeResultListener(requestId, this))
        // This searches within 100 m, with the point given in AMap ("autonavi") coordinates. The
        // listener gets requestId so it can match the reply to its request.
        search.getFromLocationAsyn(RegeocodeQuery(LatLonPoint(latLng.latitude, latLng.longitude), 100.0f, "autonavi"))
    }

    private fun zoomToCluster(cluster: Cluster<MarkerItem>) {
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
        locationController = createLocationController().apply { setup(hasAnyLocationPermission(), data.vivo, data.inittime) }
        setupMapLayers()
        initMeasureTools()
        initControllers()
        initPointCoordinator()
        initBottomBar()
        handleIncomingIntent(intent)
        updateUserInfo()
        // Compose content is set last, after every controller it reads has been created.
        setContent {
            MainMapsContent()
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
        labelLayer = null
        locationController?.onDestroy()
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
}
