package com.zalronex.coordinatemap.Activity

import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import app.circle.model.DetailRecord
import app.circle.model.RoomFile
import app.circle.model.RoomPoint
import app.datamanager.DataManagerIntents
import app.drawing.DrawPath
import app.export.MainMapPointExportData
import app.export2.TrackPainter
import app.map.MarkerItem
import app.map.util.MapInfo
import app.map2.GeometrySaver
import app.map2.MapOverlayRenderer
import app.map2.MarkerDragHandler
import app.mainmap.ui.GeoPoint
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.Polyline
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResultV2
import com.amap.api.services.route.DriveRouteResultV2
import com.amap.api.services.route.RideRouteResultV2
import com.amap.api.services.route.RouteSearchV2
import com.amap.api.services.route.WalkRouteResultV2
import com.zalronex.coordinatemap.Activity.tools.CircleSaveActivity
import geo.CoordConverter
import java.text.DecimalFormat
import map.cluster.ClusterManager
import shapes.ShapeHitTester
import kotlin.math.abs
import kotlin.math.sqrt

open class MainMapsComposeActivity : AppCompatActivity() {
    companion object
    private data class PlannedRouteSaveTarget(private val id: Long, val displayName: String, val online: Boolean)
    private enum class RoutePointType(val code: String, val label: String) {
        START("start", "设置起点"),
        END("end", "设置终点"),
        VIA_TAP("via_tap", "点击添加途经点"),
        VIA_AREA("via_area", "长按圈选途经点")
    }
    private enum class MapProvider(val code: String, val label: String) {
        AMAP("amap", "高德"),
        TIANDITU("tianditu", "天地图")
    }
    private var drawMode: Int = 0
    private var pointCount: Int = 0
    private var selectedItem: MarkerItem? = null
    private var selectedCircle: DetailRecord? = null
    private var selectedShape: DrawPath? = null
    private var routeStart: LatLng? = null
    private var endPoint: LatLng? = null
    private var requestCounter: Long = 0L
    private var mapView: MapView? = null
    private var aMap: AMap? = null
    private var isRoutePicking: Boolean = false
    private var mapLoaded: Boolean = false
    private var visibleBounds: LatLngBounds? = null
    private var lastSelectedIndex: Int? = null
    private var trackPainter: TrackPainter? = null
    private var clusterManager: ClusterManager? = null
    private var guidePolyline: Polyline? = null
    private var guidePolygon: Polygon? = null
    private var shapeHitTester: ShapeHitTester? = null
    private var arrowHelper: MapOverlayRenderer? = null
    private var geometrySaver: GeometrySaver? = null
    private var markerDragHandler: MarkerDragHandler? = null
    private var lastLatLng: LatLng? = null
    private val lineShapes = ArrayList<DrawPath>()
    private val polygonShapes = ArrayList<DrawPath>()
    private val shapeOverlays = HashMap<Long, Any>()
    private var coordSystem: Int = 2
    private val coordinateFormat: DecimalFormat
    private val radiusFormat: DecimalFormat
    private val pointList: ArrayList<LatLng>
    private val pointNameList: ArrayList<String>
    private var mapProvider: MapProvider
    private val circleSaveLauncher: ActivityResultLauncher<Intent>
    private var routePointType: RoutePointType
    private var startName: String
    private var endName: String
    private val viaPoints: ArrayList<LatLng>
    private val routePointNames: ArrayList<String>
    private var startPoint: LatLng? = null
    private var endPoint2: LatLng? = null
    private var autoLocate: Boolean = false
    private var touchActive: Boolean = false
    private var lastTouchPoint: Point? = null
    private val areaPoints2: ArrayList<LatLng>
    /**
     * Map gestures are updated last, after the touch state and area points are cleared.
     */
    private fun resetRouteState() {
        touchActive = false
        lastTouchPoint = null
        areaPoints2.clear()
        clearGuideOverlays()
        updateMapGestures()
    }
    /**
     * Example: (0,0) to (3,4) gives 5 pixels.
     */
    private fun pixelDistance(a: Point, b: Point): Float {
        val dx = b.x - a.x
        val dy = b.y - a.y
        return sqrt((dx * dx + dy * dy).toFloat())
    }
    private fun setPointTypeAndSave(points: List<RoomPoint>, type: Int) {
        points.forEach { it.category = type }
        data.updateRoomPointDataList(points)
    }
    /**
     * A ring with fewer than 3 vertices counts as containing every point.
     */
    private fun isPointInPolygon(point: LatLng, ring: List<GeoPoint>): Boolean {
        if (ring.size < 3) return true
        // Ray casting: every edge crossed by the ray from the point toggles the result.
        var inside = false
        var j = ring.lastIndex
        for (i in ring.indices) {
            val xi = ring[i].longitude
            val yi = ring[i].latitude
            val xj = ring[j].longitude
            val yj = ring[j].latitude
            // Edges of almost zero longitude width are skipped to avoid dividing by zero. j still
            // moves on so the next edge starts at the right vertex.
            if (abs(xj - xi) <= 1e-12) {
                j = i
                continue
            }
            // The half-open comparison counts a vertex lying exactly on the point's longitude for
            // only one of its two edges.
            if ((xi > point.longitude) != (xj > point.longitude)) {
                val edgeY = (yj - yi) * (point.longitude - xi) / (xj - xi) + yi
                if (point.latitude < edgeY) inside = !inside
            }
            j = i
        }
        return inside
    }
    private fun runLogout(activity: MainMapsComposeActivity) {
        activity.logout()
    }
    private fun runResetToCurrentLocation(activity: MainMapsComposeActivity) {
        activity.resetToCurrentLocation()
    }
    private fun refreshAll() {
        updatePlanList(buildRoomSelectionItems())
        setCenterInfo(routePlanRepository)
        applyPolygonPoints()
        setVisibilityState(true)
    }
    private fun checkSegmentByMapProvider(a: LatLng, b: LatLng, name: String): Boolean {
        return when (mapProvider) {
            MapProvider.TIANDITU -> checkSegmentByTianditu(a, b, name)
            MapProvider.AMAP -> searchSegmentRoute(a, b, name)
        }
    }
    private fun showPointDetails(item: MarkerItem) {
        selectedItem = item
        val info = item.info
        val mapInfo = info?.data
        val roomPoint = mapInfo?.let { data.findRoomPointDataById(it.pointId) }
        val coord1 = parseCoordinate(roomPoint?.latitudeText ?: mapInfo?.mapName)
        val coord2 = parseCoordinate(roomPoint?.longitudeText ?: mapInfo?.mapType)
        val name = roomPoint?.name
        val summary = when {
            name != null && name.isNotBlank() && coord1.isNotBlank() && coord2.isNotBlank() ->
                "$name\n纬度:$coord1  经度:$coord2"
            name != null && name.isNotBlank() ->
                name
            coord1.isNotBlank() && coord2.isNotBlank() ->
                "纬度:$coord1  经度:$coord2"
            else -> "点位操作"
        }
        uiState = uiState.copy(
            isPointActionPanelVisible = true,
            isVipPopupVisible = false,
            selectedPointTitle = info?.label ?: mapInfo?.imagePath ?: "点位",
            selectedPointDescription = summary,
            isCircleActionPanelVisible = false
        )
    }
    private var routeResult: List<LatLng>
    private var lastPointName: String
    private fun buildPointItem(mapInfo: MapInfo, roomPoint: RoomPoint?): MainMapPointExportData {
        val coords = convertCoordinates(mapInfo, roomPoint)
        // A file id of zero or less means the point has no file, and the file lookup is skipped.
        val fileId = (roomPoint?.fileId ?: mapInfo.endTime).toLong().takeIf { it > 0L }
        val roomFile: RoomFile? = fileId?.let { data.findRoomFileById(it) }
        return MainMapPointExportData(
            name = (mapInfo.imagePath ?: roomPoint?.markerName ?: "").let {
                if (it.isBlank()) "点位" else it
            },
            address = roomPoint?.name ?: mapInfo.mapId ?: "",
            description = roomPoint?.description ?: mapInfo.title ?: "",
            wgsLatitude = coords.wgsLatitude,
            wgsLongitude = coords.wgsLongitude,
            gcjLatitude = coords.gcjLatitude,
            gcjLongitude = coords.gcjLongitude,
            baiduLatitude = coords.baiduLatitude,
            baiduLongitude = coords.baiduLongitude,
            url = roomPoint?.url ?: mapInfo.url ?: "",
            pointCategory = roomPoint?.category?.toString().orEmpty(),
            iconStyle = roomFile?.iconStyle ?: "",
            createTime = roomPoint?.createTime ?: roomPoint?.recordTime,
            modifyTime = roomPoint?.modifyTime,
            otherData = buildContactEntries(roomPoint, roomFile)
        )
    }
    private val endPoints: ArrayList<String>
    private fun clearAllState() {
        resetRouteState()
        routePointType = RoutePointType.START
        startPoint = null
        startName = ""
        endPoint2 = null
        endName = ""
        autoLocate = false
        viaPoints.clear()
        routePointNames.clear()
    }
    private var activeRouteId: Long = 0L
    private val pendingNodes: ArrayList<LatLng>
    /**
     * The 8 colours repeat, so index 9 gets the second colour. The index must be non-negative.
     */
    private fun colorForIndex(index: Int): Int {
        val colors = listOf(0xFF1976D2.toInt(), 0xFFF57C00.toInt(), 0xFF388E3C.toInt(), 0xFFD32F2F.toInt(), 0xFF7B1FA2.toInt(), 0xFF00838F.toInt(), 0xFF5D4037.toInt(), 0xFF455A64.toInt())
        return colors[index % colors.size]
    }
    /**
     * Taps are handled in a fixed priority. Coordinate display ignores them. An active track moves
     * the circle centre, and route planning adds a route point. A running drag is ended, and open
     * vertices are edited. Only after all of these are shapes and circles hit-tested.
     */
    private fun handleMapTap(point: LatLng?) {
        val tapPoint = point ?: return
        if (uiState.coordDisplayMode) return

        if (hasValidTrack()) {
            setCircleCenter(tapPoint)
            return
        }
        if (uiState.isRoutePlanningVisible) {
            addRoutePoint(tapPoint, "地图选点")
            return
        }
        val dragHandler = markerDragHandler
        if (dragHandler != null && dragHandler.isDragging()) {
            markerDragHandler?.endDrag()
            return
        }
        if (pointCount > 0) {
            // While a new line or area measurement is open, map taps are ignored; vertex taps only
            // apply when editing an existing one.
            if (!uiState.isMeasureEditingExisting && (drawMode == 1 || drawMode == 2)) return
            handleVertexTap(tapPoint)
            return
        }
        val map = aMap ?: return
        // Lines and polygons first, then circles, otherwise close the open panels.
        val shape = shapeHitTester?.findShape(tapPoint.latitude, tapPoint.longitude, lineShapes, polygonShapes, map.scalePerPixel, coordSystem)
        if (shape != null) {
            showFeatureDetail(shape)
            return
        }
        val pd = findCircleAt(tapPoint)
        if (pd != null) {
            showRecord(pd)
            return
        }
        if (uiState.isCircleActionPanelVisible) resetSelectedNode()
        if (uiState.isPointActionPanelVisible) resetEditingState()
    }
    private fun isViaAreaMode(): Boolean = isRoutePicking && routePointType == RoutePointType.VIA_AREA
    private fun runStopRouteCalculation(activity: MainMapsComposeActivity) {
        activity.stopRouteCalculation()
    }
    private fun runMarkCurrentLocation(activity: MainMapsComposeActivity) {
        activity.markCurrentLocation()
    }
    private fun resetToStartMode() {
        switchRouteMode(1)
    }
    /**
     * When points are already collected, the route continues from them and start is ignored;
     * otherwise it begins at start. The name list is pointNameList plus one entry, so it only
     * matches coords when pointNameList has one name per coordinate.
     */
    private fun searchSegmentRoute(start: LatLng, end: LatLng, pairId: String): Boolean {
        val coords = mutableListOf<LatLng>()
        if (pointList.isEmpty()) coords.add(start) else coords.addAll(pointList)
        coords.add(end)
        val names = mutableListOf<String>()
        names.addAll(pointNameList)
        // A blank name becomes "选点N", where N counts the end point. For example, 3 collected
        // points give "选点4".
        names.add(if (pairId.isBlank()) "选点${coords.size}" else pairId)
        return searchDriveRoute(coords, names)
    }
    private fun openCircleEditor() {
        // Only a selected circle with a timestamp can be edited; the timestamp identifies it to
        // CircleSaveActivity.
        val timestamp = selectedCircle?.timestamp ?: return
        val intent = Intent(this, CircleSaveActivity::class.java)
        intent.putExtra("ACTIVITY", "mainActivity")
        intent.putExtra("extra_circle_id", timestamp)
        circleSaveLauncher.launch(intent)
    }
    private fun buildCircleDescription(circle: DetailRecord): String {
        val parts = mutableListOf<String>()
        // The radius is shown only when positive. With no radius, coordinates or code, the text
        // falls back to "圆形数据".
        circle.altitude?.toDouble()?.takeIf { it > 0 }?.let {
            parts += "半径：${radiusFormat.format(it)} 米"
        }
        val lat = circle.latitude
        val lng = circle.longitude
        if (lat != null && lng != null) {
            parts += formatCoordinate(lat, lng)
        }
        circle.code?.let {
            val text = it.trim().toString()
            if (!text.isBlank()) {
                parts += text
            }
        }
        return parts.joinToString("\n").ifBlank {
            "圆形数据"
        }
    }
    /**
     * The current route is recorded before clearing, but only if anything was set.
     */
    private fun resetToStartSheet() {
        if (startPoint != null || viaPoints.isNotEmpty() || pointList.isNotEmpty() || routeResult.isNotEmpty()) {
            recordIfReady()
        }
        clearRouteState(clear = true)
        uiState = uiState.copy(
            routeHint = getRouteHint(),
            isRoutePlanningVisible = false,
            isRouteAddressReady = false,
            routeSegments = emptyList(),
            isRouteSearching = false,
            currentModeLabel = "",
            startAddress = "未设置",
            viaAddresses = emptyList(),
            currentModeCode = RoutePointType.START.code,
            currentModeDisplayName = RoutePointType.START.label,
            pickHint = "点击地图或地图图标设置起点"
        )
    }
    private fun openPolylineEditor() {
        val shape = selectedShape ?: return
        // Type 1 opens the line editor; any other type opens the polygon editor.
        val file = if (shape.type == 1) data.getPolylineEditPayload(shape.timestamp, 2) else data.getPolygonEditPayload(shape.timestamp, 2)

        // On failure the line action panel stays open.
        if (file == null) {
            Toast.makeText(this, "无法打开编辑", Toast.LENGTH_SHORT).show()
            return
        }
        DataManagerIntents.startManagerActivity(this, file)
        uiState = uiState.copy(isLineActionPanelVisible = false)
    }

    /**
     * The result handler runs only when the intent was not an online-map intent. The distance,
     * route-plan and draw handlers always run.
     */
    private fun handleIncomingIntent(intent: Intent) {
        if (!handleOnlineMapIntent(intent)) {
            handleIntentResult(intent)
        }
        drawDistanceLine(intent)
        handleRoutePlanIntent(intent)
        handleDrawIntent(intent)
    }

    /**
     * Points within 1 metre count as duplicates. The end point is only compared when autoLocate is
     * set.
     */
    private fun isNearExistingPoint(target: LatLng): Boolean {
        val points = buildList {
            startPoint?.let(::add)
            if (autoLocate) endPoint2?.let(::add)
            addAll(viaPoints)
        }
        return points.any { AMapUtils.calculateLineDistance(it, target) <= 1f }
    }

    private fun runOpenSearch(activity: MainMapsComposeActivity) {
        activity.openSearch()
    }

    private fun runResetState2(activity: MainMapsComposeActivity) {
        activity.resetState2()
    }

    private fun openSupportPage() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://support.qq.com/products/YOUR_PRODUCT_ID")))
    }

    /**
     * Each search takes a new id from requestCounter and records it in activeRouteId. The listener
     * passes back the id of the search that produced the result, so it can be matched against the
     * newest search.
     */
    private fun searchDriveRoute(coords: List<LatLng>, names: List<String>): Boolean {
        requestCounter += 1L
        val requestId = requestCounter
        // Only the query is converted to GCJ-02. routeStart, endPoint and pendingNodes keep the
        // caller's coordinate system.
        val searchCoords = if (coordSystem == 0) {
            coords.map { CoordConverter.toGcj02(it.latitude, it.longitude, 0) }
        } else coords

        // If the search object cannot be built, this returns false and no route state is touched.
        val search = runCatching {
            RouteSearchV2(this).apply {
                setRouteSearchListener(object : RouteSearchV2.OnRouteSearchListener {
                    override fun onDriveRouteSearched(result: DriveRouteResultV2?, rCode: Int) {
                        showRouteResult(requestId, result, rCode)
                    }
                    override fun onBusRouteSearched(r: BusRouteResultV2?, c: Int) {}
                    override fun onRideRouteSearched(r: RideRouteResultV2?, c: Int) {}
                    override fun onWalkRouteSearched(r: WalkRouteResultV2?, c: Int) {}
                })
            }
        }.getOrNull() ?: return false

        // Copies are taken before pendingNodes and endPoints are cleared. A caller passing one of
        // those lists as coords or names would otherwise have its input emptied before addAll.
        val coordsCopy = coords.toMutableList()
        val namesCopy = names.toMutableList()
        // This validation returns before any route state is changed. A rejected call leaves the
        // previous route's nodes and names in place.
        if (coordsCopy.size < 2 || namesCopy.size != coordsCopy.size) return false

        // Every point between the first and last is sent as a waypoint. With 4 coords, indices 1
        // and 2 become waypoints; with 2 coords the list is empty and null is passed.
        val shape = searchCoords.subList(1, searchCoords.lastIndex)
        val wayPoints = if (shape.isNotEmpty()) shape.map { LatLonPoint(it.latitude, it.longitude) } else null

        // The state is stored before the async call, so the listener always sees the nodes and
        // names of this request.
        activeRouteId = requestId
        routeStart = coordsCopy.first()
        endPoint = coordsCopy.last()
        lastPointName = namesCopy.last()
        pendingNodes.apply { clear(); addAll(coordsCopy) }
        endPoints.apply { clear(); addAll(namesCopy) }

        val query = RouteSearchV2.DriveRouteQuery(
            RouteSearchV2.FromAndTo(
                LatLonPoint(searchCoords.first().latitude, searchCoords.first().longitude),
                LatLonPoint(searchCoords.last().latitude, searchCoords.last().longitude)
            ),
            RouteSearchV2.DrivingStrategy.SPEED_PRIORITY,
            wayPoints,
            null,
            ""
        ).apply { setShowFields(17) }

        search.calculateDriveRouteAsyn(query)
        return true
    }
}
