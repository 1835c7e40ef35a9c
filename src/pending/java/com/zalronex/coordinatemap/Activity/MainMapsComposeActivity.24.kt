package com.zalronex.coordinatemap.Activity

import android.content.Intent
import android.graphics.Point
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.MutableState
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.zalronex.coordinatemap.DataModel.Common.BaseApi
import com.zalronex.coordinatemap.DataModel.Common.HttpControl
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import coordinate.CoordinateConverter
import drawing.DrawTool
import drawing.RouteTextProvider
import app.drawing.DrawPath
import app.export.GestureHandler
import listener.VipUpgradeClickListener
import location2.LocationHelper
import app.map.util.MapInfo
import app.map.util.MapIntentKeys
import app.mainmap.ui.MainMapDataFilter
import app.map.MarkerItem
import marker.MarkerLayer
import app.coordinate.GeometrySyncer
import app.coordinate.MapAppPicker
import app.coordinate.MapCenterResolver
import app.coordinate.PendingSaveController
import app.coordinate.PointEditNavigator
import room.RoomCircle
import app.circle.model.RoomPoint
import room.RoomPolyline
import app.circle.model.LogRecord
import routeplan.RoutePlanRepository
import tool.ToolController
import app.export2.RouteOverlay
import track.TrackMenu
import app.export2.TrackPainter
import app.export2.TrackRepository
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet

open class MainMapsComposeActivity : AppCompatActivity() {

    private var pendingTrackText: String? = null
    private var pendingLatitude: Double? = null
    private var pendingLongitude: Double? = null
    private var circlesVisible = false
    private var selectedCircle: RoomCircle? = null
    private var mapView: MapView? = null
    private var aMap: AMap? = null
    private var isDrawing = false

    // Location
    private var locationController: LocationHelper? = null
    private var followMode = false
    private var lastLocation: AMapLocation? = null

    private var selectedIndex: Int? = null
    private var bottomBarController: TrackPainter? = null
    private var routeLayer: RouteOverlay? = null
    private var circleCenter: LatLng? = null
    private var areaLayer: TrackRepository? = null
    private var toolController: ToolController? = null
    private var pointEditNavigator: PointEditNavigator? = null
    private var geoStateHolder: MapAppPicker? = null
    private var trackLayer: GestureHandler? = null
    private var panelController: PendingSaveController? = null
    private var dialogController: GeometrySyncer? = null
    private var circleLayer: MapCenterResolver? = null
    private var markerLayer: MarkerLayer? = null
    private var geoState: RoutePlanRepository? = null
    private var screenPoint2: Point? = null
    private var areaLayer2: RouteTextProvider? = null
    private var activeDrawTool: DrawTool? = null
    private var startPoint: LatLng? = null
    private var circleRadius = 0.0
    private var currentTask = DrawPath()
    /**
     * Only 0 changes behaviour in onLocationModeChanged; the default 2 keeps raw fix coordinates.
     */
    private var trackPolylineStyle: Int = 2
    /**
     * Insertion-ordered with no duplicates, so queued tracks are restored once each, in the order
     * they were added.
     */
    private val pendingTrackIds: LinkedHashSet<Long>
    private var targetName: String? = null
    private val coordinateFormat: DecimalFormat
    private var mapProvider: MapProvider
    private val viaPoints: ArrayList<LatLng>
    private val overlayCache: HashMap<Any, Any>
    private val routeVisibleState: MutableState<Boolean>
    private val activityLauncher: ActivityResultLauncher<Intent>

    /**
     * With the default filter the repository list is returned as is; otherwise a new list keeps
     * only the matching polylines, in their original order.
     */
    private fun getVisiblePoints(): List<RoomPolyline> {
        val filter: MainMapDataFilter = getRoutePlanRepository().normalized()
        val all: List<RoomPolyline> = getRoomPolylinesFor(filter)
        return if (filter.isDefault()) {
            all
        } else {
            ArrayList<RoomPolyline>().apply {
                for (item: RoomPolyline in all) {
                    if (matchesFileFilter(item, filter)) add(item)
                }
            }
        }
    }

    /**
     * Without a map this returns at once and every controller stays null, so each later use goes
     * through a null-safe call.
     */
    private fun initControllers() {
        val map: AMap = aMap ?: return

        // Created before panelController because its insertPoint callback opens the point editor
        // through this navigator.
        pointEditNavigator = PointEditNavigator(this, data.spfOlMapSet)
        geoStateHolder = MapAppPicker(this)
        trackLayer = GestureHandler(this)
        geoState = createGeoState()

        dialogController = GeometrySyncer(object : GeometrySyncer.SyncView {
            override fun getApi(): BaseApi =
                HttpControl.getInstance(applicationContext).retrofit.create(BaseApi::class.java)

            override fun saveRecord(pointData: RoomPoint) {
                data.updateRoomPointData(pointData)
            }

            // Remote sync is on only when the stored mode equals the online value; a missing key
            // falls back to the default mode.
            override fun isRemoteEnabled(): Boolean =
                data.spfOlMapSet.getInt(MapIntentKeys.SYNC_MODE_KEY, MapIntentKeys.SYNC_MODE_DEFAULT) == MapIntentKeys.SYNC_MODE_ONLINE

            override fun applyLocalEdit(moveItem: MarkerItem, targetLatLng: LatLng) {
                // The marker is moved first and then re-added, so the overlay shows it at the new
                // position.
                moveItem.setPosition(targetLatLng)
                getOverlayManager()?.addMarkerItem(moveItem)
            }

            override fun showError(throwable: Throwable) {
                Toast.makeText(
                    this@MainMapsComposeActivity,
                    throwable.message ?: "点位更新失败",
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun showMessage(message: String) {
                Toast.makeText(this@MainMapsComposeActivity, message, Toast.LENGTH_LONG).show()
            }

            override fun onFinish() {
                dismissPanel()
            }
        })

        // dialogController is read when updatePoint runs, not when this object is built, so a null
        // syncer skips the sync silently.
        panelController = PendingSaveController(object : PendingSaveController.PointStore {
            override fun storePending(moveItem: MarkerItem) {
                getOverlayManager()?.addMarkerItem(moveItem)
            }

            override fun insertPoint(pointDataParcel: MapInfo) {
                pointEditNavigator?.openDefault(pointDataParcel)
            }

            override fun findById(id: Long): RoomPoint? = data.findRoomPointDataById(id)

            override fun updatePoint(
                pointData: RoomPoint,
                moveItem: MarkerItem,
                targetLatLng: LatLng,
                srcLon: Double,
                srcLat: Double
            ) {
                dialogController?.sync(pointData, moveItem, targetLatLng, srcLon, srcLat)
            }
        })

        circleLayer = MapCenterResolver(
            this,
            map,
            object : MapCenterResolver.MapCenterView {
                override fun getMapType(): Int = getRouteMode()

                override fun showLocation(gcjLatLng: LatLng) {
                    // Pending text is cleared before the target address is set, so the sheet never
                    // shows both.
                    updatePendingText("")
                    setSheetState(
                        getComposeState().copy(
                            addressText = "目标位置：${coordinateFormat.format(gcjLatLng.latitude)}, ${coordinateFormat.format(gcjLatLng.longitude)}"
                        )
                    )
                    handleMapTap(gcjLatLng)
                }

                override fun showCoordinate(text: String) {
                    setSheetState(
                        getComposeState().copy(
                            coordinateText = text
                        )
                    )
                }

                override fun hideAddressProgress() {
                    dismissPanel()
                }

                override fun showAddress(text: String) {
                    setSheetState(
                        getComposeState().copy(
                            addressText = text
                        )
                    )
                }

                override fun showProgress() {
                    setSheetState(
                        getComposeState().copy(
                            showTongue = false,
                            progressDialogVisible = true,
                            addressText = "拖动地图到新位置后点击确定",
                            addressProgressVisible = false,
                            showCoordinate = false
                        )
                    )
                }

                override fun clearView() {
                    setSheetState(
                        getComposeState().copy(
                            progressDialogVisible = false
                        )
                    )
                }

                // This is null until the first location fix arrives, and the fix's coordinates are
                // used without conversion.
                override fun getCenter(): LatLng? {
                    val location = lastLocation ?: return null
                    return LatLng(location.latitude, location.longitude)
                }
            }
        )
    }

    /**
     * Only acts while Tianditu is the provider. Force clears the route even when the stored
     * pending flag is false.
     */
    private fun removePendingRoute(force: Boolean) {
        if (!isTiandituSelected()) return
        val wasDrawing: Boolean = data.spfOlMapSet.getBoolean(MapIntentKeys.ROUTE_PLAN_PENDING_KEY, false)
        if (!force && !wasDrawing) return

        // The flag is cleared before the planner state, so the route is not treated as pending on
        // the next check.
        data.spfOlMapSet.edit().putBoolean(MapIntentKeys.ROUTE_PLAN_PENDING_KEY, false).apply()
        geoState?.clearPending()
    }

    private fun setVisibilityState(visible: Boolean) {
        routeVisibleState.value = visible
    }

    /**
     * Address text wins. For example, address "" and coordinates "39.9, 116.4" give infoText
     * "39.9, 116.4" and currentText = title. A non-blank address gives infoText the default title
     * and currentText the address.
     */
    private fun updateRouteCard(title: String) {
        val first: String = areaLayer2?.getAddressText(currentTask) ?: ""
        val second: String = areaLayer2?.getCoordinateText(currentTask) ?: ""
        setUiState(
            getUiState().copy(
                infoText = if (!first.isBlank()) getDefaultRouteTitle() else if (second.isBlank()) getDefaultRouteTitle() else second,
                currentText = if (first.isBlank()) title else first,
                showMode = activeDrawTool?.isActive() == true,
                bottomHintVisible = activeDrawTool?.isVisible() == true
            )
        )
    }

    private fun getRouteModeText(): String {
        return if (isDrawing) {
            "最短路径规划：下方卡片分两部分：先设置起点和终点，再通过点击或长按圈选添加途经点"
        } else {
            "${mapProvider.label}驾车规划：先点击第一个点作为起点，再继续点击添加途经点/终点"
        }
    }

    /**
     * Overlay and markers are always cleared; the start point and radius are reset only when
     * clearAll is true.
     */
    private fun resetRoute(clearAll: Boolean) {
        clearRouteOverlay()
        clearRouteMarkers()
        if (clearAll) {
            startPoint = null
            circleRadius = 0.0
        }
    }

    /**
     * Nothing happens when no circle is selected. A circle without an id only gets a toast and
     * stays selected.
     */
    private fun deleteSelectedCircle() {
        val selected: RoomCircle = selectedCircle ?: return
        val id: Long? = selected.id
        if (id != null) {
            data.deleteRoomSqlCircleById(id)
            resetSelectedNode()
            // Redraws with the current circle visibility, so hidden circles stay hidden after the
            // delete.
            resetDirty(circlesVisible)
            Toast.makeText(this, "已删除圆", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "未找到圆数据", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Same rule as the polylines: the default filter returns the full list, otherwise only
     * matching texts in order.
     */
    private fun getVisibleCircles(): List<LogRecord> {
        val filter: MainMapDataFilter = getRoutePlanRepository().normalized()
        val all: List<LogRecord> = getRoomTexts(filter)
        return if (filter.isDefault()) {
            all
        } else {
            ArrayList<LogRecord>().apply {
                for (item: LogRecord in all) {
                    if (matchesFilter(item, filter)) add(item)
                }
            }
        }
    }

    private fun initBottomBar() {
        val map: AMap = aMap ?: return
        // The fields are set before the null checks below, so an early return can leave them
        // assigned while bottomBarController stays null.
        routeLayer = RouteOverlay(map) { getViewMode() }
        areaLayer = TrackRepository(this)

        val editModePanel: RelativeLayout = RelativeLayout(this).apply {
            visibility = View.GONE
        }
        val finishButton = FloatingActionButton(this)
        val undoButton = FloatingActionButton(this).apply {
            h()
        }

        val manager: TrackRepository = areaLayer ?: return
        val routeLayer2: RouteOverlay? = routeLayer
        if (routeLayer2 == null) return

        val menu: TrackMenu = TrackMenu(this, 80, manager, object : TrackMenu.ResultLauncher {
            override fun startActivityForResult(intent: Intent, requestCode: Int) {
                handleMeasureResult(intent, requestCode)
            }
        })

        bottomBarController = TrackPainter(
            this,
            editModePanel,
            finishButton,
            undoButton,
            routeLayer2,
            manager,
            menu,
            object : TrackPainter.Callback {
                override fun onModeChanged(mode: Int) {
                    // Editing stays on for any non-zero mode, and also for mode 0 while the sheet
                    // state still reports editing.
                    applyDrawMode(mode, mode != 0 || getComposeState().isEditing())
                }

                override fun showHint(anchor: View, message: String) {
                    Toast.makeText(this@MainMapsComposeActivity, message, Toast.LENGTH_SHORT).show()
                }

                override fun startActivityForResult(intent: Intent, requestCode: Int) {
                    handleMeasureResult(intent, requestCode)
                }
            }
        )

        // Iterates over a copy so the set can change while tracks are restored. Every id gets the
        // same pending text and coordinates.
        if (pendingTrackIds.isNotEmpty()) {
            pendingTrackIds.toList().forEach { id ->
                restorePendingTrack(id, pendingTrackText, pendingLatitude, pendingLongitude)
            }
        }
    }

    private fun releaseLocation() {
        locationController?.destroy()
    }

    private fun onLocationModeChanged(enabled: Boolean) {
        // The mode did not change. If it is on, the camera only re-centres on the last fix, and
        // nothing happens before a first fix.
        if (enabled == getUiState().isFollowLocation()) {
            if (enabled) {
                val location = lastLocation
                if (location != null) {
                    // Only style 0 converts the fix through CoordinateConverter; every other style
                    // uses the raw latitude and longitude.
                    val target: LatLng = if (trackPolylineStyle == 0) {
                        CoordinateConverter.convert(
                            location.latitude,
                            location.longitude,
                            2
                        )
                    } else {
                        LatLng(location.latitude, location.longitude)
                    }
                    moveCameraTo(target)
                }
            }
        } else {
            // The mode did change: turning it off stops location updates, and turning it on starts
            // a new locate request.
            if (!enabled) {
                stopLocation()
            } else {
                locationController?.locate(data.vivo, data.inittime)
            }
        }
    }

    companion object {

        private fun onShowSelectedPointDetail(activity: MainMapsComposeActivity) {
            activity.showSelectedPointDetail()
        }

        private fun onRefreshRouteInfo(activity: MainMapsComposeActivity) {
            activity.refreshRouteInfo()
        }

        private fun onOpenDocs(activity: MainMapsComposeActivity) {
            activity.openDocs()
        }

        // Users without VIP are offered an upgrade; VIP users switch to the AMap planner.
        private fun showVipOrSelectAmap(activity: MainMapsComposeActivity) {
            // A VIP value of zero or less counts as no membership.
            if (SpUtils.getVip() <= 0) {
                AlertDialog.Builder(activity).setTitle("VIP功能")
                    .setMessage("此功能需要会员权限，是否前往升级？")
                    .setPositiveButton("升级", VipUpgradeClickListener(activity))
                    .setNegativeButton("取消", null)
                    .show()
            } else {
                activity.switchRouteProvider(MapProvider.AMAP)
            }
        }

        private fun onPlanRoute(activity: MainMapsComposeActivity) {
            activity.planRoute()
        }

        private fun onStartPick(activity: MainMapsComposeActivity) {
            activity.startPick()
        }
    }

    private enum class RoutePointType(val code: String, val label: String) {
        START("start", "设置起点"),
        END("end", "设置终点"),
        VIA_TAP("via_tap", "点击添加途经点"),
        VIA_AREA("via_area", "长按圈选途经点")
    }

    /**
     * The label appears in the driving-route hint built by getRouteModeText.
     */
    private enum class MapProvider(val code: String, val label: String) {
        AMAP("amap", "高德"),
        TIANDITU("tianditu", "天地图")
    }

    private data class PlannedRouteSaveTarget(
        val id: Long,
        val displayName: String,
        val online: Boolean
    )

    private data class DrivingRouteArrowSample(
        val position: LatLng,
        val bearing: Float
    )
}
