package com.zalronex.coordinatemap.Activity

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import cache.CacheStore
import cache.GeoStateStore
import map.cluster.ClusterManager
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Polygon
import com.zalronex.coordinatemap.Activity.track.TrackListComposeActivity
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.R
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity
import com.zalronex.coordinatemap.widget.DragView
import app.drawing.DrawPath
import app.export.GestureHandler
import app.export.PointExporter
import geo.CoordConverter
import geo.CoordTransform
import location2.LocationHelper
import app.map.MapOverlayManager
import app.map.MapStyleController
import app.map.MarkerItem
import app.export2.RouteOverlay
import app.export2.TrackPainter
import app.export2.TrackRepository
import app.coordinate.MapAppPicker
import app.circle.model.DetailRecord
import app.circle.model.RoomPoint
import ui.MainMapUiState
import java.util.Locale
import kotlin.math.abs

class MainMapsComposeActivity : AppCompatActivity() {
    private enum class MapProvider(val code: String, val label: String) {
        AMAP("amap", "高德"),
        TIANDITU("tianditu", "天地图")
    }

    private enum class RoutePointType(val code: String, val label: String) {
        START("start", "设置起点"),
        END("end", "设置终点"),
        VIA_TAP("via_tap", "点击添加途经点"),
        VIA_AREA("via_area", "长按圈选途经点")
    }

    private var mapView: MapView? = null
    private var aMap: AMap? = null
    private var dragView: DragView? = null
    private var dragHandleView: View? = null
    private var bottomBarController: TrackPainter? = null
    private var geoState: GeoStateStore? = null
    private var cameraController2: MapStyleController? = null
    private var circleRadius = 0.0
    private var isDrawing = false
    private var pendingRefresh = false

    private var followMode = false
    private var locationController: LocationHelper? = null
    private var selectedItem: MarkerItem? = null
    private var routeLayer: RouteOverlay? = null
    private var startPoint: LatLng? = null
    private var lastLocation: AMapLocation? = null

    private var selectedCircle: DetailRecord? = null
    private var selectedShape: DrawPath? = null
    private var endPoint2: LatLng? = null
    private var endName: String? = null
    private var pickMode: RoutePointType? = null

    private val planListState: MutableState<List<Any>> = mutableStateOf(emptyList())

    private val pointList = ArrayList<Any>()
    private var screenPoint2: Point? = null
    private var editDialog: CacheStore? = null
    private var areaLayer2: MapAppPicker? = null
    private var backupDirectoryUri: Uri? = null
    private var markerLayer: MapOverlayManager? = null
    private lateinit var activityLauncher: ActivityResultLauncher<Intent>
    private var areaPolygon2: Polygon? = null

    private val routeCache = HashMap<String, List<LatLng>>()
    private var areaLayer: TrackRepository? = null
    private val viaPoints = ArrayList<LatLng>()
    private var trackLayer: GestureHandler? = null
    private var locationClient: ClusterManager? = null

    companion object {
        private fun dispatchStartEditMarkers(activity: MainMapsComposeActivity) {
            activity.startEditMarkers()
        }

        private fun dispatchOpenMeasure(activity: MainMapsComposeActivity) {
            activity.openMeasure()
        }

        private fun dispatchClearBusinessLayer(activity: MainMapsComposeActivity) {
            activity.clearBusinessLayer()
        }

        private fun dispatchResetTrackingState(activity: MainMapsComposeActivity) {
            activity.resetTrackingState()
        }

        private fun exportXlsxWithVipCheck(activity: MainMapsComposeActivity) {
            // Only a positive VIP value exports; zero or negative values show the upgrade prompt.
            if (SpUtils.getVip() <= 0) {
                AlertDialog.Builder(activity)
                    .setTitle("VIP功能")
                    .setMessage("此功能需要会员权限，是否前往升级？")
                    .setPositiveButton("升级") { _, _ -> activity.openVipUpgrade() }
                    .setNegativeButton("取消", null)
                    .show()
            } else {
                activity.exportFormat(PointExporter.ExportFormat.XLSX)
            }
        }

        private fun exportCsvWithVipCheck(activity: MainMapsComposeActivity) {
            if (SpUtils.getVip() <= 0) {
                AlertDialog.Builder(activity)
                    .setTitle("VIP功能")
                    .setMessage("此功能需要会员权限，是否前往升级？")
                    .setPositiveButton("升级") { _, _ -> activity.openVipUpgrade() }
                    .setNegativeButton("取消", null)
                    .show()
            } else {
                activity.exportFormat(PointExporter.ExportFormat.CSV)
            }
        }

        private fun exportKmlWithVipCheck(activity: MainMapsComposeActivity) {
            if (SpUtils.getVip() <= 0) {
                AlertDialog.Builder(activity)
                    .setTitle("VIP功能")
                    .setMessage("此功能需要会员权限，是否前往升级？")
                    .setPositiveButton("升级") { _, _ -> activity.openVipUpgrade() }
                    .setNegativeButton("取消", null)
                    .show()
            } else {
                activity.exportFormat(PointExporter.ExportFormat.KML)
            }
        }

        private fun dismissBottomPanel(
            activity: MainMapsComposeActivity,
            ignored: ActivityResult
        ) {
            activity.bottomBarController?.dismiss()
        }

        private fun hideAllPoints(points: List<RoomPoint>) {
            for (p in points) {
                p.visible = false
            }
            // All points are written back in one batch after each one is marked invisible.
            data.updateRoomPointDataList(points)
        }

        private fun onBackupDirectoryPicked(activity: MainMapsComposeActivity, uri: Uri?) {
            // A null URI means the picker was cancelled, and nothing is changed.
            if (uri != null) {
                // Flag 3 is read plus write. Persisting the grant keeps the folder usable after
                // restarts, and it must happen before the URI is saved and used.
                activity.contentResolver.takePersistableUriPermission(uri, 3)
                activity.backupDirectoryUri = uri
                activity.getSharedPreferences("backup_directory_prefs", 0).edit()
                    .putString("backup_directory_uri", uri.toString()).apply()
                activity.backupTo(uri)
            }
        }

        private fun parseLatLng(latText: String, lngText: String): LatLng? {
            val lat = latText.toDoubleOrNull()
            val lng = lngText.toDoubleOrNull()
            // Returns null if either text fails to parse as a number.
            if (lat == null || lng == null) {
                return null
            }
            return LatLng(lat, lng)
        }

        // Scores an average speed in km/h; plausible driving speeds rank highest.
        private fun computeSpeedScore(stepCount: Long, speedSum: Float): Double {
            if (stepCount <= 0L) {
                return Double.NEGATIVE_INFINITY
            }
            if (speedSum <= 0.0f) {
                return if (stepCount > 0L) 0.0 else Double.NEGATIVE_INFINITY
            }
            // Example: 10 steps with a speed sum of 50 give 5 per step, times 3.6 is 18 km/h,
            // scoring 1000 - 24 = 976. At 42 km/h the score peaks at 1000.
            val speedKmh = speedSum.toDouble() / stepCount * 3.6
            return when {
                // Bands are checked in order, so a speed within 8..120 never reaches the wider
                // 3..160 band.
                speedKmh in 8.0..120.0 -> 1000.0 - abs(speedKmh - 42.0)
                // Speeds just outside the preferred band still score below 700. For example, 4
                // km/h gives 700 - 31 * 2 = 638, so it ranks under any speed in 8..120.
                speedKmh in 3.0..160.0 -> 700.0 - abs(speedKmh - 35.0) * 2.0
                else -> -abs(speedKmh - 42.0) * 10.0
            }
        }
    }

    private fun createLocationController(): LocationHelper {
        val map = aMap
        // Must be called only after aMap is assigned; otherwise this throws.
        if (map == null) {
            throw IllegalStateException("AMap should be ready before location controller initialization")
        }
        return LocationHelper(this, map, object : LocationHelper.Callback {
            override fun getLocationMode(): Int {
                return locationMode()
            }

            override fun onLocatingChanged(active: Boolean) {
                setLocating(active)
            }

            override fun onLocateRequested() {
                moveToLocation(lastLocation)
            }

            override fun onLocationChanged(
                location: AMapLocation?,
                latLng: LatLng?,
                convertedLatLng: LatLng?,
                mode: CoordTransform.Mode?
            ) {
                lastLocation = location
                updateLocationMarker(location, convertedLatLng)
                // The track point is recorded before the early return below, so tracking continues
                // while the list is hidden.
                if (currentUiState().isTracking && location != null) {
                    recordTrackPoint(location)
                }
                // A hidden, empty list is not refreshed on each location fix.
                if (!currentUiState().isListVisible && currentUiState().listCount == 0) {
                    return
                }
                refreshList()
            }

            override fun onCenterRequested(latLng: LatLng?) {
                if (latLng == null) {
                    return
                }
                animateCameraTo(latLng)
            }

            override fun isMapReady(): Boolean {
                return mapView != null
            }

            override fun onTrackingResumed() {
                if (currentUiState().isTracking) {
                    val location = lastLocation
                    if (location != null) {
                        recordTrackPoint(location)
                    }
                }
            }
        })
    }

    private fun backgroundPermissionLabel(): String {
        // The system label for the background-location option exists from API 30; a blank label
        // falls back to the app string.
        if (Build.VERSION.SDK_INT >= 30) {
            val label = packageManager.backgroundPermissionOptionLabel?.toString()?.takeIf { !it.isBlank() }
            if (label != null) {
                return label
            }
        }
        return getString(R.string.common_permission_allow_all_the_time_option)
    }

    private fun zoomToPoints(points: List<LatLng>) {
        val map = aMap
        if (map == null || points.isEmpty()) {
            return
        }
        val converted = points.map { CoordConverter.toLatLng(it.latitude, it.longitude, 0) }
        // A single point has degenerate bounds, so it uses a fixed zoom of 16 instead.
        if (points.size == 1) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(converted.first(), 16.0f))
            return
        }
        val builder = LatLngBounds.Builder()
        for (point in converted) {
            builder.include(point)
        }
        // 80 px of padding keeps edge points off the screen border.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 80))
    }

    private fun openTrackList() {
        startActivity(Intent(this, TrackListComposeActivity::class.java))
    }

    private fun pathLength(points: List<LatLng>): Float {
        if (points.size < 2) {
            return 0.0f
        }
        var total = 0.0
        // windowed(2, 1, false) yields each consecutive pair: n points give n - 1 segments. The
        // sum is kept in a Double to limit rounding over long paths.
        for (pair in points.windowed(2, 1, false)) {
            total += AMapUtils.calculateLineDistance(pair[0], pair[1]).toDouble()
        }
        return total.toFloat()
    }

    private fun createOverlayLayout(): FrameLayout {
        val layout = FrameLayout(this)
        layout.layoutParams = ViewGroup.LayoutParams(-1, -1)
        val topView = View(this)
        val params = FrameLayout.LayoutParams(-1, statusBarHeight())
        // 48 is Gravity.TOP, so the view sits under the status bar at full width.
        params.gravity = 48
        topView.layoutParams = params
        val centerView = DragView(this)
        // 4 is INVISIBLE, so the view keeps its layout size while hidden.
        centerView.visibility = 4
        // An anchor of about 0.92 places the pin's tip, near the image bottom, on the map centre.
        centerView.setAnchor(0.5f, 0.92142856f)
        centerView.setPivot(0.0f, 0.5f)
        centerView.layoutParams = FrameLayout.LayoutParams(-2, -2, 17)
        val markerImage = ImageView(centerView.context)
        markerImage.id = R.id.iv__center
        markerImage.layoutParams = RelativeLayout.LayoutParams(
            -2,
            (90 * markerImage.resources.displayMetrics.density).toInt()
        )
        markerImage.setImageResource(R.mipmap.markerselect)
        markerImage.scaleType = ImageView.ScaleType.CENTER_INSIDE
        centerView.addView(markerImage)
        layout.addView(topView)
        layout.addView(centerView)
        dragHandleView = topView
        dragView = centerView
        return layout
    }

    private fun coordinateDisplayFormat(): String {
        // "1" is the default format, used both when the key is missing and when it is null.
        val string = preferences().getString("coordinatedisplayformat", "1")
        if (string == null) {
            return "1"
        }
        return string
    }

    private fun hidePoint(item: MarkerItem) {
        val info = item.markerInfo
        if (info != null) {
            val pointData = info.data
            if (pointData != null) {
                // startTime serves as the point's id for lookup and hiding.
                val id = pointData.startTime
                val point = data.findRoomPointDataById(id)
                if (point != null) {
                    val key = point.cacheKey
                    if (key != null) {
                        // Putting null under the cache key clears the point's cached entry.
                        editDialog?.put(key, null)
                    }
                }
                // The point is hidden and its marker removed even when no stored record or cache
                // key is found.
                data.hideRoomPointDataById(id)
                markerLayer?.removeMarker(item)
            }
        }
    }

    private fun openMapAppForSelected() {
        val item = selectedItem
        if (item != null) {
            val info = item.markerInfo
            if (info != null) {
                val pointData = info.data
                if (pointData != null) {
                    val picker = areaLayer2
                    if (picker != null) {
                        picker.pick(pointData)
                        setUiState(currentUiState().copy(showPointDetail = false))
                    }
                }
            }
        }
    }

    private fun openVipUpgrade() {
        startActivity(Intent(this, VipUpgradeActivity::class.java))
    }

    private fun onTabSelected(index: Int) {
        // Tab 4 requires a positive VIP value. Without one, the tool sheet closes and the upgrade
        // screen opens instead.
        if (index == 4 && SpUtils.getVip() <= 0) {
            setUiState(currentUiState().copy(showToolSheet = false))
            startActivity(Intent(this, VipUpgradeActivity::class.java))
            return
        }
        selectTab(index)
    }

    private fun toggleList() {
        refreshList(visible = !currentUiState().isListVisible)
    }

    // The value itself, plus its reading as minutes and as milliseconds.
    private fun durationCandidates(value: Long): List<Long> {
        // Zero and negative values yield no candidates at all.
        if (value <= 0L) {
            return emptyList()
        }
        val set = LinkedHashSet<Long>()
        set.add(value)
        // Example: 30 gives [30, 1800] and 5000 gives [5000, 5]. 1000 falls in both ranges and
        // gives [1000, 60000, 1]. The LinkedHashSet keeps this order and drops repeats.
        if (value in 1L..1440L) {
            set.add(60L * value)
        }
        if (value >= 1000L) {
            set.add(value / 1000L)
        }
        val list = ArrayList<Long>()
        for (candidate in set) {
            if (candidate > 0L) {
                list.add(candidate)
            }
        }
        return list
    }

    private fun distanceBetween(from: LatLng, to: LatLng): Float {
        // The result is never negative.
        return AMapUtils.calculateLineDistance(from, to).coerceAtLeast(0.0f)
    }

    private fun createIconDescriptor(resId: Int): BitmapDescriptor {
        val view = ImageView(this)
        view.layoutParams = ViewGroup.LayoutParams(-2, -2)
        view.setImageResource(resId)
        return BitmapDescriptorFactory.fromView(view)
    }

    private fun planList(): List<Any> {
        return planListState.value
    }

    private fun hideSelectedCircle() {
        var circle = selectedCircle ?: return
        val id = circle.id
        if (id != null) {
            // The stored record is reloaded so that only the visibility changes and other fields
            // are not overwritten with the selected copy.
            val stored = data.findRoomSqlCircleById(id)
            if (stored != null) {
                circle = stored
            }
            circle.visible = false
            data.updateRoomSqlCircle(circle)
            reloadCircles()
            refreshOverlays(followMode)
            Toast.makeText(this, "已隐藏圆", 0).show()
            return
        }
        // A circle without an id cannot be stored, so only a message is shown.
        Toast.makeText(this, "未找到圆数据", 0).show()
    }

    // Drops consecutive duplicates and pins the route to the given start and end.
    private fun normalizeRoute(points: List<LatLng>, start: LatLng, end: LatLng): List<LatLng> {
        // An empty route stays empty; start and end are not added on their own.
        if (points.isEmpty()) {
            return emptyList()
        }
        val result = ArrayList<LatLng>()
        for (point in points) {
            val last = result.lastOrNull()
            // Only exact coordinate matches count as duplicates. Points a few centimetres apart
            // are kept.
            if (last != null && last.latitude == point.latitude && last.longitude == point.longitude) {
                continue
            }
            result.add(point)
        }
        if (result.isEmpty()) {
            return emptyList()
        }
        // Start and end are added only when the route's ends are more than 30 m from them, so a
        // route that already ends near the requested point is left as is.
        if (AMapUtils.calculateLineDistance(result.first(), start) > 30.0f) {
            result.add(0, start)
        }
        if (AMapUtils.calculateLineDistance(result.last(), end) > 30.0f) {
            result.add(end)
        }
        return result
    }

    private fun pointCountAtLeastOne(): Int {
        // Never returns 0, even for an empty list.
        return pointList.size.coerceAtLeast(1)
    }

    private fun startEndPointPicking() {
        // Picking works only while drawing on an unlocked route, and the end can be set only after
        // the start.
        if (isDrawing && !currentUiState().isRouteLocked) {
            if (startPoint == null) {
                pickMode = RoutePointType.START
                showRouteHint("请先设置起点，再设置终点")
                Toast.makeText(this, "请先设置起点", 0).show()
                return
            }
            // Any previous route result is cleared before a new end is chosen.
            clearRouteResult()
            pickMode = RoutePointType.END
            showRouteHint("请点击地图或地图图标设置终点；如需回到同起点，直接点起点即可")
        }
    }

    private fun distanceMatrix(points: List<LatLng>): Array<FloatArray> {
        val size = points.size
        // Every pair is measured in both directions, giving n * n entries with a zero diagonal.
        return Array(size) { i ->
            FloatArray(points.size) { j ->
                if (i == j) 0.0f else distanceBetween(points[i], points[j])
            }
        }
    }

    private fun shouldPlanRoute(): Boolean {
        val start = startPoint ?: return false
        // A missing end falls back to the start, which plans a round trip.
        val end = endPoint2 ?: start
        // More than 15 waypoints turns off planning entirely.
        if (waypointCount() > 15) {
            return false
        }
        // With no via points, start and end must be more than 1 m apart, otherwise there is
        // nothing to plan.
        return !viaPoints.isEmpty() || AMapUtils.calculateLineDistance(start, end) > 1.0f
    }

    private fun createShapeStyle(): DrawPath {
        val path = DrawPath()
        path.setColor(-14498466)
        path.setWidth(5)
        return path
    }

    private fun preferences(): SharedPreferences {
        return data.getDefaultSharedPreferences(this)
    }

    private fun hideSelectedShape() {
        val shape = selectedShape ?: return
        // Type 1 is treated as a polyline; any other type is treated as a polygon.
        if (shape.type == 1) {
            val polyline = data.findRoomSqlPolylineById(shape.id)
            if (polyline != null) {
                polyline.visible = false
            }
            if (polyline != null) {
                data.updateRoomSqlPolyline(polyline)
            }
        } else {
            val polygon = data.findRoomSqlPolygonById(shape.id)
            if (polygon != null) {
                polygon.visible = false
            }
            if (polygon != null) {
                data.updateRoomSqlPolygon(polygon)
            }
        }
        // The shape is removed from the map even if no stored record was found.
        markerLayer?.removeShape(shape.type, shape.id)
        reloadShapes()
        Toast.makeText(this, "已隐藏", 0).show()
    }

    private fun formatLatLng(latLng: LatLng): String {
        // Locale.US forces a dot as the decimal separator. Five decimals are about 1 m of
        // latitude.
        return String.format(Locale.US, "%.5f,%.5f", latLng.latitude, latLng.longitude)
    }
}
