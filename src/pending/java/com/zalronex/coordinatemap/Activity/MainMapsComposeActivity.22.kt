package com.zalronex.coordinatemap.Activity

import android.content.Context
import android.graphics.Point
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.circle.model.DetailRecord
import app.circle.model.ExtendedRecord
import app.coordinate.PendingSaveController
import app.export.GestureHandler
import app.export2.TrackPainter
import app.export2.TrackRepository
import app.map.MapOverlayManager
import app.map.MapStyleController
import app.map.util.AssetUtils
import app.map2.AreaDistanceFormatter
import app.mainmap.ui.DataFilterState
import cg.StringUtils
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.LatLngBounds
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.R
import map.cluster.ClusterManager
import java.util.ArrayDeque
import java.util.HashMap

/**
 * 主页地图
 */
class MainMapsComposeActivity : AppCompatActivity(){

    //地图
    private var mapView: MapView? = null
    private var aMap: AMap? = null

    private var lastLocation: AMapLocation? = null
    private var trackPainter: TrackPainter? = null
    private var currentPage: Int = 0
    private var areaLayer: TrackRepository? = null
    private var locationClient: ClusterManager? = null
    private lateinit var markerIcon: BitmapDescriptor
    private var markerLayer: MapOverlayManager? = null
    private var trackLayer: GestureHandler? = null
    private var panelController: PendingSaveController? = null
    private var cameraController2: MapStyleController? = null
    private var followMode: Boolean = false
    private var drawMode: Int = 0
    private var screenPoint2: Point? = null
    private var circleOverlay: AreaDistanceFormatter? = null
    private var boundsBuilder = LatLngBounds.Builder()
    private var pointCount: Int = 0
    private var coordSystem: Int = 2
    private val undoStack = ArrayDeque<UndoSnapshot>()
    private val routeCache = HashMap<Long, Any>()
    private val loadingState: MutableState<Boolean> = mutableStateOf(false)
    private val modeState: MutableState<Int> = mutableStateOf(0)

    companion object

    private enum class MapProvider(val key: String, val label: String) {
        AMAP("amap", "高德"),
        TIANDITU("tianditu", "天地图")
    }

    private fun recordIfReady() {
        val uiState = getUiState()
        // Snapshots are recorded only while the route planning panel is shown and not loading, so
        // states from mid-load are never pushed.
        if (!uiState.isRoutePlanningVisible || uiState.isRoutePlanningLoading) return
        pushUndoState(createUndoSnapshot())
    }

    private fun setSelectedMode(mode: Int) {
        modeState.value = mode
    }

    private fun updateUserInfo() {
        // A blank stored name counts as no name, so the login/register label is shown.
        val cleanedName = SpUtils.getUserName()?.takeUnless { StringUtils.isBlank(it) }
        val loginName = cleanedName ?: getString(R.string.logOrRegister)
        val vipTitle = if (SpUtils.getVip() > 0) "会员用户" else "普通用户"
        // An active VIP wins over the expired flag; neither set gives an empty string.
        val expiryText = when {
            SpUtils.getVip() > 0 -> SpUtils.getVipCreateTime()
            SpUtils.getISOVER() -> "会员已过期"
            else -> ""
        }
        setUiState(
            getUiState().copy(
                titleText = getTitleText(),
                loginName = loginName,
                vipTitle = vipTitle,
                vipExpiryText = expiryText ?: "",
                isTilesSourceActive = isTiandituSelected()
            )
        )
    }

    private fun getRoomCircles(filter: DataFilterState): List<DetailRecord> = run {
        // Selected hidden local files switch the source to all circles instead of only the shown
        // ones.
        if (filter.hasSelectedHiddenLocalFileIds()) data.getAllRoomCircles() else data.getShowRoomCircles()
    }


    private fun getMeasurementHint(
        points: Int = pointCount,
        isFreehand: Boolean = getUiState().isMeasurementEditing
    ): String {
        // Zero points gives the start prompt. Otherwise 1 point gives line hints and 2 or more
        // give area-boundary hints.
        if (points <= 0) return "点击地图添加测量点"
        return if (isFreehand) {
            when (points) {
                1 -> "可继续编辑线段形状"
                else -> "可继续编辑面边界"
            }
        } else {
            // drawMode 1 and 2 pick their own prompts for 1 and 2 points. Any other mode, and any
            // count above 2, falls to the plain tap prompts.
            when {
                points == 1 && drawMode == 1 -> "点击图上标记点添加线段端点"
                points == 1 && drawMode == 2 -> "长按地图开始手绘线段"
                points == 1 -> "点击地图添加线段端点"
                points == 2 && drawMode == 1 -> "点击图上标记点添加面边界点"
                points == 2 && drawMode == 2 -> "长按地图开始手绘面边界"
                else -> "点击地图添加面边界点"
            }
        }
    }

    private fun getCurrentRoomCircles(): List<ExtendedRecord> = filterRouteNodes(getDataFilterState().resolved())

    private fun loadMapStyle() {
        // Without a map nothing is loaded and cameraController2 stays null.
        val map = aMap ?: return
        val controller = MapStyleController(
            map,
            getSharedPreferences("spfmaps", Context.MODE_PRIVATE),
            AssetUtils.readAssetBytes(this, "style.data"),
            AssetUtils.readAssetBytes(this, "style_extra.data")
        )
        cameraController2 = controller
        val restoredStyle = controller.getSettings()
        // With no saved settings, coordSystem (2) and currentPage (0) keep their defaults and the
        // UI state is left unchanged.
        if (restoredStyle != null) {
            coordSystem = restoredStyle.coordName
            currentPage = restoredStyle.mapStyle
            setUiState(
                getUiState().copy(
                    titleText = getTitleText(),
                    mapStyle = currentPage,
                    mapStyleText = getMapStyleName(currentPage),
                    isTilesSourceActive = isTiandituSelected()
                )
            )
        }
    }

    private fun pushUndoState(state: UndoSnapshot) {
        undoStack.addLast(state)
        // Caps undo history at 20 entries by dropping the oldest from the front, so canUndo is
        // always true right after a push.
        while (undoStack.size > 20) undoStack.removeFirst()
        setUiState(
            getUiState().copy(
                canUndo = undoStack.isNotEmpty()
            )
        )
    }


    private fun setLoadingState(value: Boolean) {
        loadingState.value = value
    }

    private fun applyFlagState(value: Boolean) {
        setUiState(
            getUiState().copy(isBottomSheetExpanded = value)
        )
    }


    private fun getFilteredRoomCircles(): List<ExtendedRecord> {
        val currentFilter = getDataFilterState().resolved()
        val baseRecords = getRecords(currentFilter)
        // A default filter returns the records unfiltered, skipping the per-record group check.
        if (currentFilter.isDefault()) return baseRecords
        return baseRecords.filter { record ->
            matchesGroupFilter(record, currentFilter)
        }
    }
}
