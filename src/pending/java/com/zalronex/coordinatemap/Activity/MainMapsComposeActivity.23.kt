package com.zalronex.coordinatemap.Activity

import android.graphics.Point
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import map.cluster.ClusterManager
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.Polyline
import com.zalronex.coordinatemap.DataModel.Common.BaseApi
import com.zalronex.coordinatemap.DataModel.Common.HttpControl
import com.zalronex.coordinatemap.R
import com.zalronex.coordinatemap.widget.DragView
import app.coordinate.CoordinateDialog
import app.coordinate.MapAppPicker
import app.coordinate.PendingSaveController
import app.coordinate.PointEditNavigator
import app.drawing.DistanceLabelOverlay
import app.drawing.DrawPath
import app.export2.RouteOverlay
import app.export2.TrackPainter
import app.export2.TrackRepository
import app.export.GestureHandler
import kotlinx.coroutines.launch
import location2.LocationHelper
import map.Action
import app.map.MapOverlayManager
import app.map.MapStyleController
import app.map.util.MapIntentKeys
import app.map2.AreaDistanceFormatter
import app.map2.GeometrySaver
import app.map2.MapOverlayRenderer
import app.map2.MarkerDragHandler
import app.map2.MarkerEditor
import app.circle.model.ExtendedRecord
import app.circle.model.SummaryRecord
import store.CacheStore
import store.GeoStateStore
import store.TranslateDispatcher
import java.text.DecimalFormat
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashMap

class MainMapsComposeActivity : AppCompatActivity() {

    companion object {
    }

    private var mapView: MapView? = null
    private var aMap: AMap? = null
    private var dragView: DragView?= null
    private var dragHandleView: View? = null
    private var locationController: LocationHelper?= null
    private var lastLocation: AMapLocation? = null

    private var currentPage = 0
    private val drawingEnabledState: MutableState<Boolean> = mutableStateOf(false)
    private var overlayController: DistanceLabelOverlay? = null
    private var cameraMoving = false
    private var overlayPolyline: Polyline? = null
    private var areaPolygon2: Polygon? = null

    private var mapContainer: FrameLayout? = null
    private var editDialog: CacheStore? = null
    /**
     * Up to 15 fraction digits, no grouping, no trailing separator. 116.4 prints as "116.4" and
     * 30.0 as "30".
     */
    private val coordinateFormat = DecimalFormat("#.#").apply {
        maximumFractionDigits = 15
        isGroupingUsed = false
        isDecimalSeparatorAlwaysShown = false
    }
    private var bottomBarController: TrackPainter?= null

    private val undoStack = ArrayDeque<Any>()
    private var geoState: GeoStateStore? = null
    private var routeLayer: RouteOverlay?= null
    private val viaPoints = ArrayList<LatLng>()
    private val alignedStops = ArrayList<LatLng>()

    private var panelController: MapAppPicker? = null
    private var coordinateDialog: CoordinateDialog? = null
    private var pendingSaveController: PendingSaveController? = null
    private var pointEditNavigator: PointEditNavigator? = null
    private var gestureHandler: GestureHandler? = null
    private var markerLayer: MapOverlayManager? = null
    private val routeCache = HashMap<String, Any>()
    private var areaDrawing = false
    private var dirty2 = false
    private var areaLayer: TrackRepository? = null
    private var locationClient: ClusterManager?= null
    private var endPoint2: LatLng? = null

    private var circleOverlay: AreaDistanceFormatter? = null
    private var circleSelecting= false
    private var endName: String? = null

    private var markerIcon: BitmapDescriptor? = null
    private var arrowHelper: MapOverlayRenderer? = null
    private var endIcon: BitmapDescriptor? = null
    private var arrowPainter: MarkerEditor? = null
    private var screenPoint2: Point? = null
    private var activeDrawTool: MarkerDragHandler?=null

    private var circleDrawing = false
    private var circleRadius = 0.0

    private var clearCount = 0

    private val circleById = HashMap<Long, Marker>()


    private var dragHelper: GeometrySaver?=null
    private var cameraController2: MapStyleController?= null
    private var routeCache2: TranslateDispatcher?= null

    private fun initMeasureTools() {
        // Without a map, no tool is built. Each early return below leaves the later tools null.
        val map = aMap ?: return
        // The formatter and the center layout are built only once, but the icons are rebuilt on
        // every call.
        if (circleOverlay == null) circleOverlay = AreaDistanceFormatter()
        if (mapContainer == null) mapContainer = createCenterMarkerLayout()
        markerIcon = createMarkerIcon(R.drawable.mainmap_measure_vertex_handle)
        endIcon = createMarkerIcon(R.drawable.mainmap_measure_insert_handle)

        overlayController = DistanceLabelOverlay(
            map,
            getDefaultPrefs().getBoolean("pre_isshow_distance", true)
        )
        // With no marker layer, routeCache2 is null, so saveRoute and prepareRoute below do
        // nothing.
        val dispatcher = markerLayer?.let { TranslateDispatcher(it) }
        routeCache2 = dispatcher
        dragHelper = GeometrySaver(
            dispatcher,
            object : GeometrySaver.GeometryView {

                override fun getApi(): BaseApi =
                    HttpControl.getInstance(applicationContext).retrofit.create(BaseApi::class.java)

                override fun getArea(id: Long): ExtendedRecord? {
                    return data.findRoomSqlPolygonById(id)
                }

                override fun getLine(id: Long): SummaryRecord? {
                    return data.findRoomSqlPolylineById(id)
                }

                override fun updateArea(sqlPolygon: ExtendedRecord) {
                    data.updateRoomSqlPolygon(sqlPolygon)
                }

                override fun updateLine(sqlPolyline: SummaryRecord) {
                    data.updateRoomSqlPolyline(sqlPolyline)
                }

                override fun isOnline(): Boolean {
                    // Online only when the stored map type is optionTwo. An unset value reads as
                    // optionOne, so it counts as offline.
                    return data.spfOlMapSet.getInt(MapIntentKeys.mapTypeKey, MapIntentKeys.optionOne) == MapIntentKeys.optionTwo
                }

                override fun showLoading() {
                    setUiState(getUiState().copy(isGeometrySaveLoading = true))
                }

                override fun hideLoading() {
                    setUiState(getUiState().copy(isGeometrySaveLoading = false))
                }

                override fun showError(throwable: Throwable) {
                    Toast.makeText(this@MainMapsComposeActivity, throwable.message ?: "线面形状保存失败", Toast.LENGTH_SHORT).show()
                }

                override fun showMessage(message: String) {
                    Toast.makeText(this@MainMapsComposeActivity, message, Toast.LENGTH_LONG).show()
                }
            },
        )

        val markerIconNonNull = markerIcon ?: return
        val endIconNonNull = endIcon ?: return
        val overlayControllerNonNull = overlayController ?: return
        val circleOverlayNonNull = circleOverlay ?: return
        val overlayRenderer = MapOverlayRenderer(this, map, circleById, markerIconNonNull, endIconNonNull, overlayControllerNonNull)
        // arrowHelper is set before the drag handler exists, because its setSelection callback
        // highlights through it.
        arrowHelper = overlayRenderer
        arrowPainter = MarkerEditor(
            aMap = map,
            overlayController = overlayRenderer,
            circleOverlay = circleOverlayNonNull,
            host = object : MarkerEditor.EditHost {
                override fun getMode(): Int = getDrawingCount()

                override fun getRoute(): DrawPath = currentDrawPath()

                override fun isPointEnabled(polygon: DrawPath, index: Int): Boolean {
                    // Every index other than 1 is enabled. Index 1 is disabled only in mode 2 when
                    // not editing an existing shape.
                    return index != 1 || getUiState().isMeasureEditingExisting || this@MainMapsComposeActivity.getMode() != 2
                }

                override fun isEdgeEnabled(polygon: DrawPath, index: Int): Boolean = false

                override fun isVertexEnabled(polygon: DrawPath, index: Int): Boolean {
                    // Only index 1 counts as a vertex, and only once the path has more than one
                    // point.
                    return index == 1 && polygon.pointCount > 1
                }

                override fun selectMarker(marker: Marker) {
                    // The drag tool gets the marker first. If it takes it, the tap adds no point.
                    if (activeDrawTool?.beginDrag(marker) == true) {
                        return
                    }
                    // A tap adds a point only while drawing a new shape in mode 0 or 1.
                    if (getDrawingCount() > 0 &&
                        !getUiState().isMeasureEditingExisting &&
                        (this@MainMapsComposeActivity.getMode() == 0 || this@MainMapsComposeActivity.getMode() == 1)
                    ) {
                        addPointFromMarker(marker.position)
                    }
                }

                override fun clearEditState() {
                    activeDrawTool?.deactivate()
                }

                override fun setMode(mode: Int) {
                    setSelectedIndex(mode)
                    setUiState(
                        getUiState().copy(
                            canUndoDraw = mode > 0,
                            sheetDrawingMode = mode,
                            canUpdateSavedDraw = mode > 0 && currentDrawPath().savedId > 0L,
                        ),
                    )
                }

                override fun resetRoute() {
                    setUiState(getUiState().copy(canUndoDraw = getDrawingCount() > 0))
                }

                override fun hideHandles() {
                    clearMeasurePoints()
                }

                override fun loadRoute(newMeasureDistance: DrawPath) {
                    setMapState(newMeasureDistance)
                }

                override fun persistRoute(summary: String) {
                    // A blank summary falls back to getSummaryText().
                    setUiState(getUiState().copy(sheetResultText = if (summary.isBlank()) getSummaryText() else summary))
                }

                override fun saveRoute(newMeasureDistance: DrawPath) {
                    routeCache2?.save(newMeasureDistance)
                }

                override fun prepareRoute(newMeasureDistance: DrawPath) {
                    routeCache2?.prepare(newMeasureDistance)
                }
            },
        )

        val dragHandleViewNonNull = dragView ?: return
        val dragHandleNonNull = dragHandleView ?: return
        val dragHandler = MarkerDragHandler(
            activity = this,
            aMap = map,
            dragView = dragHandleViewNonNull,
            dragHandleView = dragHandleNonNull,
            circleById = circleById,
            host = object : MarkerDragHandler.DragHost {
                override fun getRoute(): DrawPath = currentDrawPath()

                override fun setSelection(mode: Int, index: Int) {
                    // Only mode 2 highlights a midpoint. Every other mode clears it.
                    when (mode) {
                        0 -> arrowHelper?.clearHighlight()
                        2 -> arrowHelper?.highlightMidpoint(currentDrawPath(), getDrawingCount(), index)
                        else -> arrowHelper?.clearHighlight()
                    }
                }

                override fun setHighlight(mode: Int, inserted: Boolean) {
                    // Mode 1 is an endpoint and mode 2 a midpoint. Any other mode shows the normal
                    // measure hint.
                    val inEdge = mode == 1
                    val inVertex = mode == 2
                    setUiState(
                        getUiState().copy(
                            dragHintText = when {
                                inVertex -> "已选中中点，拖动图标可直接插入新点，也可点击“插入点”"
                                inEdge -> {
                                    if (inserted) "已插入新点，可继续拖动或删除"
                                    else "已选中端点，可拖动或删除"
                                }
                                else -> measureHintText()
                            },
                            edgeDragSelected = inEdge,
                            vertexDragSelected = inVertex,
                        ),
                    )
                }

                override fun refresh() {
                    arrowPainter?.refresh()
                }

                override fun onDeactivate() {
                    finishMeasure()
                }
            },
        )
        // Assigned before the listener is set up, so selectMarker above can reach the tool.
        activeDrawTool = dragHandler
        dragHandler.setupDragListener()
    }

    // 以递增的请求序号发起地址解析
    private fun updateAddress(bean: LatLng, port:String){
        // Each call takes a new, larger id, so a later request can be told apart from an earlier
        // one.
        val requestId = ++clearCount
        lifecycleScope.launch {
            loadAddress(requestId, port, bean)
        }
    }

    private fun setDrawingEnabled(enabled: Boolean) {
        drawingEnabledState.value = enabled
    }

    /**
     * 动态管理高德地图地图滑动，过程锁定
     */
    private fun updateMapGestures() {
        val map = aMap ?: return
        // && binds tighter than ||, so gestures are locked when any one of the four pairs is fully
        // true.
        val canInteract = !(isCircleReady() && cameraMoving ||
                isPlanningStepOne() && dirty2 ||
                circleDrawing && circleSelecting ||
                isViaAreaMode() && areaDrawing)
        map.uiSettings.apply {
            isScrollGesturesEnabled = canInteract
            isZoomGesturesEnabled = canInteract
            // Rotation also needs the preference, which is off when unset.
            isRotateGesturesEnabled =
                canInteract && getDefaultPrefs().getBoolean("pre_enable_rotation", false)
        }
    }



    /**
     * 计算高德路线图标的经纬度，用于画路线显示箭头使用
     */
    private fun sampleRouteArrows(points: List<LatLng>, step: Float): List<DrivingRouteArrowSample> {
        // Fewer than two points give no segment, so no arrows. The first arrow sits at 0.6 × step
        // along the route; later ones follow every step metres.
        if (points.size < 2) return emptyList()
        val arrows = mutableListOf<DrivingRouteArrowSample>()
        var remain = step * 0.6f
        points.windowed(2).forEach { (start, end) ->
            val segment = AMapUtils.calculateLineDistance(start, end)
            // Segments of 1 m or less are skipped without reducing remain, so their length is not
            // counted in the spacing.
            if (segment <= 1f) {
                return@forEach
            }
            val bearing = calculateBearing(start, end)
            while (remain < segment) {
                // The clamp keeps interpolation on the segment even if rounding pushes the ratio
                // past 0 or 1.
                val ratio = (remain / segment).coerceIn(0f, 1f)
                arrows += DrivingRouteArrowSample(interpolateLatLng(start, end, ratio), bearing)
                remain += step
            }
            // The leftover distance carries into the next segment, so spacing stays even across
            // vertices. With step 100 and segments of 150 and 200 m, arrows land at 60 m on the
            // first segment, then at 10 m and 110 m on the second, and 10 m carries on.
            remain -= segment
        }
        return arrows
    }

    /**
     * 业务图层清空
     */
    private fun clearBusinessLayer(showToast: Boolean) {
        // The title falls back to defaultTitle() after the layer reloads.
        markerLayer?.reload()
        setUiState(
            getUiState().copy(
                lastAddressText = defaultTitle(),
            ),
        )
        if (showToast) {
            Toast.makeText(this, "业务图层已清空", Toast.LENGTH_SHORT).show()
        }
    }

    private fun deleteMarkerItem(it: Action) {
        it.markerInfo?.data?.let { info ->
            val id = info.startTime
            // The store key is read from the record before the record is deleted below.
            data.findRoomPointDataById(id)?.storeKey?.let { rotateText ->
                geoState?.remove(rotateText, null)
            }
            data.deletePointDataById(id)
            data.hideRoomPointDataById(id)
            markerLayer?.removeMarkerItem(it)
        }
    }

    private enum class MapProvider(val code: String, val label: String) {
        AMAP("amap", "高德"),
        TIANDITU("tianditu", "天地图"),
    }

    private data class DrivingRouteArrowSample(
        val position: LatLng,
        val bearing: Float,
    )

    private data class PlannedRouteSaveTarget(
        val id: Long,
        val displayName: String,
        val online: Boolean,
    )

}
