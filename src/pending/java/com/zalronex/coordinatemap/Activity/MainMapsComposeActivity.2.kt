package com.zalronex.coordinatemap.Activity

import android.content.Intent
import android.graphics.Point
import android.graphics.Typeface
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.services.route.DriveRouteResultV2
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import de.mivabex.opentracks.data.statistics.TrackStatistics
import java.text.DecimalFormat
import kotlin.math.max
import kotlin.math.roundToInt
import map.cluster.ClusterManager
import coordinate.CoordinateConverter
import coordinate.CoordinateFormatter
import app.coordinate.CoordinateDialog
import location2.LocationHelper
import app.export.GestureHandler
import app.export.MainMapPointExportData
import model.AdConfig
import model.AppConstants
import app.map.MapOverlayManager
import app.map.MapStyleController
import app.map.MarkerItem
import app.circle.model.RoomPoint
import state.MainMapUiState
import state.PointQuery
import app.export2.RouteOverlay
import app.export2.TrackPainter
import app.export2.TrackRepository

class MainMapsComposeActivity : AppCompatActivity() {

    private var mapContainer: FrameLayout? = null
    private var circleSelecting = false
    private var circleCenterPoint: Point? = null
    private var selectedItem: MarkerItem? = null
    private var mapView: MapView? = null
    private var aMap: AMap? = null
    private var locationController: LocationHelper? = null
    private var lastLocation: AMapLocation? = null
    private var trackRecorder: TrackPainter? = null
    private var routeLayer: RouteOverlay? = null
    private var trackRepository: TrackRepository? = null
    private var trackingVisible = false
    private var clusterManager: ClusterManager? = null
    private var markerLayer: MapOverlayManager? = null
    private var trackLayer: GestureHandler? = null
    private var coordinateDialog: CoordinateDialog? = null
    private var mapStyleController: MapStyleController? = null
    private var areaDrawing = false
    private var pointCount = 0
    private var circleCenter: LatLng? = null
    private var circleRadius = 0.0
    private val items = ArrayList<Any>()
    private var coordSystem = 2
    private val coordinateFormat = DecimalFormat("0.000000")
    private val pendingNodes: ArrayList<LatLng> = ArrayList()
    private val endPoints: ArrayList<Marker?> = ArrayList()
    private var activeRouteId = -1L
    private var mapProvider: MapProvider? = null
    private var endName: String? = null
    private val viaPoints: ArrayList<Marker?> = ArrayList()
    private val routePointNames: ArrayList<String?> = ArrayList()
    private val routeCache = HashMap<String?, Any?>()
    private val areaPoints: ArrayList<LatLng> = ArrayList()

    private val cameraChangeListener = CameraChangeListener()

    companion object

    private enum class MapProvider(val code: String, val label: String) {
        AMAP("amap", "高德"),
        TIANDITU("tianditu", "天地图")
    }

    /**
     * Handles a drive-route search callback. Results are applied only while drive routing is
     * active and the callback's id still matches activeRouteId, so replies to earlier requests are
     * dropped.
     */
    private fun handleDriveRouteResult(routeId: Long, result: DriveRouteResultV2?, errorCode: Int) {
        if (!getUiState().isDriveRouteActive || routeId != activeRouteId) return

        // 1000 is the search success code. A success with no paths falls through to the failure
        // branch below.
        if (errorCode == 1000 && !result?.paths.isNullOrEmpty()) {
            val path = result?.paths?.firstOrNull()
            val startMarkers = pendingNodes.toList()
            val endMarkers = endPoints.toList()
            // Both marker lists are snapshots. They must have equal sizes and at least two
            // entries, otherwise the result is passed on as null through onRouteResult.
            if (path != null && startMarkers.size >= 2 && endMarkers.size == startMarkers.size) {
                var displayPoints = buildRoutePoints(path, startMarkers.first(), startMarkers.last())
                // With coordSystem 0 the path points are converted with CoordinateConverter type 2
                // before drawing.
                if (coordSystem == 0) {
                    displayPoints = displayPoints.map { CoordinateConverter.convert(it.latitude, it.longitude, 2) }
                }
                // A path that yields fewer than two drawable points is handled like a failure. The
                // route id is cleared and the user must pick the target point again.
                if (displayPoints.size < 2) {
                    activeRouteId = -1L
                    clearEndpoints()
                    setUiState(
                        getUiState().copy(
                            isRoutePlanning = false,
                            errorText = "未获取到有效路线轨迹，请重新点击目标点"
                        )
                    )
                    Toast.makeText(this, "未获取到有效路线轨迹", Toast.LENGTH_SHORT).show()
                    return
                }
                // A negative distance is clamped to 0.
                val distance = path.distance.coerceAtLeast(0f)
                val duration = getPathDurationMillis(path)
                drawRouteResult(routeId, startMarkers, endMarkers, displayPoints, distance, duration)
                return
            }
            onRouteResult(routeId, null)
            return
        }

        // On failure, resetting activeRouteId to -1 makes any later callback for this request fail
        // the id check above.
        activeRouteId = -1L
        clearEndpoints()
        setUiState(
            getUiState().copy(
                isRoutePlanning = false,
                errorText = "第${getCurrentSegmentNumber()}段规划失败，请重新点击目标点"
            )
        )
        Toast.makeText(
            this,
            "高德驾车路线规划失败（$errorCode）",
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun setupMapListeners() {
        // Does nothing until the map exists.
        val map = aMap ?: return
        map.setOnCameraChangeListener(cameraChangeListener)
        map.setOnMapClickListener { latLng -> handleMapClick(latLng) }
        refreshMarkers()
        updateMapGestures()
    }

    @Composable
    private fun renderDismissButton(visibleState: MutableState<Boolean>) {
        Button(onClick = { visibleState.value = false }) {
            Icon(
                imageVector = Icons.Outlined.Close,
                contentDescription = null
            )
        }
    }

    private fun resetTrackingState() {
        trackingVisible = false
        locationController?.updateOptions(data.vivo, data.inittime)
    }

    private fun refreshToolbarLocationUi(
        location: AMapLocation?,
        latLng: LatLng? = null
    ) {
        // Without a location, both toolbar fields show "--".
        if (location == null) {
            setUiState(
                getUiState().copy(
                    toolbarLatitudeText = "--",
                    toolbarLongitudeText = "--"
                )
            )
            return
        }

        // When no latLng is passed, the raw location is converted with type 2.
        val toolbarLatLng = latLng ?: CoordinateConverter.convert(
            location.latitude,
            location.longitude,
            2
        )
        val libName = getCoordinateDisplayFormat()
        // Display format "1" gives six decimals, so 39.9 shows as "39.900000". Any other value
        // uses degrees, minutes and seconds.
        val latitudeText = if (libName == "1") coordinateFormat.format(toolbarLatLng.latitude) else CoordinateFormatter.formatDms(toolbarLatLng.latitude)
        val longitudeText = if (libName == "1") coordinateFormat.format(toolbarLatLng.longitude) else CoordinateFormatter.formatDms(toolbarLatLng.longitude)

        setUiState(
            getUiState().copy(
                toolbarLatitudeText = latitudeText,
                toolbarLongitudeText = longitudeText
            )
        )
    }

    private fun showOverlay() {
        if (aMap == null) {
            Toast.makeText(this, "地图尚未加载完成，请稍后再试", Toast.LENGTH_SHORT).show()
            return
        }
        // Created once and then reused. Every call attaches it to the current map.
        if (trackLayer == null) {
            trackLayer = GestureHandler(this)
        }

        trackLayer?.attach(aMap)
    }

    private fun buildPointOverlays(query: PointQuery): List<MainMapPointExportData> {
        return getRoomPoints(query).mapNotNull { item ->
            val fileId = item.fileId ?: return@mapNotNull null
            // A point with no fileId is skipped. The point id falls back to originalPointId, then
            // to 0. Points that cannot be loaded are dropped.
            val pointId = item.pointId ?: item.originalPointId ?: 0L
            val point = data.getPointDataParcelById(fileId, pointId) ?: return@mapNotNull null
            buildPointItem(point, item)
        }
    }

    private fun showPlanningPanel() {
        setVisibilityState(false)
        setLoadingState(true)
    }

    private fun handleIntentResult(intent: Intent?) {
        if (intent == null) {
            setPanelVisible(false)
            return
        }

        val data = intent.getStringExtra("data")
        val source = intent.getStringExtra("datamanageractivity")
        when {
            data == "one" && isDataManagerActivity(source) -> {
                // The panel is hidden only when nothing is loaded yet. The intent is then
                // forwarded to the marker layer.
                if (items.isEmpty()) {
                    setPanelVisible(false)
                }
                markerLayer?.handleIntent(intent)
                // Removing the extra means a second pass over the same intent sees data as null.
                // It then takes the else branch and hides the panel.
                intent.removeExtra("data")
            }
            else -> {
                setPanelVisible(data == "more")
                intent.removeExtra("data")
            }
        }
    }

    private fun resetDrawingState() {
        // Saving is refused while planning is running or before a route snapshot exists.
        if (getUiState().isRoutePlanning) {
            Toast.makeText(this, "正在规划路线，请稍候再保存", Toast.LENGTH_SHORT).show()
            return
        }

        val snapshot = buildRouteSnapshot()
        if (snapshot == null) {
            Toast.makeText(this, "请先完成路线规划后再保存", Toast.LENGTH_SHORT).show()
            return
        }

        val defaultName = buildFileName(snapshot.isShortestPath)
        val inputName = EditText(this).apply {
            setSingleLine()
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            hint = "请输入规划结果名称"
            setText(defaultName)
            // The cursor is placed after the default name so that typing appends to it.
            setSelection(text.length)
        }

        // 20 dp is converted to pixels, so a density of 3.0 gives 60 px.
        val padding = (20 * resources.displayMetrics.density).roundToInt()
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, 0, padding, 0)
            addView(
                inputName,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            )
        }

        val outputText = if (snapshot.target.isOnline) {
            "在线地图“${snapshot.target.name}”"
        } else {
            "文件“${snapshot.target.name}”"
        }
        val title = if (snapshot.isShortestPath) "保存最短路径结果" else "保存路径规划结果"

        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage("将保存 ${snapshot.points.size} 个规划点和 1 条路径到$outputText")
            .setView(content)
            .setPositiveButton("保存") { _, _ ->
                saveRouteRecord(snapshot, inputName.text?.toString().orEmpty())
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showSelectedPointDetail() {
        val selection = selectedItem ?: return
        val markerItem = selection.markerInfo ?: return
        val overlay = markerItem.pointData ?: return
        trackLayer?.showPoint(overlay)
        setUiState(getUiState().copy(pointActionPanelVisible = false))
    }

    private fun buildHandDrawingHint(): CharSequence {
        val fullText =
            "进入手绘模式后，需要先长按地图，再拖动画线或边界。\n\n双指仍可移动和缩放地图；每次松手后会自动做轻量平滑，并且可以继续补画。"
        val highlightedText = "长按地图"
        return SpannableStringBuilder(fullText).apply {
            val start = fullText.indexOf(highlightedText)
            // The span is applied only if the highlighted phrase is found in the text.
            if (start >= 0) {
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    start,
                    start + highlightedText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    private fun clearHandDrawing() {
        circleSelecting = false
        circleCenterPoint = null
        areaPoints.clear()
        clearPreviewOverlays()
        updateMapGestures()
    }

    private fun showMeasurePanel() {
        setMeasureState(false)
        setVisibilityState(true)
    }

    private fun setCircleCenter(center: LatLng) {
        // Ignored unless hasValidTrack(). A new center always resets the radius to 0.
        if (!hasValidTrack()) return
        clearRouteOverlay()
        circleCenter = center
        circleRadius = 0.0
        updateMarkerAndCircle()
        updateCirclePreview()

        // With pointCount 2 the hint offers only the typed radius. Otherwise it also offers
        // dragging.
        if (pointCount == 2) {
            Toast.makeText(this, "已设置圆心，请点击底部输入半径填写半径", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(
                this,
                "已设置圆心，长按并拖动可手画半径；也可点“输入半径”精确填写",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun setupMarkerListener() {
        val map = aMap ?: return
        map.setOnMarkerClickListener { marker ->
            handleMarkerClick(marker)
        }
    }

    private fun updateRecordingStats(state: Int, shouldUpdateReadySpeed: Boolean) {
        val trackId = trackRecorder?.recordingTrackId
        val statistics = if (trackId != null) {
            trackRepository?.getTrackStatistics(trackId) ?: TrackStatistics.empty()
        } else {
            TrackStatistics.empty()
        }

        // Speed is converted from m/s to km/h and clamped at 0. For example, 5 m/s shows as
        // "18.00".
        val speedKmh = ((lastLocation?.speed ?: 0f) * 3.6).coerceAtLeast(0.0)
        val altitudeText = lastLocation?.let {
            // An altitude of 0 or below is shown as "--", just like a missing location.
            if (it.altitude > 0.0) {
                java.text.DecimalFormat("0.0").format(it.altitude)
            } else {
                "--"
            }
        } ?: "--"
        // While recording, the elapsed time keeps running from the track's start time
        val totalDurationMillis = if (state == 1 && statistics.getStartTimeMillis() > 0L) {
            // While recording, elapsed time is the larger of the stored total and the wall-clock
            // time since the track's start, so it keeps advancing between stored updates. For
            // example, start 1,000,000 ms, now 1,300,000 ms and stored total 240,000 ms gives
            // 300,000 ms.
            max(statistics.getTotalTimeMillis(), System.currentTimeMillis() - statistics.getStartTimeMillis())
        } else {
            statistics.getTotalTimeMillis()
        }

        setUiState(
            getUiState().copy(
                trackRecordingState = state,
                shouldUpdateReadySpeed = shouldUpdateReadySpeed,
                trackStatusText = when (state) {
                    1 -> "轨迹记录中..."
                    2 -> "轨迹已暂停"
                    else -> "轨迹准备就绪"
                },
                trackDistanceText = java.text.DecimalFormat("0.000").format(statistics.getTotalDistanceMeters() / 1000.0),
                trackElapsedText = formatDuration2(totalDurationMillis),
                trackMovingTimeText = formatDuration2(statistics.getMovingTimeMillis()),
                trackSpeedText = java.text.DecimalFormat("0.00").format(speedKmh),
                trackAverageSpeedText = java.text.DecimalFormat("0.00").format(
                    statistics.getAverageMovingSpeedMetersPerSecond() * 3.6
                ),
                trackAltitudeText = altitudeText,
                trackMaxSpeedText = java.text.DecimalFormat("0.00").format(statistics.getMaxSpeedMetersPerSecond() * 3.6),
                trackPointCountText = statistics.getNumPoints().toString(),
                trackAltitudeGainText = java.text.DecimalFormat("0.0").format(statistics.getTotalAltitudeGainMeters()),
                trackAltitudeLossText = java.text.DecimalFormat("0.0").format(statistics.getTotalAltitudeLossMeters()),
                trackStartTimeText = formatTime(statistics.getStartTimeMillis())
            )
        )
    }

    private fun isTrialExpired(): Boolean {
        if (SpUtils.getHWAD() == AdConfig.DISABLED) return false
        if (SpUtils.getVip() > 0) return false
        if (data.time < 1) return false
        val nowMs = System.currentTimeMillis()
        val installMs = data.inittime
        // Returns true only when ads are not disabled, vip is 0 or less, data.time is at least 1,
        // and more than half of AD_INTERVAL has passed since data.inittime.
        return nowMs - installMs > AppConstants.AD_INTERVAL * 0.5
    }
}
