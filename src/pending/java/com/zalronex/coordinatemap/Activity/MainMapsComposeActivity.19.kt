package com.zalronex.coordinatemap.Activity

import android.graphics.Point
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.circle.model.DetailRecord
import app.circle.model.ExtendedRecord
import app.circle.model.RoomPoint
import app.circle.model.LogRecord
import app.circle.model.SummaryRecord
import app.coordinate.CoordinateDialog
import app.coordinate.GeometrySyncer
import app.coordinate.MapAppPicker
import app.coordinate.PendingSaveController
import app.coordinate.PointEditNavigator
import app.drawing.DistanceLabelOverlay
import app.drawing.DrawPath
import app.export.GestureHandler
import app.export2.TrackPainter
import app.export2.TrackRepository
import app.map.MapOverlayManager
import app.map.MapStyleController
import app.map.MarkerItem
import app.map.util.MapInfo
import app.map2.AreaDistanceFormatter
import app.map2.GeometrySaver
import app.map2.MapOverlayRenderer
import app.map2.MarkerDragHandler
import app.map2.MarkerEditor
import app.mainmap.ui.MainMapDataFilter
import app.mainmap.ui.MainMapFileSourceOption
import app.style.CacheStore
import app.style.GeoState
import app.style.TranslateDispatcher
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Polygon
import com.zalronex.coordinatemap.R
import geo.MarkerInfo
import java.text.DecimalFormat
import location2.LocationHelper
import map.cluster.ClusterManager

/**
 * Compose 版主地图宿主 Activity。
 */
open class MainMapsComposeActivity : AppCompatActivity() {

    private val markerById = HashMap<String, MarkerItem>()
    private val clusterById = HashMap<String, MarkerItem>()
    private val polygonMarkers = ArrayList<List<LatLng>>()
    private var selectedMarkerScreenPoint: Point? = null
    /**
     * Because this is Compose state, changing it recomposes any UI that reads it.
     */
    private var isDrawingEnabled by mutableStateOf(true)
    private lateinit var coordinateFormat: DecimalFormat

    companion object

    private enum class MapProvider(
        public val code: String,
        public val label: String
    ) {
        AMAP("amap", "\u9ad8\u5fb7"),
        TIANDITU("tianditu", "\u5929\u5730\u56fe");
    }

    private data class PlannedRouteSaveTarget(
        private val id: Long,
        public val displayName: String,
        public val online: Boolean
    )

    private enum class RoutePointType(
        public val code: String,
        public val label: String
    ) {
        START("start", "\u8bbe\u7f6e\u8d77\u70b9"),
        END("end", "\u8bbe\u7f6e\u7ec8\u70b9"),
        VIA_TAP("via_tap", "\u70b9\u51fb\u6dfb\u52a0\u9014\u7ecf\u70b9"),
        VIA_AREA("via_area", "\u957f\u6309\u5708\u9009\u9014\u7ecf\u70b9");
    }

    private var aMap: AMap? = null
    private var locationController: LocationHelper? = null
    private var markerLayer: MapOverlayManager? = null
    private var trackLayer: GestureHandler? = null
    private var areaLayer: TrackRepository? = null
    private var dialogController: GeometrySyncer? = null
    private var panelController: PendingSaveController? = null
    private var arrowPainter: MarkerEditor? = null
    private var areaLayer2: MapAppPicker? = null
    private var drawingActive = false
    private var drawingPaused = false

    private var cameraController2: MapStyleController? = null
    private var lastLocation: AMapLocation? = null
    private var drawController: PointEditNavigator? = null
    private var bottomBarController: TrackPainter? = null
    private var areaLayer3: CoordinateDialog? = null
    private var circleOverlay: AreaDistanceFormatter? = null
    private var geoState: GeoState? = null

    private var mapView: MapView? = null
    /** 当前选中的点对象：可能是 MarkerItem，也可能是 null */
    private var selectedItem: MarkerItem? = null
    private var selectedShape: DrawPath? = null
    private var overlayController: DistanceLabelOverlay? = null
    private var activeDrawTool: MarkerDragHandler? = null
    private var overlayRenderer: MapOverlayRenderer? = null
    private var routeCache2: TranslateDispatcher? = null
    private val items = ArrayList<MarkerInfo>()
    private val polylineMarkers = ArrayList<List<LatLng>>()
    private val endCandidates = ArrayList<LatLng>()
    private val circleMarkers = ArrayList<List<LatLng?>>()
    private var areaPolygon2: Polygon? = null
    private var locationClient: ClusterManager<MarkerItem>? = null
    private var circleRadiusStep = 0
    private var circleCenter: LatLng? = null
    private var circleRadius = 0.0
    private var editDialog: CacheStore? = null
    private var dragHelper: GeometrySaver? = null
    private var pickMode: RoutePointType? = null
    private val viaPoints = ArrayList<LatLng>()
    /**
     * Assigning a new filter here triggers recomposition of readers. setRoomPolylinesFor replaces
     * the whole filter rather than changing it in place.
     */
    private var routeRepositoryLazy by mutableStateOf(MainMapDataFilter())

    /**
     * The pattern always prints two decimal places and at least one integer digit.
     */
    private val radiusFormat = DecimalFormat("0.00")
    fun handleMarkerClickLambda(activity: MainMapsComposeActivity, given0: MarkerItem): Boolean {
        return handleMarkerClick(activity, given0)
    }

    private fun describePointText(latLng: LatLng): CharSequence? {
        return describePoint(latLng)
    }

    private fun getRoomPolylinesFor(filter: MainMapDataFilter): List<SummaryRecord> {
        // When the filter has hidden local files selected, polylines come from all records;
        // otherwise only from those marked shown.
        return if (filter.hasSelectedHiddenLocalFileIds()) data.getAllRoomPolylines() else data.getShowRoomPolylines()
    }

    private fun forwardLocationPoint(location: AMapLocation, latLng: LatLng) {
        refreshToolbarLocationUi(location, latLng)
    }

    private fun getAddress(): String {
        return currentAddressText()
    }

    private fun setRoomPolylinesFor(filter: MainMapDataFilter) {
        routeRepositoryLazy = filter
    }

    /** 列出所有本地文件来源，并标记其中当前显示的文件。 */
    private fun buildRoomSelectionItems(): List<MainMapFileSourceOption> {
        // LinkedHashSet drops ids repeated across record kinds and keeps the order they were first
        // seen.
        val shownIds = LinkedHashSet<Long>()
        val hiddenOnlyIds = LinkedHashSet<Long>()
        data.getShowRoomPoints().forEach { addValidId(shownIds, it.r) }
        data.getShowRoomPolylines().forEach { addValidId(shownIds, it.i) }
        data.getShowRoomPolygons().forEach { addValidId(shownIds, it.k) }
        data.getShowRoomCircles().forEach { addValidId(shownIds, it.a) }
        data.getShowRoomText().forEach { addValidId(shownIds, it.l) }
        data.getAllRoomPoints().forEach { addValidId(hiddenOnlyIds, it.r) }
        data.getAllRoomPolylines().forEach { addValidId(hiddenOnlyIds, it.i) }
        data.getAllRoomPolygons().forEach { addValidId(hiddenOnlyIds, it.k) }
        data.getAllRoomCircles().forEach { addValidId(hiddenOnlyIds, it.a) }
        data.getAllRoomText().forEach { addValidId(hiddenOnlyIds, it.l) }
        // This set takes ids from every stored record, shown or not, so each local file appears
        // once in the result, and its shown flag comes from shownIds.
        return hiddenOnlyIds.toList()
            .map { pointId ->
                val title = data.findRoomFileById(pointId)?.v?.trim()
                    ?.takeIf { it.isNotBlank() }
                    ?: "\u672c\u5730\u6587\u4ef6#$pointId"
                MainMapFileSourceOption(
                    pointId = pointId,
                    title = title,
                    online = false,
                    shown = pointId in shownIds
                )
            }
            .sortedWith(compareBy<MainMapFileSourceOption> { !it.shown }.thenBy { it.title }.thenBy { it.online })
    }

    private fun moveCameraTo(latLng: LatLng, zoom: Float) {
        val currentZoom = aMap?.cameraPosition?.zoom ?: zoom
        // The zoom never decreases: at current zoom 15 and requested 12 the camera moves at 15.
        // With no map the animation is skipped but updateCenterInfo still runs.
        aMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, maxOf(currentZoom, zoom)))
        updateCenterInfo(latLng)
    }

    private fun setupMapLayers() {
        val map = aMap ?: return
        editDialog = CacheStore()
        circleOverlay = AreaDistanceFormatter()
        locationClient = ClusterManager<MarkerItem>(this, map).apply {
            // Clustering stays on when the preference has never been set.
            setClusteringEnabled(getDefaultPrefs().getBoolean("pre_iscluster", true))
        }

        // Click listeners go on the cluster manager before MapOverlayManager receives it, so items
        // it adds are already wired.
        setupMarkerListener()
        locationClient?.setOnClusterItemClickListener { handleMarkerClickLambda(this, it) }
        locationClient?.setOnClusterClickListener { onClusterClick(this, it) }


        // locationClient was assigned just above in this method, and these collections are handed
        // to the overlay manager for it to fill and read.
        markerLayer = MapOverlayManager(
            this, map, locationClient!!, items, polylineMarkers, polygonMarkers,
            endCandidates, circleMarkers, markerById, clusterById,
            object : MapOverlayManager.MapCallback {
                override fun setBounds(builder: LatLngBounds) {
                    setVisibleBounds(builder)
                }

                override fun newBoundsBuilder(): LatLngBounds.Builder {
                    return getBoundsBuilder()
                }

                override fun getCoordType(): Int {
                    return getRouteMode()
                }

                override fun notifyChanged() {
                    onOverlayDataChanged()
                }

                override fun setLoading(loading: Boolean) {
                    setUiState(getUiState().copy(loading = loading))
                    // Once loading ends, drawing is reset before the end candidates are shown
                    // again, and afterMapReset runs last.
                    if (!loading) {
                        handleLoadingFinished()
                        resetDrawing()
                        if (endCandidates.isNotEmpty()) {
                            // toMutableList passes a new list, so the callee does not get
                            // endCandidates itself.
                            showEndCandidates(endCandidates.toMutableList(), false)
                        }
                        afterMapReset()
                    }
                }

                override fun applyMapStyle(style: Int) {
                    this@MainMapsComposeActivity.applyMapStyleTo(style)
                }

                override fun zoomTo(latLng: LatLng, zoom: Float) {
                    setCameraPosition(latLng, zoom)
                }

                override fun centerOn(latLng: LatLng) {
                    setCameraPosition(latLng)
                }

                override fun endUpdate() {
                    // A fresh builder means the next batch of bounds starts empty rather than
                    // growing the previous extent.
                    setBoundsBuilder(LatLngBounds.Builder())
                }

                override fun getLineDataList(): List<List<LatLng>> {
                    // Under AMap this callback and the shape, polygon and point list callbacks
                    // below return empty lists.
                    if (isUseAmap()) return emptyList()
                    return getSelectedPoints()
                }

                override fun getMapStyle(): Int {
                    return getPointCount()
                }

                override fun clearPointData() {
                    getSelectedIds().clear()
                    getRouteStore()?.h()
                }

                override fun getPointData(startOffset: Long, limit: Long): MapInfo? {
                    return data.getPointDataParcelById(startOffset, limit)
                }

                override fun getLineData(startOffset: Long): SummaryRecord? {
                    return data.findRoomSqlPolylineById(startOffset)
                }

                override fun getRoomPoint(startOffset: Long): RoomPoint? {
                    return data.findRoomPointDataById(startOffset)
                }

                override fun getShapeData(startOffset: Long): DetailRecord? {
                    return data.findRoomSqlCircleById(startOffset)
                }

                override fun getPolygonData(startOffset: Long): ExtendedRecord? {
                    return data.findRoomSqlPolygonById(startOffset)
                }

                override fun getTextDataList(): List<LogRecord> {
                    return getDisplayedPoints()
                }

                override fun getShapeDataList(): List<DrawPath> {
                    if (isUseAmap()) return emptyList()
                    return getItemList()
                }

                override fun getPolygonDataList(): List<List<LatLng>> {
                    if (isUseAmap()) return emptyList()
                    return getRouteEdges()
                }

                override fun getPointDataList(): List<List<LatLng>> {
                    if (isUseAmap()) return emptyList()
                    return getRouteNodes()
                }

                override fun clearSelection() {
                    clearMapSelection()
                }

                override fun refreshPoints() {
                    data.closeAllDatas()
                }

                override fun newMarker(latLng: LatLng, mapInfo: MarkerInfo): MarkerItem {
                    // This marker uses the markers image resource; newMarkerItem below builds the
                    // item without a descriptor.
                    val descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.markers)
                    return MarkerItem(this@MainMapsComposeActivity, latLng, mapInfo, descriptor)
                }

                override fun newMarkerItem(latLng: LatLng, mapInfo: MarkerInfo): MarkerItem {
                    return MarkerItem(this@MainMapsComposeActivity, latLng, mapInfo)
                }
            }
        )
    }

    private fun resetToCurrentLocation() {
        // Without any location permission, drawing is marked inactive and paused, and nothing is
        // relocated or cleared.
        if (!hasAnyLocationPermission()) {
            drawingActive = false
            drawingPaused = true
            pauseDrawing()
            return
        }
        locationController?.retryLocating(true, data.vivo, data.inittime)
        locationController?.refresh(data.vivo, data.inittime)
        // The selection is cleared and all three info panels are hidden before the camera moves.
        selectedItem = null
        selectedShape = null
        setUiState(getUiState().copy(showMarkerInfo = false, showShapeInfo = false, showMarkerActions = false))
        // This uses the fix cached in lastLocation when the method runs.
        val location = lastLocation
        // lastLocation can still be null right after relocation is requested above.
        if (location == null) {
            // With no cached fix, a short toast is shown and resetState2 runs instead of moving to
            // a location.
            Toast.makeText(this, "\u6682\u672a\u83b7\u53d6\u5f53\u524d\u4f4d\u7f6e\uff0c\u8bf7\u62d6\u52a8\u5730\u56fe\u9009\u62e9\u70b9\u4f4d", Toast.LENGTH_SHORT).show()
            resetState2()
            return
        }
        applyLocation(location)
    }

    /**
     * Rebuilds the circle panel state from the center, radius and step. Step 0 turns circle mode
     * off, step 2 uses the radius-input texts, and any other non-zero step uses the hand-drawn
     * texts.
     */
    private fun updateCirclePreview() {
        val center = circleCenter
        val radius = circleRadius
        val state = getUiState().copy(
            circleMode = circleRadiusStep != 0,
            circleModeLabel = if (circleRadiusStep == 2) "\u8f93\u5165\u534a\u5f84" else "\u624b\u753b\u5706",
            circleActionTitle = when {
                // The center is checked first, so a set radius never changes the text while no
                // center is chosen.
                center == null && circleRadiusStep == 2 -> "\u70b9\u51fb\u5730\u56fe\u9009\u62e9\u5706\u5fc3"
                center == null -> "\u957f\u6309\u5730\u56fe\u5e76\u62d6\u52a8\u8bbe\u7f6e\u5706\u534a\u5f84"
                radius <= 0.0 -> "\u5df2\u9009\u62e9\u5706\u5fc3\uff0c\u8bf7\u8bbe\u7f6e\u534a\u5f84"
                else -> "\u5706\u9884\u89c8\u5df2\u66f4\u65b0\uff0c\u53ef\u7ee7\u7eed\u5fae\u8c03\u540e\u4fdd\u5b58"
            },
            circleActionHint = when {
                center == null && circleRadiusStep == 2 -> "\u5148\u70b9\u5730\u56fe\u786e\u5b9a\u5706\u5fc3\uff0c\u968f\u540e\u8f93\u5165\u534a\u5f84\uff08\u7c73\uff09"
                center == null -> "\u957f\u6309\u5730\u56fe\u5f00\u59cb\u62d6\u52a8\u753b\u5706\uff1b\u4e5f\u53ef\u5148\u70b9\u9009\u5706\u5fc3\u518d\u8f93\u5165\u534a\u5f84"
                radius <= 0.0 && circleRadiusStep == 2 -> "\u70b9\u51fb\u201c\u8f93\u5165\u534a\u5f84\u201d\u586b\u5199\u7cbe\u786e\u503c"
                radius <= 0.0 -> "\u957f\u6309\u5e76\u62d6\u52a8\u8bbe\u7f6e\u534a\u5f84\uff0c\u6216\u70b9\u51fb\u201c\u8f93\u5165\u534a\u5f84\u201d\u7cbe\u786e\u586b\u5199"
                else -> "\u53ef\u91cd\u65b0\u70b9\u9009\u5706\u5fc3\uff0c\u6216\u70b9\u51fb\u201c\u8f93\u5165\u534a\u5f84\u201d\u505a\u7cbe\u786e\u5fae\u8c03"
            },
            circleCenterText = center?.let(::formatCoordinate).orEmpty(),
            circleRadiusText = if (radius > 0.0) "${radiusFormat.format(radius)} \u7c73" else "--"
        )
        setUiState(state)
    }

    private data class DrivingRouteArrowSample(
        public val position: LatLng,
        public val bearing: Float
    )
}
