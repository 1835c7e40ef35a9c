package com.zalronex.coordinatemap.Activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Polygon
import com.zalronex.coordinatemap.Activity.camera.PicktureActivity
import com.zalronex.coordinatemap.Activity.filemanager.FileManagerComposeActivity
import com.qq.e.ads.banner2.UnifiedBannerView
import coord.CoordinateConverter
import drawing.DrawTool
import drawing.ShapeInfoFormatter
import drawing.ShapePainter
import files.FileManager
import java.util.ArrayList
import java.util.HashMap
import k2.h2_2
import kotlin.math.roundToInt
import maplayer.CameraController
import maplayer.MarkerLayer
import mapstate.ItemFilter
import model.PointData
import model.SettingKeys
import panel.CenterLayer
import panel.PanelController
import room.RoomCircle
import room.RoomGroup
import app.circle.model.RoomPoint
import room.RoomShape
import route.AreaLayer
import route.RouteLayer
import shape.EditableShape
import shape.ShapeEditOverlay
import track.TrackLayer

/**
 * Hosts the map screen and keeps its route-planning, area-selection and shape-editing state. Most
 * map work is skipped while aMap is null.
 */
class MainMapsComposeActivity : AppCompatActivity() {
    companion object {
        private fun onResetRouteView(activity: MainMapsComposeActivity) {
            activity.resetRouteView()
        }

        private fun onResetToStartMode(activity: MainMapsComposeActivity) {
            activity.resetToStartMode()
        }

        private fun onFilterSelected(activity: MainMapsComposeActivity, filter: ItemFilter) {
            activity.applyFilter(filter)
        }

        private fun onEnterPlanningStepTwo(activity: MainMapsComposeActivity) {
            activity.enterPlanningStepTwo()
        }

        /**
         * Loading starts as soon as the view is built, so callbacks can reach the two listeners
         * before the caller adds the view to a layout.
         */
        private fun createBannerView(
            activity: MainMapsComposeActivity, adListener: h2_2, bannerOpenadListener: h2_2, context: Context
        ): UnifiedBannerView {
            val bv = UnifiedBannerView(activity, "YOUR_BANNER_POS_ID", BannerAdListener(
                adListener,
                bannerOpenadListener
            ))
            bv.loadAD()
            return bv
        }
    }

    private data class DrivingRouteArrowSample(val position: LatLng, val bearing: Float)

    private enum class MapProvider(
        private val code: String,
        private val label: String
    ) {
        AMAP("amap", "高德"),
        TIANDITU("tianditu", "天地图");

        fun getCode(): String = code

        fun getLabel(): String = label
    }

    private enum class RoutePointType(private val code: String, private val label: String) {
        START("start", "设置起点"),
        END("end", "设置终点"),
        VIA_TAP("via_tap", "点击添加途经点"),
        VIA_AREA("via_area", "长按圈选途经点");

        fun getCode(): String = code
        fun getLabel(): String = label
    }

    private data class PlannedRouteSaveTarget(val id: Long, val displayName: String, val online: Boolean)

    private var aMap: AMap? = null
    private var cameraController2: CameraController? = null

    // 2 means the map works in GCJ-02 coordinates
    private var coordSystem = 2
    private var currentPage = 0
    private var isCameraMoving = false
    private var startPoint: LatLng? = null
    private var hasCustomEnd = false
    private var startName = ""
    private var endName = ""
    private var pickMode: RoutePointType = RoutePointType.START
    /**
     * Holds route via points and also the screen samples of an area selection; starting a
     * selection clears it.
     */
    private val viaPoints = ArrayList<LatLng>()

    private var markerLayer: MarkerLayer? = null
    private var routeLayer: RouteLayer? = null
    private var panelController: PanelController? = null
    private var centerLayer: CenterLayer? = null
    private var areaLayer: AreaLayer? = null
    private var trackLayer: TrackLayer? = null
    private var arrowPainter: ShapePainter? = null
    private var overlayController: ShapeEditOverlay? = null
    private var activeDrawTool: DrawTool? = null
    private var areaFormat: ShapeInfoFormatter? = null
    private var fileManager: FileManager? = null

    private val routeCache = HashMap<String, Any>()

    private var isAreaSelecting = false
    private var areaPolygon: Polygon? = null
    /**
     * Screen position of the last accepted sample, used for spacing new samples during an area
     * drag.
     */
    private var areaStartScreen: Point? = null
    private val routePointNames = ArrayList<String>()

    private var selectedIndex: Int? = null
    private var selectedCircle: RoomCircle? = null
    private var selectedShape: EditableShape? = null

    private var drawMode = 0

    private fun showDeleteDialog() {
        val circle = selectedCircle ?: return
        val label = circle.name?.takeIf { !it.isBlank() } ?: "该圆"
        AlertDialog.Builder(this)
            .setTitle("删除圆")
            .setMessage("确定删除${label}吗?")
            .setPositiveButton("删除") { _, _ -> deleteSelectedCircle() }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Does nothing for an empty list. A single point cannot form useful bounds, so the camera just
     * moves to it.
     */
    private fun fitCameraToPoints(points: List<LatLng>) {
        if (points.isEmpty()) return
        val map = aMap ?: return
        if (points.size == 1) {
            moveCameraTo(points.first())
            return
        }
        val bounds = LatLngBounds.Builder()
        points.forEach { bounds.include(it) }
        // Any exception from building or animating is swallowed, leaving the camera where it was.
        // The padding is 120 px on each side.
        runCatching {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 120))
        }
    }

    private fun hasBackgroundLocation(): Boolean {
        // Before Android 10 (API 29) background location has no separate permission, so foreground
        // access is enough.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    private fun matchesGroupFilter(g: RoomGroup, filter: ItemFilter): Boolean {
        // hidesAll rejects every group before ids, date or keyword are checked. The date test uses
        // updatedAt, or createdAt when it was never updated.
        if (filter.hidesAll) return false
        if (!matchesFilterIds(filter, g.fileId, g.groupId)) return false
        val ts = g.updatedAt ?: g.createdAt
        if (!matchesDate(filter, ts)) return false
        return matchesSearch(filter.keyword, g.name, g.remark)
    }

    private fun openFileManager() {
        startActivity(Intent(this, FileManagerComposeActivity::class.java))
        // finish() keeps this screen off the back stack, so leaving the file manager does not
        // return here.
        finish()
    }

    private fun resolveSaveTarget(): PlannedRouteSaveTarget? {
        if (hasOnlineSelection()) {
            // A missing or blank online map name falls back to "在线地图"; a matching online file is
            // created when none exists.
            val online = (data.spfOlMapSet.getString(SettingKeys.CURRENT_OL_MAP_NAME, null)?.trim()
                ?: "").let { if (it.isBlank()) "在线地图" else it }
            val roomOl = data.findRoomOlByName(online) ?: data.createRoomOlFile(online)
            val id = roomOl?.id ?: 0L
            // A null or non-positive id means nothing can be saved, so the caller gets null
            // instead of a target.
            if (id <= 0L) return null
            return PlannedRouteSaveTarget(id, online, true)
        }

        // Uses the current file, or the default file when there is no current one.
        val roomFile = data.getCurrentRoomFile() ?: data.getDefaultRoomFile()
        val id = roomFile?.id ?: 0L
        if (id <= 0L) return null
        return PlannedRouteSaveTarget(
            id, roomFile?.name?.takeIf { !it.isBlank() } ?: "默认文件", false
        )
    }

    private fun renderRouteDraft() {
        val draft = selectedShape ?: return
        // Other panels, tools and overlays are cleared first so the draft is not drawn on top of
        // leftover drawing state.
        centerLayer?.hide()
        panelController?.close()
        activeDrawTool?.cancel()
        resetDrawingState()
        overlayController?.clear()
        // Only type 1 (a line) gets a polyline bound for vertex editing.
        if (draft.getType() == 1) {
            markerLayer?.drawPolyline(draft.getPoints())?.let { line ->
                overlayController?.bindPolyline(line)
            }
        }
        arrowPainter?.show(draft)
        val state = getUiState()
        val shapeType = draft.getType()
        val mode = drawMode
        val areaTextTmp = areaFormat?.format(draft) ?: ""
        setUiState(
            state.copy(
                showBasemapPanel = false,
                showToolPanel = false,
                isShapeSelected = true,
                selectedShapeType = shapeType,
                areaText = if (areaTextTmp.isBlank()) getAddedCountText() else areaTextTmp,
                selectThisEnable = true,
                drawMode = mode,
                selectionStage = getSelectionStage(forEditing = true),
                isDrawing = false,
                isAreaSelecting = false,
                isMeasuring = false,
            )
        )
        updateMapGestures()
        enablePoiTouch()
        Toast.makeText(
            this,
            if (draft.getType() == 1) "可拖动顶点或点击地图增删线点" else "可拖动顶点或点击地图增删面点",
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun addPointFromScreen(x: Float, y: Float, force: Boolean) {
        val map = aMap ?: return
        // Sample points are spaced at least 14dp apart on screen. On a density-3.0 display the gap
        // is 42 px, so a touch 30 px from the last sample is dropped.
        val point = Point(x.roundToInt(), y.roundToInt())
        val last = areaStartScreen
        // minimum spacing between sampled points: 14dp
        val minGap = resources.displayMetrics.density * 14.0f
        // force bypasses the spacing check. A distance equal to the gap is accepted.
        if (force || last == null || !(pixelDistance(last, point) < minGap)) {
            areaStartScreen = point
            viaPoints.add(map.projection.fromScreenLocation(point))
            drawAreaOverlay(viaPoints, false)
        }
    }

    private fun getModeHint(): String {
        return when (pickMode) {
            RoutePointType.START -> "点击地图或地图图标设置起点（最多15个点）"
            RoutePointType.END -> {
                if (startPoint == null) {
                    "请先设置起点，再设置终点"
                } else {
                    "点击地图或地图图标设置终点；若点回起点则终点恢复为同起点（最多15个点）"
                }
            }
            RoutePointType.VIA_TAP -> {
                if (startPoint == null) {
                    "请先设置起点，再添加途经点"
                } else {
                    "点击地图空白处、POI 或地图图标，逐个添加途经点（最多15个点）"
                }
            }
            RoutePointType.VIA_AREA -> {
                if (startPoint == null) {
                    "请先设置起点，再长按圈选途经点"
                } else {
                    "长按地图后拖动画范围，松手后自动把范围内点位加入途经点（最多15个点）"
                }
            }
        }
    }

    private fun resetCameraAndMode() {
        val map = aMap ?: return
        // The current target is converted from the source code 0 into GCJ-02 before the flag is
        // set to 2; reversing the order would skip the conversion.
        if (coordSystem != 2) {
            map.cameraPosition?.target?.let { target ->
                val converted = CoordinateConverter.ConverToGCJ2(target.latitude, target.longitude, 0)
                moveCameraTo(converted)
            }
        }
        coordSystem = 2
        currentPage = 1
        cameraController2?.setPage(1)
        val state = getUiState()
        val page = currentPage
        setUiState(
            state.copy(
                searchKeyword = "",
                currentPage = page,
                currentPageTitle = getPageTitle(page),
                isSearching = false,
                showSearchResults = false,
            )
        )
    }

    private fun canUseLocation(): Boolean {
        return hasLocationPermission()
    }

    private fun matchesFileFilter(h: RoomShape, filter: ItemFilter): Boolean {
        if (filter.hidesAll) return false
        if (!matchesFilterIds(filter, h.fileId, h.groupId)) return false
        val ts = h.updatedAt ?: h.createdAt
        if (!matchesDate(filter, ts)) return false
        return matchesSearch(filter.keyword, h.name, h.remark)
    }

    private fun openPictureActivity() {
        startActivity(Intent(this, PicktureActivity::class.java))
    }

    // Fills in whichever of the WGS-84 / GCJ-02 / BD-09 coordinate pairs is missing from the others.
    private fun convertCoordinates(point: PointData, record: RoomPoint?): CoordinateTexts {
        // A stored record takes priority over the point, and a missing value becomes an empty
        // string.
        var wgsLat = record?.wgsLat ?: point.wgsLat ?: ""
        var wgsLng = record?.wgsLng ?: point.wgsLng ?: ""
        var gcjLat = record?.gcjLat ?: point.gcjLat ?: ""
        var gcjLng = record?.gcjLng ?: point.gcjLng ?: ""
        var bdLat = record?.bdLat ?: point.bdLat ?: ""
        var bdLng = record?.bdLng ?: point.bdLng ?: ""
        // The last converter argument gives the source system: 0 for WGS-84, 1 for BD-09, 2 for
        // GCJ-02. WGS-84 is filled first because the GCJ-02 step below can rely on it.
        if (wgsLat.isBlank() || wgsLng.isBlank()) {
            val gcj = parseLatLng(gcjLat, gcjLng)
            if (gcj != null) {
                val wgs = CoordinateConverter.ConverToWGS84(gcj.latitude, gcj.longitude, 2)
                wgsLat = formatCoordinate(wgs.latitude)
                wgsLng = formatCoordinate(wgs.longitude)
            } else {
                val bd = parseLatLng(bdLat, bdLng)
                if (bd != null) {
                    val wgs = CoordinateConverter.ConverToWGS84(bd.latitude, bd.longitude, 1)
                    wgsLat = formatCoordinate(wgs.latitude)
                    wgsLng = formatCoordinate(wgs.longitude)
                }
            }
        }
        // WGS-84 may have just been derived above, so BD-09 is used only when neither pair parses.
        if (gcjLat.isBlank() || gcjLng.isBlank()) {
            val wgs = parseLatLng(wgsLat, wgsLng)
            if (wgs != null) {
                val gcj = CoordinateConverter.ConverToGCJ2(wgs.latitude, wgs.longitude, 0)
                gcjLat = formatCoordinate(gcj.latitude)
                gcjLng = formatCoordinate(gcj.longitude)
            } else {
                val bd = parseLatLng(bdLat, bdLng)
                if (bd != null) {
                    val gcj = CoordinateConverter.ConverToGCJ2(bd.latitude, bd.longitude, 1)
                    gcjLat = formatCoordinate(gcj.latitude)
                    gcjLng = formatCoordinate(gcj.longitude)
                }
            }
        }
        // Runs last so it can use a GCJ-02 pair that was derived above. If no pair parses, all six
        // values stay blank.
        if (bdLat.isBlank() || bdLng.isBlank()) {
            val gcj = parseLatLng(gcjLat, gcjLng)
            if (gcj != null) {
                val bd = CoordinateConverter.ConverToBaidu(gcj.latitude, gcj.longitude, 2)
                bdLat = formatCoordinate(bd.latitude)
                bdLng = formatCoordinate(bd.longitude)
            } else {
                val wgs = parseLatLng(wgsLat, wgsLng)
                if (wgs != null) {
                    val bd = CoordinateConverter.ConverToBaidu(wgs.latitude, wgs.longitude, 0)
                    bdLat = formatCoordinate(bd.latitude)
                    bdLng = formatCoordinate(bd.longitude)
                }
            }
        }
        return CoordinateTexts(wgsLat, wgsLng, gcjLat, gcjLng, bdLat, bdLng)
    }

    private fun startAreaSelection(start: LatLng) {
        val map = aMap ?: return
        // Only the VIA_AREA mode starts a selection. Any earlier via samples are replaced by the
        // press point.
        if (!isViaAreaMode()) return

        isAreaSelecting = true
        viaPoints.clear()
        viaPoints.add(start)
        // The press position becomes the first sample, so the first drag sample still respects the
        // spacing rule.
        areaStartScreen = map.projection.toScreenLocation(start)
        drawAreaOverlay(viaPoints, false)
        updateMapGestures()
        setTitleAndRefresh("正在圈选途经点，松手后自动加入范围内地图点位")
    }

    private fun refreshMarkers() {
        renderMarkers(collectMarkers(), true)
    }

    private fun getRouteSummaryLines(): List<String> {
        // With no start point there is no route to summarise, so an empty list is returned.
        if (startPoint == null) {
            return emptyList()
        }
        return buildList {
            add("起点：${if (startName.isBlank()) "地图选点" else startName}")
            // Without a custom end the route returns to the start. Blank names show as "地图选点", and
            // via points are numbered from 1.
            val end = if (hasCustomEnd) {
                if (endName.isBlank()) "地图选点" else endName
            } else {
                "同起点"
            }
            add("终点：$end")
            routePointNames.forEachIndexed { index, name ->
                add("途经${index + 1}：${if (name.isBlank()) "地图选点" else name}")
            }
        }
    }
}
