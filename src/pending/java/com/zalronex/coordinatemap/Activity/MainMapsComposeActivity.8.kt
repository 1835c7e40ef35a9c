package com.zalronex.coordinatemap.Activity

import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import cache.CacheStore
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.DataModel.model.Bean.UserInfo
import com.zalronex.coordinatemap.gpsTest.GpsTestActivity
import config.ApiKeys
import drawing.AreaLayer
import drawing.CircleLayer
import drawing.DrawingController
import app.export.GestureHandler
import app.coordinate.PendingSaveController
import export.ExportController
import app.export.PointExporter2
import geo.CoordConverter
import location.LocationController
import app.map2.MarkerEditor
import app.map.MarkerItem
import marker.MarkerLayer
import measure.MeasureOverlay
import measure.MeasureShape
import app.map.util.MapInfo
import overlay.LineOverlay
import overlay.PointOverlay
import overlay.PolygonOverlay
import permission.PermissionCallback
import permission.PermissionRequest
import permissionlist.Schedulers2
import permissionui.PermissionFilter
import permissionui.RationaleMessage
import result.ResultLauncher
import route.DrivingDistanceApi
import route.RoutePlanner
import settings.RouteSettings

class MainMapsComposeActivity : AppCompatActivity() {
    private var overlayController: MeasureOverlay? = null
    private var drawMode = 0
    private var pointCount = 0
    private var editVersion = 0
    private var clearCount = 0
    private var selectedItem: MarkerItem? = null
    private var mapView: MapView? = null
    private var aMap: AMap? = null
    private var routePlanner: RoutePlanner? = null
    private var mapLoaded = false
    private var pointOverlay: PointOverlay? = null
    private var lineOverlay: LineOverlay? = null
    private var startPoint: LatLng? = null
    private var polygonOverlay: PolygonOverlay? = null
    private var pendingTrackStart = false
    private var locationController: LocationController? = null
    private var pendingLocate = false
    private var endPoint2: LatLng? = null
    private var markerLayer: MarkerLayer? = null
    private var hasPendingRoute = false
    private var drawingController: DrawingController? = null
    private var routeEndSet = false
    private var gestureHandler: GestureHandler? = null
    private var exportController: ExportController? = null
    private var pendingSaveController: PendingSaveController? = null
    private var circleLayer: CircleLayer? = null
    private var areaLayer: AreaLayer? = null
    private var markerEditor: MarkerEditor? = null
    private var screenPoint: Point? = null
    private var cacheStore: CacheStore? = null
    private var routeSettings: RouteSettings? = null
    private var lastScale = 0.0
    private var currentTask = MeasureShape()
    private var coordinateType = 2
    private var currentName: String? = null
    private var pendingNote: String? = null
    private var pendingRoutePointType: RoutePointType? = null
    private var routeTitle: String? = null
    private val viaPoints: ArrayList<LatLng>
    private val viaPointNames: ArrayList<String>
    private val segmentCache: HashMap<String, List<LatLng>>
    private var statusText: String? = null
    private val fileLauncher: ResultLauncher<Intent>
    private val galleryLauncher: ResultLauncher<Intent>
    private val cameraController: ResultLauncher<Intent>
    private val exportLauncher: ResultLauncher<Intent>
    private val activityLauncher: ResultLauncher<Intent>

    companion object {
        private fun zoomToPoints(points: List<LatLng>, activity: MainMapsComposeActivity) {
            // A single point gives a zero-size bounds, so it zooms to a fixed level 16 instead.
            if (points.size == 1) {
                activity.aMap?.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(points.first(), 16f)
                )
            } else {
                val boundsBuilder = LatLngBounds.Builder()
                points.forEach { boundsBuilder.include(it) }
                try {
                    activity.aMap?.animateCamera(
                        CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100)
                    )
                } catch (_: Exception) {
                    activity.aMap?.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(points.last(), 14f)
                    )
                }
            }
        }

        private fun onOpenCompass(activity: MainMapsComposeActivity) {
            activity.openCompass()
        }

        private fun onRefreshOverlay(activity: MainMapsComposeActivity) {
            activity.refreshOverlay()
        }

        private fun onMapTapped(activity: MainMapsComposeActivity, point: LatLng) {
            activity.handleMapClick(point)
        }

        private fun onLocationPermissionResult(activity: MainMapsComposeActivity, result: Map<String, Boolean>) {
            // Either fine or coarse location is enough. On denial both pending flags are cleared,
            // so a later grant does not replay a stale request.
            if (result["android.permission.ACCESS_FINE_LOCATION"] != true &&
                result["android.permission.ACCESS_COARSE_LOCATION"] != true
            ) {
                activity.pendingTrackStart = false
                activity.pendingLocate = false
                Toast.makeText(activity, "需要定位权限才能定位到当前位置", Toast.LENGTH_SHORT).show()
                return
            }
            // Only one pending action runs per result, and track start takes precedence over
            // locating. applyFlagState runs only when neither was pending.
            if (activity.pendingTrackStart) {
                activity.pendingTrackStart = false
                activity.refreshTrackUi()
                return
            }
            if (activity.pendingLocate) {
                activity.pendingLocate = false
                activity.resetToCurrentLocation()
                return
            }
            activity.applyFlagState(true)
        }

        private fun onResetCircleDraft(activity: MainMapsComposeActivity) {
            activity.resetCircleDraft()
        }

        private fun onOpenFileManager(activity: MainMapsComposeActivity) {
            activity.openFileManager()
        }

        private fun onShowRadiusDialog(activity: MainMapsComposeActivity) {
            activity.showRadiusDialog()
        }

        private fun onSelectEndPoint(activity: MainMapsComposeActivity) {
            activity.selectEndPoint()
        }
    }

    private data class DrivingRouteArrowSample(val position: LatLng, val bearing: Float)

    private enum class MapProvider(val code: String, val label: String) {
        AMAP("amap", "高德"),
        TIANDITU("tianditu", "天地图")
    }

    private data class PlannedRouteSaveTarget(
        val id: Long,
        val displayName: String,
        val online: Boolean
    )

    private enum class RoutePointType(val code: String, val label: String) {
        START("start", "设置起点"),
        END("end", "设置终点"),
        VIA_TAP("via_tap", "点击添加途经点"),
        VIA_AREA("via_area", "长按圈选途经点")
    }

    private fun showPlacemarks(list: List<MapInfo>) {
        if (uiState().isRoutePlanningVisible) return
        val pointsToZoom = mutableListOf<LatLng>()
        list.forEach { info ->
            val lat = info.contact?.toDoubleOrNull() ?: return@forEach
            val lng = info.tag?.toDoubleOrNull() ?: return@forEach
            val latLng = LatLng(lat, lng)
            markerLayer?.addMarker(latLng, info)
            pointsToZoom.add(latLng)
        }

        if (pointsToZoom.isNotEmpty()) {
            // Posted to the map view so the camera move runs after pending layout work rather than
            // inside this call.
            mapView?.post {
                zoomToPoints(pointsToZoom, this)
            }
        }
    }

    private fun launchForResult(intent: Intent, requestCode: Int) {
        // Request codes select a registered launcher; any other code starts the activity without
        // waiting for a result.
        when (requestCode) {
            1 -> galleryLauncher.launch(intent)
            2 -> activityLauncher.launch(intent)
            3 -> exportLauncher.launch(intent)
            27 -> cameraController.launch(intent)
            80 -> fileLauncher.launch(intent)
            else -> startActivity(intent)
        }
    }

    private fun openIconEditor() {
        // Nothing is opened when the current filter leaves no route nodes; a toast explains why.
        if (filterRouteNodes(currentFilterState().types).isEmpty()) {
            Toast.makeText(this, "当前筛选结果没有可修改图标的点位", Toast.LENGTH_SHORT).show()
            return
        }
        setLoadingState(false)
        setLoadingState2(true)
    }

    // Driving distance in meters between two points, or null when no positive distance is returned.
    private fun requestDrivingDistance(start: LatLng, end: LatLng): Float? {
        val type = coordinateType
        var from = start
        var to = end
        // Both ends are converted with CoordConverter unless coordinateType is 0; the default of 2
        // always converts.
        if (type != 0) {
            from = CoordConverter.convert(from.latitude, from.longitude, 2)
        }
        if (type != 0) {
            to = CoordConverter.convert(to.latitude, to.longitude, 2)
        }
        val result = DrivingDistanceApi.requestDistance(
            listOf(
                DrivingDistanceApi.Coordinate(from.latitude, from.longitude),
                DrivingDistanceApi.Coordinate(to.latitude, to.longitude)
            ),
            ApiKeys.routeKey()
        )
        if (result != null) {
            // A zero or negative distance is treated as no result. Kilometres become metres, so
            // 1.25 km returns 1250f.
            val distanceKm = result.distanceKm.takeIf { it > 0.0 }
            if (distanceKm != null) {
                return (distanceKm * 1000.0).toFloat()
            }
        }
        return null
    }

    private fun checkCloseToStart() {
        val map = aMap ?: return
        if (pointCount <= 0 || uiState().isMeasureEditingExisting) return
        if (drawMode != 2) return

        // The tolerances scale with the current zoom: baseDistance is the ground length of 14 dp.
        // Example: 0.5 m per pixel at density 3 gives 21 m, so simplify = 6.3 and trim = 3.78. The
        // floors of 0.35 and 0.15 apply when zoomed far in.
        val density = resources.displayMetrics.density
        val baseDistance = (map.scalePerPixel * 14f * density).toDouble()
        val simplifyDistance = (baseDistance * 0.3).coerceAtLeast(0.35)
        val trimDistance = (baseDistance * 0.18).coerceAtLeast(0.15)
        // With a single counted point the shape is simplified as a line; otherwise it is
        // simplified as a polygon.
        val simplified = if (pointCount == 1) {
            currentTask.simplifyLine(simplifyDistance, trimDistance)
        } else {
            currentTask.simplifyPolygon(simplifyDistance, trimDistance)
        }
        if (simplified) {
            overlayController?.clearMarkers()
            routeSettings?.refreshRoute()
            updateRouteCard(routeCardText())
        }
    }

    private fun buildWaypointLabels(): List<String> {
        val start = startPoint ?: return emptyList()
        val end = endPoint2 ?: start
        return buildList {
            add("起点")
            val size = viaPoints.size
            // One label per via-point name. They are numbered only when viaPoints holds more than
            // one point, so a single via point is labelled without a number.
            repeat(viaPointNames.size) { index ->
                add(if (size > 1) "途径${index + 1}" else "途径")
            }
            // With no end point, end equals start and the distance is 0, so no end label is added.
            // An end within 1 m of the start is also left unlabelled.
            if (routeEndSet && AMapUtils.calculateLineDistance(start, end) > 1f) {
                add("终点")
            }
        }
    }

    private fun exportCsv() {
        exportRoute(PointExporter2.ExportFormat.CSV)
    }

    private fun restartDrawingMode() {
        startCircleDrawing(1)
    }

    private fun requestBackgroundLocation(message: String) {
        // Background location is a separate permission only from Android 10 (Q), so older versions
        // skip the request entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        if (hasBackgroundLocation()) return
        val permissionName = getBackgroundPermissionLabel()
        val activity = this
        PermissionRequest.with(this).permission(Schedulers2.backgroundLocation())
            .interceptor(PermissionFilter())
            .description(RationaleMessage(message))
            .request(object : PermissionCallback {
                override fun onResult(grantedList: List<String>, deniedList: List<String>) {
                    // Only a denial produces feedback; the hint names the system option the user
                    // should pick.
                    if (deniedList.isNotEmpty()) {
                        Toast.makeText(
                            activity,
                            "未授予后台定位时，切到后台后轨迹记录可能受限；如需后台持续记录，请在系统权限中选择“${permissionName}”",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            })
    }

    // Splits the route polyline into one segment per pair of consecutive route nodes.
    private fun splitRouteSegments(points: List<LatLng>, nodes: List<LatLng>): List<List<LatLng>> {
        // Needs at least two polyline points and two nodes; anything else, or any failed node
        // match below, yields an empty list rather than partial segments.
        if (points.size >= 2 && nodes.size >= 2) {
            if (nodes.size == 2) {
                return listOf(buildRoutePoints(points, nodes.first(), nodes.last()))
            }
            val indices = ArrayList<Int>()
            indices.add(0)
            var previous = 0
            // Each middle node is matched to a polyline index strictly after the previous match.
            // The search stops early enough to leave one point for every node still to come.
            // Example: 10 points (lastIndex 9) and 4 nodes; for node 1, remaining = 2, so the
            // search covers 1..7.
            for (node in 1 until nodes.lastIndex) {
                val remaining = nodes.lastIndex - node
                val start = previous + 1
                val end = (points.lastIndex - remaining).coerceAtLeast(start)
                val index = findClosestIndex(points, nodes[node], start, end)
                // A match that does not move forward, or that lands on the last point, would leave
                // a later segment with no room, so the whole split is abandoned.
                if (index <= previous || index >= points.lastIndex) {
                    return emptyList()
                }
                indices.add(index)
                previous = index
            }
            indices.add(points.lastIndex)
            if (indices.size != nodes.size) {
                return emptyList()
            }
            val segments = ArrayList<List<LatLng>>(nodes.lastIndex)
            for (i in 0 until nodes.lastIndex) {
                val from = indices[i]
                val to = indices[i + 1]
                if (to <= from) {
                    return emptyList()
                }
                // The sublist runs to to + 1 so both boundary points are included, and
                // neighbouring segments share their joining point. It is copied so each segment
                // does not stay a view over points.
                val segment = buildRoutePoints(ArrayList(points.subList(from, to + 1)), nodes[i], nodes[i + 1])
                if (segment.size < 2) {
                    return emptyList()
                }
                segments.add(segment)
            }
            return segments
        }
        return emptyList()
    }

    private fun buildRouteNodes(): List<LatLng> {
        val start = startPoint ?: return emptyList()
        // When no end is set the start is repeated as the end, so a set start always yields at
        // least two nodes.
        val end = endPoint2 ?: start
        return buildList {
            add(start)
            addAll(viaPoints)
            add(end)
        }
    }

    private fun requestCameraPermission() {
        setLoading(false)
        // The flag is cleared in both callback branches, so processPending runs at most once per
        // request.
        hasPendingRoute = true
        PermissionRequest.with(this).permission(Schedulers2.camera())
            .description(
                RationaleMessage(
                    "水印相机需要使用相机权限，用于拍摄带有坐标、时间、地点等水印信息的照片。拍摄的照片仅保存在您的设备中，不会上传或用于其他用途。"
                )
            ).interceptor(
                PermissionFilter()
            ).request(object : PermissionCallback {
                override fun onResult(grantedList: List<String>, deniedList: List<String>) {
                    if (checkLocationAccess()) {
                        if (hasPendingRoute) {
                            hasPendingRoute = false
                            processPending()
                        }
                        return
                    }
                    hasPendingRoute = false
                    Toast.makeText(
                        this@MainMapsComposeActivity,
                        "需要相机权限才能拍照", Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    private fun exportKml() {
        exportRoute(PointExporter2.ExportFormat.KML)
    }

    private fun handleOnlineMapIntent(intent: Intent?): Boolean {
        val onlinemap = intent?.getStringExtra("onlinemap")
        // The extra is removed once handled, so reading the same intent again returns false and
        // does not reset the track a second time.
        if (onlinemap != null && !onlinemap.isBlank()) {
            intent?.removeExtra("onlinemap")
            removeTrack(0L)
            resetSavedRouteFlag(true)
            return true
        }
        return false
    }

    private fun logout() {
        // The stored user is overwritten with empty fields and the VIP state is reset, rather than
        // being removed.
        val user = UserInfo()
        user.setUsername("")
        user.setId("")
        user.setPhone("")
        user.setPassword("")
        SpUtils.setUser(user)
        SpUtils.setVip(0)
        SpUtils.setVipCreateTime("")
        SpUtils.setISOVER(false)
        updateUserInfo()
        Toast.makeText(this, "退出成功", Toast.LENGTH_SHORT).show()
    }

    private fun openGpsTest() {
        startActivity(Intent(this, GpsTestActivity::class.java))
    }

    private fun checkTrackPermission() {
        // When recording is already allowed, a pending start runs once and the flag is cleared;
        // otherwise the user is asked first.
        if (canSaveRoute()) {
            if (pendingTrackStart) {
                pendingTrackStart = false
                startTrackRecording()
            }
            return
        }
        val activity = this
        val dialog = AlertDialog.Builder(activity)
        dialog.setTitle("提示")
            .setMessage("我们需要获取轨迹记录相关权限，用于实时记录轨迹、统计运动数据，并在后台持续显示记录状态，是否立即授权")
            .setPositiveButton("立刻授权") { di, i ->
                onGrantTrackPermission(
                    activity,
                    "我们需要获取轨迹记录相关权限，用于实时记录轨迹、统计运动数据，并在后台持续显示记录状态，是否立即授权",
                    di, i
                )
            }
            .setNegativeButton("取消授权") { di, i -> onCancelTrackPermission(activity, di, i) }
            .show()
    }

    private fun resetState2() {
        // The pending save is committed before the selection and name are cleared.
        pendingSaveController?.commit()
        selectedItem = null
        currentName = ""
        // editVersion and clearCount only ever increase here.
        editVersion++
        pendingNote = ""
        clearCount++
        setUiState(uiState().copy(showBottomEditPanel = false, showCommentBar = false, showPickDialog = false))
        circleLayer?.start()
    }

    /**
     * The key depends on direction: start>end and end>start are different keys.
     */
    private fun segmentKey(start: LatLng, end: LatLng): String = "${formatLatLng(start)}>${formatLatLng(end)}"

    private fun confirmDiscardDrawing() {
        // The discard prompt appears only when hasValidTrack is true; otherwise nothing happens.
        // Cancel just dismisses the dialog.
        if (!hasValidTrack()) return
        val activity = this
        val dialog = AlertDialog.Builder(activity)
        dialog.setTitle("提示")
            .setMessage("尚未保存，确定结束画圆吗?")
            .setPositiveButton("放弃") { di, i -> onDiscardCircle(activity, di, i) }
            .setNegativeButton("取消", null)
            .show()
    }
}
