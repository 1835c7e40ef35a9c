package com.zalronex.coordinatemap.Activity

import android.content.Intent
import android.graphics.Point
import android.view.MotionEvent
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.zalronex.coordinatemap.Activity.online.MapManagerComposeActivity
import com.zalronex.coordinatemap.Activity.tools.GuassActivity
import compat.BundleHelper
import draw.DrawTool
import geo.CoordConverter
import mainmap.DateFilterType
import app.mainmap.ui.GeoPoint
import app.mainmap.ui.MainMapDataFilter
import marker.MarkerLayer
import app.map.util.MapInfo
import java.util.Date
import java.util.Locale

class MainMapsComposeActivity : AppCompatActivity() {

    private var measureUnit = 0
    private var pointCount = 0
    private var isCircleDrawing = false
    private var isCircleSelecting = false
    private var circleCenterScreen: Point? = null
    private var pendingFilter: MainMapDataFilter? = null
    private var aMap: AMap? = null
    private var isAMapProvider = false
    private var isDrawToolsVisible = false
    private var savedMapType: Int? = null
    private var currentMapType = 0
    private var startPoint: LatLng? = null
    private var markerLayer: MarkerLayer? = null
    private var isFreehandDrawing = false
    private var trackDownScreen: Point? = null
    private var circleStage = 0
    private var activeDrawTool: DrawTool? = null
    private var coordSystem = 2
    private var mapProvider = MapProvider.AMAP
    private var pickMode = RoutePointType.START
    private val viaPoints = ArrayList<LatLng>()
    private val routePointNames = ArrayList<String>()
    private val areaPoints = ArrayList<LatLng>()

    private enum class RoutePointType(
        val code: String,
        val label: String,
    ) {
        START("start", "设置起点"),
        END("end", "设置终点"),
        VIA_TAP("via_tap", "点击添加途经点"),
        VIA_AREA("via_area", "长按圈选途经点"),
    }

    private fun addViaPoint(lng: LatLng, name: String) {
        if (startPoint == null) {
            pickMode = RoutePointType.START
            setTitleAndRefresh("请先设置起点，再添加途经点")
            Toast.makeText(this, "请先设置起点", Toast.LENGTH_SHORT).show()
            return
        }

        if (isRouteFull()) {
            setTitleAndRefresh("最短路径最多支持15个点，请删减后再添加")
            Toast.makeText(this, "最短路径最多支持15个点", Toast.LENGTH_SHORT)
                .show()
            return
        }

        // The snapshot is taken before the change but pushed only when the add succeeds, so a
        // rejected point leaves no undo entry.
        val before = captureUndoState()
        val added = addRoutePoint2(lng, name)
        if (!added) {
            setTitleAndRefresh("该点已在最短路径规划中，请选择其他位置")
            Toast.makeText(this, "该点已添加，请选择其他位置", Toast.LENGTH_SHORT).show()
            return
        }
        pushUndoState(before)
        pickMode = RoutePointType.VIA_TAP
        refreshRoutePoints()
        setTitleAndRefresh("已添加途经点“$name”，可继续添加或切换到圈选模式")
        setUiState(
            uiState.copy(
                showDeleteSelection = false,
                measureSheetVisible = false,
            )
        )
    }

    private fun addRoutePoint2(point: LatLng, name: String): Boolean {
        if (isRouteFull()) return false
        if (isNearExistingPoint(point)) return false
        viaPoints.add(point)
        // The fallback name counts existing names. With two names already present, the new point
        // is "途经点3". viaPoints and routePointNames are appended together so their indices stay
        // aligned.
        val fallback = "途经点${routePointNames.size + 1}"
        routePointNames.add(if (name.isBlank()) fallback else name)
        return true
    }

    private enum class MapProvider(
        val code: String,
        val label: String,
    ) {
        AMAP("amap", "高德"),
        TIANDITU("tianditu", "天地图"),
    }

    private fun finishAreaSelection(keepSelection: Boolean) {
        // The points are copied first because areaPoints is cleared below, before the selection is
        // drawn.
        val selected = ArrayList(areaPoints)
        isCircleDrawing = false
        isCircleSelecting = false
        circleCenterScreen = null
        // A polygon needs at least 3 points. Anything smaller falls through to the discard path.
        if (keepSelection && selected.size >= 3) {
            val polygon = selected.map { GeoPoint(it.latitude, it.longitude) }
            val finalFilter = (pendingFilter ?: getCurrentFilter()).normalized().copy(areaPoints = polygon).normalized()
            pendingFilter = null
            areaPoints.clear()
            setCenterInfo(finalFilter)
            drawMeasureLine(selected, closed = true)
            updateMapGestures()
            setVisibilityState(true)
            Toast.makeText(this, "已圈选范围，请继续调整筛选条件或直接应用", Toast.LENGTH_SHORT).show()
            return
        }

        areaPoints.clear()
        clearPreviewOverlays()
        // On discard, the filter held before selection began is restored.
        pendingFilter?.let(::setCenterInfo)
        pendingFilter = null
        updateMapGestures()
        applyPolygonPoints()
        if (keepSelection) {
            Toast.makeText(this, "圈选范围至少需要 3 个有效点", Toast.LENGTH_SHORT).show()
        }
        setVisibilityState(true)
    }

    private fun handleIncomingIntent2(intent: Intent?) {
        val extras = intent?.extras ?: return
        // A placemark list takes precedence over a single tip.
        val list = extras.getParcelableArrayList<MapInfo>("ExtraTipList")
        if (!list.isNullOrEmpty()) {
            showPlacemarks(list)
            return
        }

        val mapInfo = BundleHelper.getParcelable(
            extras,
            "ExtraTip",
            MapInfo::class.java,
        ) ?: return

        // Latitude is read from getLocation and longitude from getTitle. If either fails to parse
        // as a double, the intent is ignored.
        val lat = mapInfo.getLocation()?.toDoubleOrNull() ?: return
        val lng = mapInfo.getTitle()?.toDoubleOrNull() ?: return
        val target = LatLng(lat, lng)
        // While the point action panel is open, the result becomes a route point instead of a
        // marker.
        if (uiState.isPointActionPanelVisible()) {
            val name = mapInfo.getTag()?.takeIf { !it.isBlank() } ?: "搜索结果"
            addRoutePoint(target, name)
            return
        }
        markerLayer?.addMarker(target, mapInfo)
        focusOnLocation(target)
    }

    private fun matchesDate(filter: MainMapDataFilter, date: Date?): Boolean {
        val days = filter.dateRange.days
        if (days != null) {
            if (date == null) return false
            // days is widened to Long before multiplying so the millisecond product cannot
            // overflow Int. For example, 7 days is 604,800,000 ms before now. A point with no date
            // fails any active date filter.
            return date.time >= System.currentTimeMillis() - days.toLong() * 24L * 60L * 60L * 1000L
        }
        if (filter.dateRange != DateFilterType.CUSTOM) return true
        if (date == null) return false
        val start = filter.customStartMillis ?: return false
        val end = filter.customEndMillis ?: return false
        // The custom range is inclusive at both ends. A missing start or end bound rejects every
        // point.
        return date.time in start..end
    }

    private fun openGuassTool() {
        val intent = Intent(this, GuassActivity::class.java)
        val target = aMap?.cameraPosition?.target
        if (target != null) {
            // The camera target is in the active coordSystem and is converted to WGS84 before
            // being passed on.
            val wgs84 = CoordConverter.toWgs84(target.latitude, target.longitude, coordSystem)
            intent.putExtra("lng", wgs84.longitude)
        }
        startActivity(intent)
    }

    private fun resetCircleDraft() {
        resetRoute(true)
        updateCirclePreview()
        Toast.makeText(this, "已重设圆草稿，请重新选择圆心", Toast.LENGTH_SHORT).show()
    }

    private fun switchProvider(useAmap: Boolean) {
        if (pointCount > 0) {
            resetAll()
        }
        // The active draw tool is deactivated before resetState so that it does not keep handling
        // map events.
        activeDrawTool?.let {
            if (it.isActive) {
                it.deactivate()
            }
        }
        resetState()
        isAMapProvider = useAmap
        if (useAmap) {
            mapProvider = MapProvider.AMAP
            // The current map type is recorded before resetCameraAndMode, which can change it.
            savedMapType = currentMapType
            resetCameraAndMode()
        }
        resetDrawingMode()
        setUiState(
            uiState.copy(
                mapControlsEnabled = true,
                routeResultVisible = false,
                providerCode = mapProvider.code,
                providerLabel = getRouteModeName(),
                providerDescription = getRouteHint(),
                routeDetailExpanded = false,
                doneActionEnabled = isAMapProvider,
                drawToolsVisible = isDrawToolsVisible,
                routePoints = captureUndoState2(),
                routePreviewVisible = shouldShowRoutePreview(),
                startNodeLabel = getStartLabel(),
                endNodeLabel = getEndLabel(),
                viaNodeLabels = getViaLabels(),
                pickModeCode = pickMode.code,
                pickModeLabel = pickMode.label,
                modeHintText = getModeHint(),
                showDeleteSelection = false,
                filterSheetVisible = false,
                circleSheetVisible = false,
                measureSheetVisible = false,
            )
        )
    }

    companion object

    private fun joinPointNames(nodes: List<LatLng>): String {
        return nodes.joinToString("|") { point -> formatPointLabel(point) }
    }

    private fun matchesFilterIds(filter: MainMapDataFilter, shownFileId: Long?, hiddenFileId: Long?): Boolean {
        if (!filter.hasAnySelectedLocalFileIds()) return true
        val selectedLocalFileIds = filter.selectedShownLocalFileIds + filter.selectedHiddenLocalFileIds
        // With no selected file ids, every point passes. Otherwise only a positive shownFileId
        // that is in the union of shown and hidden selections passes.
        return shownFileId != null && shownFileId > 0L && shownFileId in selectedLocalFileIds
    }

    private fun deleteFilteredPoints() {
        val targetNodes = filterRouteNodes(getCurrentFilter().normalized())
        if (targetNodes.isEmpty()) {
            Toast.makeText(this, "当前筛选结果没有可删除的点位", Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(this)
            .setTitle("删除筛选结果")
            .setMessage("确定删除当前筛选到的 ${targetNodes.size} 个点位吗？")
            .setPositiveButton("删除") { _, _ ->
                data.runInRoomTransaction {
                    deleteStoredPoints(targetNodes)
                }
                resetAll2()
                Toast.makeText(this, "已删除 ${targetNodes.size} 个点位", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun resetFilter() {
        setCenterInfo(MainMapDataFilter())
        clearPreviewOverlays()
    }

    private fun openMapManager() {
        startActivity(Intent(this, MapManagerComposeActivity::class.java))
    }

    private fun startAreaSelect(point: LatLng) {
        val map = aMap ?: return
        isCircleSelecting = true
        areaPoints.clear()
        areaPoints.add(point)
        // The screen position of the first point is kept for later gesture handling.
        circleCenterScreen = map.projection.toScreenLocation(point)
        drawMeasureLine(areaPoints, closed = false)
        updateMapGestures()
    }

    private fun handleAreaTouch(event: MotionEvent?) {
        if (event == null) return
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            clearRouteOverlay()
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                trackDownScreen = null
            }
            // A second finger ends freehand drawing and discards the selection.
            MotionEvent.ACTION_POINTER_DOWN -> {
                if (isFreehandDrawing) {
                    finishAreaSelect(false)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Only single-finger moves extend the outline, so pinch gestures do not add
                // points.
                if (!isFreehandDrawing || event.pointerCount != 1) return
                addPointFromScreen(event.x, event.y, false)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isFreehandDrawing) {
                    addPointFromScreen(event.x, event.y, false)
                    // The release position is added as the last point. The selection is kept on UP
                    // and discarded on CANCEL.
                    finishAreaSelect(event.actionMasked == MotionEvent.ACTION_UP)
                }
            }
        }
    }

    private fun startCircleMode(isStart: Boolean) {
        // circleStage is reset so that each new circle starts from center selection.
        circleStage = 0
        if (isStart) {
            resetRoute(true)
        } else {
            resetDirty()
        }
        setupMapListeners()
        setupMarkerListener()
        enablePoiTouch()
        setUiState(
            uiState.copy(
                circleConfirmEnabled = false,
                counterText = "手画圆",
                detailHintText = "长按地图并拖动设置圆半径",
                rangeSummary = "长按地图并拖动可快速画圆，也可改用输入半径进行精确绘制",
                inlineStatusText = "",
                circleRadiusText = "--",
            )
        )
    }

    /**
     * Returns an empty list when there are no nodes. Otherwise the route always begins with start
     * and ends with end. For example, nodes [A, B, C] give [start, B, end], and a single node [A]
     * gives [start, end].
     */
    private fun buildRoutePoints(originalNodes: List<LatLng>, start: LatLng, end: LatLng): List<LatLng> {
        if (originalNodes.isEmpty()) return emptyList()

        val result = ArrayList<LatLng>()
        result.add(start)

        // 首尾节点替换为起点和终点，并跳过与上一个点重合的点
        originalNodes.forEachIndexed { index, point ->
            val target = when (index) {
                0 -> start
                originalNodes.lastIndex -> end
                else -> point
            }

            // Coordinates are compared for exact equality, so a point is dropped only when it
            // repeats the one added just before it. Index 0 always maps to start and is therefore
            // skipped right after the initial start.
            val last = result.lastOrNull()
            if (last == null || last.latitude != target.latitude || last.longitude != target.longitude) {
                result.add(target)
            }
        }

        val lastPoint = result.lastOrNull()
        // This appends end when the loop never reached it. That happens when the last node was
        // skipped as a duplicate, or for a single node, where index 0 matches the start branch
        // first.
        if (lastPoint == null || lastPoint.latitude != end.latitude || lastPoint.longitude != end.longitude) {
            result.add(end)
        }
        return result
    }

    // 返回访问顺序（下标）：中间点不超过 10 个时穷举求最优，否则先求近似顺序再优化
    private fun simplifyPath(
        original: List<LatLng>,
        bruteOrder: Array<FloatArray>,
    ): List<Int> {
        if (original.size <= 2) return original.indices.toList()
        // A list of 12 points has 10 middle points and is solved exactly. A list of 13 has 11 and
        // goes through the approximate order plus optimisation.
        if (original.size - 2 <= 10) return computeOptimalOrder(bruteOrder)
        return optimizePath(computeVisitOrder(bruteOrder), bruteOrder)
    }

    private fun startMeasureMode() {
        pointCount = 0
        resetDrawingState()
        setupMapListeners()
        setupMarkerListener()
        enablePoiTouch()
        setUiState(
            uiState.copy(
                measureFinished = false,
                measurePointCount = 0,
                modeHint = "点击地图添加测量点",
                measureClosed = false,
                measureUnit = measureUnit,
                measureDistanceText = "",
                measureUndoEnabled = false,
                measureClearEnabled = false,
            )
        )
    }

    private fun handleMapTap(point: LatLng, name: String) {
        // Taps are rejected while a route is being planned, so route points cannot change
        // mid-calculation.
        if (uiState.isRoutePlanningLoading) {
            setUiState(
                uiState.copy(
                    providerDescription = "正在计算高德驾车距离并规划路线，请稍候",
                )
            )
            Toast.makeText(this, "正在规划路线，请稍候", Toast.LENGTH_SHORT).show()
            return
        }

        // The default name numbers the tap after the current route points. For example, with 3
        // points the tap becomes "选点4".
        val pointName = if (name.isBlank()) "选点${captureUndoState2().size + 1}" else name
        when (pickMode) {
            RoutePointType.START -> setStartPoint(point, pointName)
            RoutePointType.END -> addViaPoint2(point, pointName)
            RoutePointType.VIA_TAP -> addViaPoint(point, pointName)
            RoutePointType.VIA_AREA -> {
                setTitleAndRefresh("当前为圈选途经点模式，请长按地图后拖动画范围")
                Toast.makeText(this, "当前为圈选途经点模式，请长按地图", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun matchesSearch(keyword: String, vararg texts: String?): Boolean {
        val locale = Locale.getDefault()
        val normalizedKeyword = keyword.trim().lowercase(locale)
        // Tokens are ANDed together and matched case-insensitively in the default locale. A blank
        // keyword matches everything.
        val tokens = normalizedKeyword.split(Regex("\\s+")).filterNot { it.isBlank() }
        if (tokens.isEmpty()) return true
        val text = texts.mapNotNull { value -> value?.trim()?.takeIf { !it.isBlank() } }
            .joinToString(" ")
            .lowercase(locale)
        if (text.isBlank()) return false
        return tokens.all { token -> text.contains(token) }
    }

}
