package com.zalronex.coordinatemap.Activity

import android.content.Context
import android.content.DialogInterface
import android.graphics.Point
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import cache.CacheLoader
import cache.CacheStore
import map.cluster.Cluster
import map.cluster.ClusterManager
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import app.coordinate.CoordinateDialog
import app.coordinate.MapAppPicker
import app.coordinate.PendingSaveController
import app.coordinate.PointEditNavigator
import geo.CoordConverter
import geo.DmsConverter
import geo.MarkerInfo
import app.map2.AreaDistanceFormatter
import app.map2.GeometrySaver
import app.map2.MarkerDragHandler
import app.export.GestureHandler
import launcher.ResultLauncher
import location.LocationController
import app.mainmap.ui.MainMapDataFilter
import app.mainmap.ui.MainMapFileSourceOption
import mainmap.MainMapUiState
import app.map.util.MapInfo
import app.map.MapOverlayManager
import app.map.MarkerItem
import parcel.PointDataParcel
import app.circle.model.DetailRecord
import app.circle.model.RoomCoordinate
import app.circle.model.RoomPoint
import app.map.MapStyleController
import theme.AppTheme
import app.export2.RouteOverlay
import app.export2.TrackPainter
import app.export2.TrackRepository
import java.text.DecimalFormat
import kotlin.math.roundToInt

open class MainMapsComposeActivity : AppCompatActivity() {

    private var mapStyleController: MapStyleController? = null
    private var measureInputMode = 0
    private var measureMode = 0
    private var mapSourceIndex = 0
    private var selectedItem: MarkerItem? = null

    // 地图展示相关
    private var mapView: MapView? = null
    private var aMap: AMap? = null
    private var locationController: LocationController? = null
    private var closeOnBack: Boolean = false
    private var lastLocation: AMapLocation? = null
    private var routeOverlay: RouteOverlay? = null
    private var mapType = 0
    private var trackRepository: TrackRepository? = null
    private var trackPainter: TrackPainter? = null
    private var clusterManager: ClusterManager? = null
    private var markerLayer: MapOverlayManager? = null
    private var pendingSaveController: PendingSaveController? = null
    private var pointEditNavigator: PointEditNavigator? = null
    private var gestureHandler: GestureHandler? = null
    private var mapAppPicker: MapAppPicker? = null
    private var coordinateDialog: CoordinateDialog? = null
    private var mapInfo: MapInfo? = null
    private var cacheStore: CacheStore? = null
    private var lastTouchPoint: Point? = null
    private var cacheLoader: CacheLoader? = null
    private var geometrySaver: GeometrySaver? = null
    private var areaDistanceFormatter: AreaDistanceFormatter? = null
    private var markerDragHandler: MarkerDragHandler? = null
    private var circleCenter: LatLng? = null
    private var circleRadius: Double = 0.0
    private var coordSystem = 2
    private val coordinateFormat: DecimalFormat
    private val radiusFormat: DecimalFormat
    private val measurePoints: ArrayList<Any>
    private val measureOverlays: ArrayList<Any>
    private val routeCache: HashMap<Any, Any>
    private val lastSegments: ArrayList<Any>
    private val busyState: MutableState<Boolean>
    private val dataFilterState: MutableState<MainMapDataFilter>
    private val displayedItemsState: MutableState<List<*>>
    private val resultLauncher: ResultLauncher

    private data class DrivingRouteArrowSample(val position: LatLng, val bearing: Float)

    private enum class MapProvider(val key: String, val label: String) {
        AMAP("amap", "\u9ad8\u5fb7"),
        TIANDITU("tianditu", "\u5929\u5730\u56fe")
    }

    private data class PlannedRouteSaveTarget(val id: Long, val displayName: String, val online: Boolean)

    private enum class RoutePointPickMode(val key: String, val label: String) {
        START("start", "\u8bbe\u7f6e\u8d77\u70b9"),
        END("end", "\u8bbe\u7f6e\u7ec8\u70b9"),
        VIA_TAP("via_tap", "\u70b9\u51fb\u6dfb\u52a0\u9014\u7ecf\u70b9"),
        VIA_AREA("via_area", "\u957f\u6309\u5708\u9009\u9014\u7ecf\u70b9")
    }

    companion object {

        /**
         * Branch order sets priority: an active drag is cancelled first, then the circle panel,
         * then measuring, then route planning, and only otherwise are details shown. Every path
         * returns true, including a null marker, so the click always counts as handled.
         */
        private fun handleMarkerClick(activity: MainMapsComposeActivity, a: MarkerItem?): Boolean {
            if (a != null) {
                val dragHandler = activity.markerDragHandler
                if (dragHandler != null && dragHandler.isDragging()) {
                    activity.markerDragHandler?.cancelDrag()
                } else if (activity.getUiState().isCirclePanelVisible) {
                    activity.setCircleCenter(a.position)
                } else {
                    val mode = activity.measureMode
                    if (mode > 0) {
                        // 手绘画线模式下点击标记不加点
                        if (mode != 1 || activity.measureInputMode != 2) {
                            activity.addMeasurePoint(a.position)
                        }
                    } else if (activity.getUiState().isRoutePlanningVisible) {
                        activity.centerMap(a.position)
                        // A blank or missing marker name falls back to a fixed label, so the route
                        // point always has display text.
                        val label = a.markerInfo?.name?.takeIf { !it.isBlank() } ?: "\u5730\u56fe\u6807\u8bb0"
                        activity.addRoutePoint(a.position, label)
                    } else {
                        activity.centerMap(a.position)
                        activity.showPointDetails(a)
                    }
                }
            }
            return true
        }

        @Composable
        private fun MainContent(activity: MainMapsComposeActivity) {
            // Remembered once, so the trial check is not repeated on recomposition while this
            // composable stays in the tree.
            val trialExpired = remember { activity.isTrialExpired() }
            val adrText = remember { mutableStateOf(false) }
            val openPlanningPanel = remember { mutableStateOf(false) }
            // 任一面板打开时不显示底部卡片
            val anyPanelVisible = activity.getUiState().isSidePanelVisible || activity.getUiState().isPointMovePanelVisible
                    || activity.getUiState().isAddPointPanelVisible || activity.getUiState().isCirclePanelVisible
                    || activity.getUiState().isSearchPanelVisible || activity.getUiState().isSettingsPanelVisible
                    || activity.getUiState().isFilePanelVisible || activity.getUiState().isLayerPanelVisible
                    || activity.getUiState().isRoutePlanningVisible
            // The card shows only if the trial has expired, no panel is open, the planning panel
            // was not requested and the online action bar is hidden.
            val showForceOfflineCard = trialExpired && !anyPanelVisible && !openPlanningPanel.value
                    && !activity.getUiState().isOnlineActionBarVisible
            // The map gains 56 dp of bottom padding only when the card is shown and adrText is
            // set; otherwise the padding is 0.
            val mapBottomPadding = (if (showForceOfflineCard && adrText.value) 56 else 0).dp
            // System back finishes the activity directly; the closeOnBack choice is made only in
            // onBackClick.
            BackHandler { finishActivity(activity) }
            val hasBackgroundLocationPermission = remember { mutableStateOf(false) }
            LaunchedEffect(Unit) {
                // Runs once on first composition and sets the flag to true without any check.
                hasBackgroundLocationPermission.value = true
            }
            AppTheme {
                mainContentBody(activity, mapBottomPadding, hasBackgroundLocationPermission, showForceOfflineCard,
                        adrText, openPlanningPanel)
            }
        }

        private fun onMeasureModeSelected(activity: MainMapsComposeActivity, mode: Int, editing: Boolean) {
            activity.selectMeasureMode(mode, editing)
        }

        private fun onLayerSettingsClick(activity: MainMapsComposeActivity) {
            activity.openLayerSettings()
        }

        private fun addPositiveId(set: MutableSet<Long>, id: Long?) {
            // Null, zero and negative ids are skipped; the set drops duplicates.
            id?.takeIf { it > 0L }?.let { set.add(it) }
        }

        private fun onClusterClick(activity: MainMapsComposeActivity, cluster: Cluster): Boolean {
            // Returning true marks the cluster click as handled after zooming.
            activity.zoomToCluster(cluster)
            return true
        }

        private fun finishActivity(activity: MainMapsComposeActivity) {
            activity.finish()
        }

        private fun onFileListClick(activity: MainMapsComposeActivity) {
            activity.openFileList()
        }

        private fun onBackClick(activity: MainMapsComposeActivity) {
            if (activity.closeOnBack) {
                activity.finish()
            } else {
                // Without closeOnBack, back leaves the current mode instead of closing the screen.
                activity.exitCurrentMode()
            }
        }

        private fun applyCircleRadius(text: EditText, activity: MainMapsComposeActivity, center: LatLng,
                                      dialog: DialogInterface, which: Int) {
            // Trimmed text that does not parse gives null and falls through to the toast.
            val radius = text.text?.toString()?.trim()?.toDoubleOrNull()
            // Zero and negative radii are rejected; the circle keeps its previous center and
            // radius.
            if (radius != null && !(radius <= 0.0)) {
                activity.circleCenter = center
                // A positive radius below 0.5 m is raised to 0.5, e.g. 0.2 becomes 0.5. Center and
                // radius are set before the overlay and panel are redrawn from them.
                activity.circleRadius = radius.coerceAtLeast(0.5)
                activity.refreshCircleOverlay()
                activity.refreshCirclePanel()
                return
            }
            Toast.makeText(activity, "\u8bf7\u8f93\u5165\u6709\u6548\u534a\u5f84", Toast.LENGTH_SHORT).show()
        }

        private fun fileSourceSortKey(option: MainMapFileSourceOption): Comparable<*> {
            // 在线来源排在前面
            return !option.isOnline
        }
    }

    private fun showCircleRadiusDialog() {
        val center = circleCenter
        // A radius needs a chosen center; without one only a toast is shown.
        if (center == null) {
            Toast.makeText(this, "\u8bf7\u5148\u70b9\u51fb\u5730\u56fe\u9009\u62e9\u5706\u5fc3", Toast.LENGTH_SHORT).show()
            return
        }
        val input = EditText(this)
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        input.hint = "\u8bf7\u8f93\u5165\u534a\u5f84\uff08\u7c73\uff09"
        val radius = circleRadius
        // The field is prefilled only when a positive radius already exists.
        input.setText(if (radius > 0.0) radiusFormat.format(radius) else "")
        // Puts the cursor after any prefilled text.
        input.setSelection(input.text?.length ?: 0)
        // 20 dp in pixels, e.g. density 3.0 gives 60 px of side padding.
        val padding = (20 * resources.displayMetrics.density).roundToInt()
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(padding, 0, padding, 0)
        layout.addView(input, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT))
        AlertDialog.Builder(this).setTitle("\u8bbe\u7f6e\u5706\u534a\u5f84")
                .setMessage("\u5706\u5fc3\u5df2\u9009\u5b9a\uff0c\u8bf7\u8f93\u5165\u534a\u5f84\uff08\u5355\u4f4d\uff1a\u7c73\uff09")
                .setView(layout)
                .setPositiveButton("\u786e\u5b9a") { dialog, which -> applyCircleRadius(input, this, center, dialog, which) }
                .setNegativeButton("\u53d6\u6d88", null)
                .show()
    }

    private fun setDisplayedItems(list: List<*>) {
        displayedItemsState.value = list
    }

    /** 以圆心到屏幕坐标点的距离作为新半径。 */
    private fun updateCircleRadiusFromScreen(x: Float, y: Float) {
        // Does nothing until both the map and a circle center exist.
        val map = aMap ?: return
        val center = circleCenter ?: return
        // The rounded screen point is projected to map coordinates, and its straight-line distance
        // in meters from the center becomes the radius, never below 0.5.
        circleRadius = AMapUtils.calculateLineDistance(center,
                map.projection.fromScreenLocation(Point(x.roundToInt(), y.roundToInt()))).toDouble().coerceAtLeast(0.5)
        refreshCircleOverlay()
        refreshCirclePanel()
    }

    /**
     * Defaults read the current mode and editing flag at call time.
     */
    private fun defaultMeasureSelectionHint(
        mode: Int = measureMode,
        editing: Boolean = getUiState().isVertexEditing
    ): String {
        // Zero or negative mode means no measuring, so there is no hint.
        if (mode <= 0) {
            return ""
        }
        // Vertex editing takes precedence over every input mode.
        if (editing) {
            return "\u70b9\u51fb\u7aef\u70b9\u53ef\u62d6\u52a8\uff0c\u70b9\u51fb\u4e2d\u70b9\u540e\u53ef\u62d6\u52a8\u56fe\u6807\u6216\u70b9\u201c\u63d2\u5165\u70b9\u201d\u65b0\u589e\u9876\u70b9"
        }
        if (mode == 1 && measureInputMode == 1) {
            return "\u70b9\u51fb\u56fe\u4e0a\u6807\u8bb0\u70b9\u4f9d\u6b21\u8fde\u7ebf\uff1b\u4e5f\u53ef\u62d6\u52a8\u7aef\u70b9\uff0c\u9009\u4e2d\u4e2d\u70b9\u540e\u62d6\u56fe\u6807\u63d2\u5165"
        }
        if (mode == 1 && measureInputMode == 2) {
            return "\u5148\u957f\u6309\u5730\u56fe\uff0c\u518d\u62d6\u52a8\u753b\u7ebf\uff1b\u53cc\u6307\u53ef\u79fb\u52a8\u7f29\u653e\uff0c\u677e\u624b\u540e\u53ef\u7ee7\u7eed\u8865\u753b"
        }
        // Mode 1 with any input mode other than 1 or 2.
        if (mode == 1) {
            return "\u70b9\u51fb\u5730\u56fe\u6216\u6807\u8bb0\u6dfb\u52a0\u7aef\u70b9\uff1b\u4e5f\u53ef\u62d6\u52a8\u7aef\u70b9\uff0c\u9009\u4e2d\u4e2d\u70b9\u540e\u62d6\u56fe\u6807\u63d2\u5165"
        }
        if (mode == 2 && measureInputMode == 1) {
            return "\u70b9\u51fb\u56fe\u4e0a\u6807\u8bb0\u70b9\u4f9d\u6b21\u63cf\u8fb9\u6210\u9762\uff1b\u4e5f\u53ef\u62d6\u52a8\u7aef\u70b9\uff0c\u9009\u4e2d\u4e2d\u70b9\u540e\u62d6\u56fe\u6807\u63d2\u5165"
        }
        if (mode == 2 && measureInputMode == 2) {
            return "\u5148\u957f\u6309\u5730\u56fe\uff0c\u518d\u62d6\u52a8\u753b\u9762\u8fb9\u754c\uff1b\u53cc\u6307\u53ef\u79fb\u52a8\u7f29\u653e\uff0c\u677e\u624b\u540e\u53ef\u7ee7\u7eed\u8865\u753b"
        }
        // Reached for any positive mode other than 1 unless mode 2 with input mode 1 or 2 matched
        // above.
        return "\u70b9\u51fb\u5730\u56fe\u6216\u6807\u8bb0\u6dfb\u52a0\u8fb9\u754c\u70b9\uff1b\u4e5f\u53ef\u62d6\u52a8\u7aef\u70b9\uff0c\u9009\u4e2d\u4e2d\u70b9\u540e\u62d6\u56fe\u6807\u63d2\u5165"
    }

    private fun isBusy(): Boolean {
        return busyState.value
    }

    private fun setDataFilter(filter: MainMapDataFilter) {
        dataFilterState.value = filter
    }

    private fun updateCenterInfo(lng: LatLng) {
        // Map positions are GCJ-02 and are converted to the selected coordSystem before display.
        val converted = CoordConverter.fromGcj02(lng.latitude, lng.longitude, coordSystem)
        val format = latLngFormat()
        // Format "1" gives decimal degrees; any other value gives degrees-minutes-seconds. Both
        // fields use the same format.
        val lat = if (format == "1") coordinateFormat.format(converted.latitude) else DmsConverter.toDms(converted.latitude)
        val lon = if (format == "1") coordinateFormat.format(converted.longitude) else DmsConverter.toDms(converted.longitude)
        val state = getUiState()
        val text = "\u4e2d\u5fc3\u70b9\uff1a$lat, $lon"
        setUiState(state.copy(centerText = text, centerLatitude = lat, centerLongitude = lon))
    }

    private fun animateToCoordinate(latitude: Double, longitude: Double) {
        val map = aMap ?: return
        // The input is converted to GCJ-02 from system 0 before the camera moves to zoom 18.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(CoordConverter.toGcj02(latitude, longitude, 0), 18.0f))
    }

    private fun filteredFileEntries(): List<DetailRecord> {
        // The filter is normalized first so that both loading and matching see the same form.
        val filter = currentFilter().normalized()
        val entries = loadFileEntries(filter)
        // A match-all filter returns the loaded list as is, skipping the per-entry check.
        if (filter.matchesAll()) {
            return entries
        }
        return entries.filter { matchesFilter(it, filter) }
    }

    private fun setupCoordinateDialog() {
        val sharedPreferences = getSharedPreferences("spfcoor", Context.MODE_PRIVATE)
        coordinateDialog = CoordinateDialog(this, sharedPreferences, object : CoordinateDialog.Callback {
            override fun getPointDataParcel(fileId: Long, pointId: Long): PointDataParcel? {
                return data.getPointDataParcelById(fileId, pointId)
            }

            override fun showPointData(id: Long) {
                data.showPointDataById(id)
            }

            override fun setCurrentCoordinate(type: Int) {
                data.setCurrentCoordinate(type)
            }

            override fun showPointOnMap(gcjLatLng: LatLng, pointDataParcel: PointDataParcel) {
                var target = gcjLatLng
                // With mapType 0 the point is converted from GCJ-02 to system 2, and both marker
                // and camera use the converted position.
                if (mapType == 0) {
                    target = CoordConverter.fromGcj02(target.latitude, target.longitude, 2)
                }
                val info = MarkerInfo()
                info.name = pointDataParcel.name
                info.latLng = target
                info.pointData = pointDataParcel
                markerLayer?.addItem(MarkerItem(this@MainMapsComposeActivity, target, info))
                // Zoom 16, wider than the zoom 18 of animateToCoordinate.
                aMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 16.0f))
            }

            override fun getCurrentCoordinate(): Int {
                return data.currentCoordinate
            }

            override fun findCoordinateData(id: Long): RoomCoordinate? {
                return data.findRoomCoordinateDataById(id)
            }

            override fun createPointData(fileId: Long, pointData: RoomPoint): RoomPoint? {
                return data.createRoomPointData(fileId, pointData)
            }

            override fun getCoordinateDataList(): List<RoomCoordinate> {
                return data.getRoomCoordinateDataList()
            }

            override fun setCurrentLatFormat(format: Int) {
                data.setCurrentLatFormat(format)
            }

            override fun getDefaultFileId(): Long? {
                return data.getDefaultRoomFileId()
            }

            override fun getCurrentLatFormat(): Int {
                return data.currentLatFormat
            }
        })
    }
}
