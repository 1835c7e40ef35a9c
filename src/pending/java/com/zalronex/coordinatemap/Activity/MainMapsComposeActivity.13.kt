package com.zalronex.coordinatemap.Activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.PolylineOptions
import com.zalronex.coordinatemap.Activity.search.SearchActivity
import com.zalronex.coordinatemap.Activity.tools.CircleSaveActivity
import geo.CoordConverter
import app.drawing.DrawPath
import java.text.DecimalFormat
import java.util.ArrayDeque
import java.util.Locale
import location.LocationController
import mainmap.DataFilterState
import app.map.MapStyleController
import app.map.MarkerItem
import app.circle.model.LogRecord
import support.MapSupport
import tools.ToolManager
import track.TrackOverlay
import track.TrackRecorder
import track.TrackStore

open class MainMapsComposeActivity : AppCompatActivity() {

    companion object

    private enum class MapProvider(val code: String, val label: String) {
        AMAP("amap", "高德"),
        TIANDITU("tianditu", "天地图"),
    }

    private enum class RoutePointType(val code: String, val label: String) {
        START("start", "设置起点"),
        END("end", "设置终点"),
        VIA_TAP("via_tap", "点击添加途经点"),
        VIA_AREA("via_area", "长按圈选途经点"),
    }

    private var drawMode = 0
    private var selectedItem: MarkerItem? = null
    private var selectedShape: DrawPath? = null
    private var mapView: MapView? = null
    private var aMap: AMap? = null
    private var shortestPathMode = false
    private var locationController: LocationController? = null
    private var areaDrawing = false
    private var lastLocation: AMapLocation? = null
    private var savedMapType: Int? = null
    private var trackRecorder: TrackRecorder? = null
    private var mapType = 0
    private var trackOverlay: TrackOverlay? = null
    private var startPoint: LatLng? = null
    private var trackStore: TrackStore? = null
    private var mapSupport: MapSupport? = null
    private var endPoint2: LatLng? = null
    private var toolManager: ToolManager? = null
    private var backgroundPromptShown = false
    private var cameraController2: MapStyleController? = null
    private var mapTouching = false
    private var screenPoint2: Point? = null
    private var circleCenter: LatLng? = null
    private var circleRadius = 0.0
    private var currentTask: DrawPath = DrawPath()
    private var coordSystem = 2
    private val coordinateFormat = DecimalFormat("0.000000")
    private val decimal = DecimalFormat("0.000000")
    private val routePolylines = ArrayList<Any>()
    private var routeResult: List<Any> = emptyList()
    private var mapProvider: MapProvider = MapProvider.AMAP
    private var pickMode: RoutePointType = RoutePointType.END
    private val viaPoints = ArrayList<LatLng>()
    private val routePointNames = ArrayList<String>()
    private val undoStack = ArrayDeque<Any>()
    private val routeCache = HashMap<String, Any>()
    /**
     * Launchers must be registered before the activity reaches STARTED, which is why they are
     * property initializers.
     */
    private val galleryLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {onActivityResultCallback(this, it)}
    private val fileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {onPickCallback(this, it)}
    /**
     * The result of the circle save screen is ignored.
     */
    private val circleSaveLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    private fun confirmDeleteShape() {
        // The shape is captured now, so a selection change while the dialog is open does not
        // change what gets deleted.
        val shape = selectedShape ?: return
        AlertDialog.Builder(this).setTitle("\u5220\u9664").setMessage("\u786e\u5b9a\u5220\u9664\u5417?")
            .setPositiveButton("\u786e\u5b9a") { _, _ -> deleteShape(shape) }
            .setNegativeButton("\u53d6\u6d88", null).show()
    }

    private fun formatCoordinate(value: Double) : String {
        return coordinateFormat.format(value)
    }

    private fun hasCameraPermission(): Boolean {
        return hasPermission(Manifest.permission.CAMERA)
    }

    /**
     * An empty filter matches nothing. The date check uses updatedAt and falls back to createdAt.
     */
    private fun matchesFilter(item: LogRecord, room: DataFilterState): Boolean {

      if(room.isEmpty()) return false
      if (!matchesFilterIds(room, item.folderId, item.typeId)) {
            return false
        }
        if (!matchesDate(room, item.updatedAt ?: item.createdAt)) {
            return false
        }
        if (!matchesSearch(room.keyword, item.title, item.remark)) {
            return false
        }
        return true
    }

    private fun openHelp() {
        startActivity(Intent(this, ZalleRaActivity::class.java))
    }

    private fun resetAll2() {
        setSelectedRoom(DataFilterState())
        setCenterInfo(DataFilterState())
        setVisibilityState(false)
        setLoadingState(false)
        setLoadingState2(false)
        setSelectedTabOff(false)
    }

    private fun restartTracking() {
        // The record state is read before reset() so that the prompt decision reflects the state
        // before the restart.
        val shouldPrompt = getUiState().recordState == 0 || getUiState().recordState == 2
        trackRecorder?.reset()
        // With no map view, a throwaway View is attached so attach() always receives a non-null
        // view.
        trackRecorder?.attach(mapView ?: View(this))
        if (shouldPrompt) {
            promptBackgroundLocation()
        }
    }

    // setDottedLine is not available on every SDK version, so it is called reflectively.
    private fun setDottedLine(options: PolylineOptions, dotted: Boolean) {
        // runCatching swallows the lookup failure, so on SDKs without the method the line simply
        // stays solid.
        runCatching {
            options.javaClass.getMethod("setDottedLine", Boolean::class.javaPrimitiveType).invoke(options, dotted)
        }
    }

    private fun buildRouteLabels(): List<String> {
        val start = startPoint ?: return emptyList<String>()
        // The end defaults to the start, which selects the "same as start" end label.
        val end = endPoint2 ?: start
        val labels = mutableListOf<String>()
        labels += "\u8d77\u70b9"
        if (viaPoints.isNotEmpty()) {
            val total = viaPoints.size
            // One label is produced per routePointNames entry. Numbering from 1 applies only when
            // there is more than one via point.
            routePointNames.forEachIndexed { index, _ ->
                labels += if (total > 1) {
                    "\u9014\u5f84${index + 1}"
                } else {
                    "\u9014\u5f84"
                }
            }
        }
        labels += if (end == start) {
            "\u7ec8\u70b9(\u540c\u8d77\u70b9)"
        } else {
            "\u7ec8\u70b9"
        }
        return labels.toList()
    }

    /**
     * Numeric text is reformatted to six decimals, so " 12.5 " gives "12.500000". Non-numeric text
     * is returned trimmed, and null becomes empty.
     */
    private fun formatDecimalText(text: String?): String {
        val trimmed = text?.trim()?.toString() ?: ""
        if (!trimmed.isBlank()) {
            val number = trimmed.toDoubleOrNull()
            if (number != null) {
                return decimal.format(number)
            }
        }
        return trimmed
    }

    private fun hasFineLocationPermission(): Boolean {
        return hasPermission("android.permission.ACCESS_FINE_LOCATION")
    }

    private fun promptBackgroundLocation() {
        // Background location is a separate permission only from API 29. The flag is set before
        // the dialog is shown, so the prompt appears at most once per activity instance, even if
        // it is cancelled.
        if (Build.VERSION.SDK_INT >= 29 && !hasBackgroundLocationPermission() && !backgroundPromptShown) {
            backgroundPromptShown = true
            val message = "\u4e3a\u4e86\u5728\u5207\u5230\u540e\u53f0\u3001\u9501\u5c4f\u540e\u7ee7\u7eed\u7a33\u5b9a\u8bb0\u5f55\u8f68\u8ff9\uff0c\u9700\u8981\u5f00\u542f\u540e\u53f0\u5b9a\u4f4d\u6743\u9650\u3002\u8bf7\u5728\u63a5\u4e0b\u6765\u7684\u7cfb\u7edf\u6388\u6743\u754c\u9762\u4e2d\u9009\u62e9\u201c" +
                backgroundOptionLabel() + "\u201d\uff0c\u662f\u5426\u7acb\u5373\u6388\u6743"
            AlertDialog.Builder(this).setTitle("\u63d0\u793a").setMessage(message)
                .setPositiveButton("\u7acb\u523b\u6388\u6743") { _, _ -> requestBackgroundLocation(message) }
                .setNegativeButton("\u53d6\u6d88\u6388\u6743", null).show()
        }
    }

    private fun openDocs() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/share/map-guide"))
        startActivity(intent)
    }

    private fun routeModeName(): String {
        if (shortestPathMode) {
            return "\u6700\u77ed\u8def\u5f84"
        }
        return mapProvider.label
    }

    private fun resetRoutePlanning() {
        clearRouteMarkers()
        clearRouteOverlays()
        // This is cleared before routeModeName() is called, so the label is always the provider
        // label.
        shortestPathMode = false
        // A map type saved on entering route mode is restored once and then cleared, so a second
        // reset does not switch again.
        val pending = savedMapType
        if (pending != null) {
            switchMapType(pending)
            savedMapType = null
        }
        val state = getUiState()
        val providerCode = mapProvider.code
        val modeName = routeModeName()
        val statusText = buildStatusText()
        val pointType = RoutePointType.START
        setUiState(
            state.copy(
                routePanelVisible = false,
                routeLoading = false,
                routeProviderCode = providerCode,
                routeModeName = modeName,
                routeStatusText = statusText,
                routeComplete = false,
                routeEditing = false,
                areaSelecting = false,
                routeSummaryLines = emptyList(),
                routeSavable = false,
                startPointLabel = "",
                endPointLabel = "\u672a\u8bbe\u7f6e",
                viaPointLabels = emptyList(),
                pickModeCode = pointType.code,
                pickModeName = pointType.label,
                pickHint = "\u70b9\u51fb\u5730\u56fe\u6216\u5730\u56fe\u56fe\u6807\u8bbe\u7f6e\u8d77\u70b9"
            )
        )
    }

    private fun applyRouteState(routeMode: DataFilterState, resetMode: Boolean) {
        // The normalized state feeds both the selected room and the center info. resetMode only
        // affects the tab.
        val normalized = routeMode.normalized()
        setSelectedRoom(normalized)
        setCenterInfo(normalized)
        setVisibilityState(false)
        setLoadingState(false)
        setLoadingState2(false)
        setSelectedTabOff(resetMode)
    }

    private fun buildPathPoints(): List<LatLng> {
        val start = startPoint ?: return emptyList()
        // When no end is set, the route closes back at the start. For example, a start, two via
        // points and no end give 4 points, with the first equal to the last.
        val end = endPoint2 ?: start
        return buildList {
            add(start)
            addAll(viaPoints)
            add(end)
        }
    }

    private fun confirmDeleteItem() {
        val item = selectedItem ?: return
        AlertDialog.Builder(this).setTitle("\u662f\u5426\u6c38\u4e45\u5220\u9664\u6570\u636e")
            .setPositiveButton("\u5220\u9664") { _, _ ->
                deleteItem(item)
                selectedItem = null
                setUiState(getUiState().copy(itemDetailVisible = false))
            }
            .setNegativeButton("\u53d6\u6d88", null).show()
    }

    /**
     * From 1000 m on, one decimal in kilometres is shown, so 1534 m gives 1.5 km. Below that,
     * metres are truncated, so 999.9 gives 999.
     */
    private fun formatDistance(meters: Float): String {
        if (meters >= 1000.0f) {
            return String.format(Locale.getDefault(), "%.1f\u516c\u91cc", meters / 1000.0f)
        }
        return "${meters.toInt()}\u7c73"
    }

    /**
     * Either fine or coarse location satisfies this check, unlike hasFineLocationPermission().
     */
    private fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
    }

    private fun startAreaDraw() {
        startDraw(2)
    }

    private fun saveCircle() {
        val center = circleCenter
        if (center == null) {
            Toast.makeText(this, "\u8bf7\u5148\u9009\u62e9\u5706\u5fc3", Toast.LENGTH_SHORT).show()
            return
        }
        if (circleRadius <= 0.0) {
            Toast.makeText(this, "\u8bf7\u5148\u8bbe\u7f6e\u5706\u534a\u5f84", Toast.LENGTH_SHORT).show()
            return
        }
        // The center is converted from the current coordSystem to WGS84 before it is passed on.
        val wgsCenter = CoordConverter.ConverToWGS84(center.latitude, center.longitude, coordSystem)
        val intent = Intent(this, CircleSaveActivity::class.java)
        intent.putExtra("ACTIVITY", "mainActivity")
        intent.putExtra("extra_center_wgs_lat", wgsCenter.latitude)
        intent.putExtra("extra_center_wgs_lng", wgsCenter.longitude)
        // The guard above rejects radii ≤ 0, so this only raises small radii. For example, 0.2 is
        // sent as 0.5.
        intent.putExtra("extra_radius_meters", circleRadius.coerceAtLeast(0.5))
        intent.putExtra("extra_line_width", 5)
        intent.putExtra("extra_line_color", -14498466)
        intent.putExtra("extra_fill_color", Color.argb(52, 34, 197, 94))
        circleSaveLauncher.launch(intent)
    }

    private fun switchMapProvider(provider: MapProvider) {
        // Shortest-path mode always forces the AMAP provider, whatever argument is passed, and
        // only refreshes the panel. The current route and overlays are kept.
        if (shortestPathMode) {
            mapProvider = MapProvider.AMAP
            setUiState(
                getUiState().copy(
                    routePanelVisible = getUiState().routePanelVisible,
                    routeLoading = false,
                    routeProviderCode = mapProvider.code,
                    routeModeName = routeModeName(),
                    routeStatusText = buildStatusText(),
                    routeComplete = hasCompleteRoute(),
                    routeEditing = true,
                    areaSelecting = areaDrawing,
                    routeSummaryLines = buildSummaryLines(),
                    routeSavable = canSaveRoute(),
                    startPointLabel = startPointLabel(),
                    endPointLabel = endPointLabel(),
                    viaPointLabels = getViaLabels(),
                    pickModeCode = pickMode.code,
                    pickModeName = pickMode.label,
                    pickHint = pickHintText()
                )
            )
            return
        }
        // Returning before clearing means reselecting the active provider keeps the existing
        // route.
        if (provider == mapProvider) {
            return
        }
        if (routePolylines.isNotEmpty() || routeResult.isNotEmpty()) {
            clearRouteResult()
        }
        // The provider is assigned before the status text is built, so routeModeName() reports the
        // new provider.
        mapProvider = provider
        clearRouteOverlays()
        setUiState(
            getUiState().copy(
                routePanelVisible = getUiState().routePanelVisible,
                routeLoading = false,
                routeProviderCode = provider.code,
                routeModeName = routeModeName(),
                routeStatusText = "\u5df2\u5207\u6362\u5230" + routeModeName() + "\uff0c" + (if (shortestPathMode)
                    "\u4e0b\u65b9\u5361\u7247\u5206\u4e24\u90e8\u5206\uff1a\u5148\u8bbe\u7f6e\u8d77\u70b9\u548c\u7ec8\u70b9\uff0c\u518d\u901a\u8fc7\u70b9\u51fb\u6216\u957f\u6309\u5708\u9009\u6dfb\u52a0\u9014\u7ecf\u70b9"
                else
                    "\u5148\u70b9\u51fb\u7b2c\u4e00\u4e2a\u70b9\u4f5c\u4e3a\u8d77\u70b9\uff0c\u518d\u7ee7\u7eed\u70b9\u51fb\u6dfb\u52a0\u9014\u7ecf\u70b9/\u7ec8\u70b9"),
                routeComplete = false
            )
        )
    }

    /**
     * The target coordinate system comes from the style controller when there is one. Without it,
     * types 3..5 use system 0 and every other type uses 2. oldCoordSystem is read before
     * coordSystem is overwritten below, because the camera conversion needs both values.
     */
    private fun switchMapType(type: Int) {
        val map = aMap ?: return
        val oldCoordSystem = coordSystem
        val controller = cameraController2
        val newCoordSystem = if (controller != null) {
            controller.coordSystemOf(type)
        } else if (type in 3..5) {
            0
        } else {
            2
        }
        val target = map.cameraPosition?.target
        if (target != null) {
            // Keep the camera on the same place when the new layer uses another coordinate system.
            if (oldCoordSystem == 2 && newCoordSystem == 0) {
                val converted: LatLng = CoordConverter.ConverToWGS84(target.latitude, target.longitude, 2)
                moveCameraTo(converted)
            } else if (oldCoordSystem == 0 && newCoordSystem == 2) {
                val converted: LatLng = CoordConverter.ConverToGCJ2(target.latitude, target.longitude, 0)
                moveCameraTo(converted)
            }
        }
        // A style from the controller overrides both coordSystem and mapType. So the saved mapType
        // can differ from the requested type.
        val style = cameraController2?.styleOf(type)
        if (style != null) {
            coordSystem = style.coordSystem
            mapType = style.mapType
        } else {
            coordSystem = newCoordSystem
            mapType = type
            // The native layer becomes 2 only for type 1. Every other type uses 1.
            map.mapType = if (type != 1) 1 else 2
        }
        val current = mapType
        setUiState(getUiState().copy(mapType = current, mapTypeName = mapTypeName(current), mapTypeMenuVisible = false))
        if (style != null && style.isOverlay) {
            setSelectedTabOff(false)
        }
        cameraController2?.saveMapType(mapType)
    }

    private fun startPointLabel(): String {
        if (startPoint != null) {
            return "\u8d77\u70b9"
        }
        return ""
    }

    /**
     * Minutes are truncated. For example, 3725 s gives 62 min, shown as 1 h 2 min. Anything under
     * 60 s shows a fixed text, and 0 or negative shows "--".
     */
    private fun formatDuration(seconds: Long): String {
        if (seconds <= 0L) {
            return "--"
        }
        if (seconds < 60L) {
            return "1\u5206\u949f\u5185"
        }
        val minutes = seconds / 60L
        if (minutes >= 60L) {
            return String.format(Locale.getDefault(), "%d\u5c0f\u65f6%d\u5206\u949f", minutes / 60L, minutes % 60L)
        }
        return "$minutes\u5206\u949f"
    }

    private fun hasNotificationPermission(): Boolean {
        // Notification permission is a runtime grant only from API 33. Below that it is treated as
        // granted.
        return Build.VERSION.SDK_INT < 33 || hasPermission("android.permission.POST_NOTIFICATIONS")
    }

    private fun getAddedCountText(): String {
        val total = currentTask.pointCount()
        // Mode 2 is the one startAreaDraw() uses, so its points are counted as boundary points.
        return if (drawMode == 2) {
            "\u5df2\u6dfb\u52a0 $total \u4e2a\u8fb9\u754c\u70b9"
        } else {
            "\u5df2\u6dfb\u52a0 $total \u4e2a\u7aef\u70b9"
        }
    }

    private fun openSearch() {
        val intent = Intent(this, SearchActivity::class.java)
        // The last fix from this screen wins over the controller's cached location.
        val location = lastLocation ?: locationController?.lastKnownLocation()
        val cityName = location?.city ?: "北京"
        intent.putExtra("search_city", cityName)
        val cityCode = location?.cityCode ?: ""
        intent.putExtra("search_city_code", cityCode)
        val lat: Double
        val lig: Double
        location?.let {
            lat = it.latitude
            lig = it.longitude
            intent.putExtra("latitude", lat)
            intent.putExtra("longitude", lig)
        } ?: run {
            val cameraLatLng = aMap?.cameraPosition?.target
            if (cameraLatLng != null) {
                val target = aMap?.cameraPosition?.target ?: return
                intent.putExtra("latitude", target.latitude)
                intent.putExtra("longitude", target.longitude)
            }
        }
        // The result is handled by onPickCallback through fileLauncher.
        fileLauncher.launch(intent)
    }

}
