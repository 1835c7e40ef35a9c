package com.zalronex.coordinatemap.Activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.view.MotionEvent
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import app.circle.model.DetailRecord
import cluster.ClusterController
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.zalronex.coordinatemap.Activity.track.TrackDetailComposeActivity
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import coord.CoordTransform
import de.mivabex.opentracks.data.models.Track
import app.drawing.DrawPath
import h2.u0
import location2.LocationHelper
import measure.AreaMeasurer
import measure.DistanceMeasurer
import model.PointRecord
import model.TimeConstants
import org.json.JSONException
import overlay.OverlayItem
import overlay.OverlayLoader
import overlay.OverlayStyle
import planner.RoutePlanner
import recording.RecordingMonitor
import recording.RecordingSession
import app.export2.TrackPainter
import routes.RouteWaypoint
import routes.SavedRoute
import search.CacheStore
import search.SearchHistory
import search.TranslateDispatcher
import ui.ToolbarIcons

open class MainMapsComposeActivity : AppCompatActivity() {

    private var isDrawing = false
    private var screenPoint: Point? = null
    private var distancePolyline: Polyline? = null
    private var measurePolyline: Polyline? = null
    private var selectedItem: OverlayItem? = null
    private var areaPolygon: Polygon? = null
    private var selectedCircle: DetailRecord? = null
    private var selectedShape: DrawPath? = null
    private var endPoint: LatLng? = null
    private var totalDistance = 0f
    private var totalDuration = 0L
    private var mapView: MapView? = null
    private var aMap: AMap? = null
    private var viaPointMode = false
    private var locationController: LocationHelper? = null
    private var lastLocation: AMapLocation? = null
    private var bottomBarController: TrackPainter? = null
    private var currentPage: Int = 0
    private var recordingSession: RecordingSession? = null
    private var startPoint: LatLng? = null
    private var recordingMonitor: RecordingMonitor? = null
    private var backgroundPromptShown = false
    private var locationClient: ClusterController? = null
    private var endPoint2: LatLng? = null
    private var overlayLoader: OverlayLoader? = null
    private var routePlanner: RoutePlanner? = null
    private var areaMeasurer: AreaMeasurer? = null
    private var distanceMeasurer: DistanceMeasurer? = null
    private var cameraMoving = false
    private var distanceMatrix: Array<FloatArray>? = null
    private var overlayStyle: OverlayStyle? = null
    private var editDialog: CacheStore? = null
    private var screenPoint2: Point? = null
    private var searchHistory: SearchHistory? = null
    private var searchBar: TranslateDispatcher? = null
    private var dirty2 = false
    private var coordSystem = 2
    private var currentName: String = ""
    private val alignedStops = ArrayList<Marker>()
    private val infoMarkerList = ArrayList<Marker>()
    /**
     * Parallel to pointNameList: each tapped target is added to both together.
     */
    private val pointList = ArrayList<LatLng>()
    private val pointNameList = ArrayList<String>()
    private val lastSegments = ArrayList<List<LatLng>>()
    private var routeResult: List<LatLng> = emptyList()
    private var lastPointName: String = ""
    /**
     * -1 means no route request is pending.
     */
    private var activeRouteId = -1L
    /**
     * Null means the map is not in a point-picking mode.
     */
    private var pickMode: RoutePointType? = null
    /**
     * Parallel to routePointNames: entry i of each describes the same via point.
     */
    private val viaPoints = ArrayList<LatLng>()
    private val routePointNames = ArrayList<String>()
    private val routeCache = HashMap<Any, Any>()
    private var pendingTitle: String? = null
    private val extraOverlays = ArrayList<Any>()
    private val circleSaveLauncher: f.c_2

    private enum class MapProvider(val code: String, val label: String) {
        AMAP("amap", "高德"),
        TIANDITU("tianditu", "天地图"),
    }

    private fun buildPointRecord(center: LatLng): PointRecord {
        val shape = computeCirclePoints(
            center, coordSystem
        )
        val record = PointRecord()
        // A blank current name falls back to the default point name from the UI state.
        val title = if (currentName.isBlank()) getUiState().defaultPointName else currentName
        record.setName(title)
        record.setSecondLatitude(shape.second.latitude.toString())
        record.setSecondLongitude(shape.second.longitude.toString())
        record.setThirdLatitude(shape.third.latitude.toString())
        record.setThirdLongitude(shape.third.longitude.toString())
        record.setFirstLatitude(shape.first.latitude.toString())
        record.setFirstLongitude(shape.first.longitude.toString())
        record.setRemark(null)
        record.setSource("mainactivity")
        return record
    }

    private fun clearPreviewOverlaysLocal() {
        if (this.measurePolyline != null) {
            this.measurePolyline!!.remove()
        }
        this.measurePolyline = null
        if (this.areaPolygon != null) {
            this.areaPolygon!!.remove()
        }
        this.areaPolygon = null
    }

    private fun resetEditingState() {
        this.selectedShape = null
        setUiState(
            getUiState().copy(shapeDetailVisible = false)
        )
    }

    private fun handleMapTouch(event: MotionEvent?) {
        if (event != null) {
            // Any touch-down (ACTION_DOWN) clears the route overlay, whatever mode is active.
            if (event.actionMasked == 0) {
                clearRouteOverlay()
            }
            if (isPlanningStepOne()) {
                when (event.actionMasked) {
                    // On ACTION_UP or ACTION_CANCEL, a pending drag is applied once more at the
                    // release point and then reset.
                    1, 3 -> {
                        if (this.dirty2) {
                            updateRadiusFromTouch(event.x, event.y)
                        }
                        resetDirty()
                        return
                    }
                    2 -> {
                        // One-finger moves update the radius and consume the event. A multi-finger
                        // move falls through and does nothing here.
                        if (this.dirty2 && event.pointerCount == 1) {
                            updateRadiusFromTouch(event.x, event.y)
                            return
                        }
                    }
                    // A second finger going down (ACTION_POINTER_DOWN) drops the drag instead of
                    // resizing.
                    5 -> if (this.dirty2) {
                        resetDirty()
                    }
                }
            } else if (event.actionMasked == 1 || event.actionMasked == 3) {
                resetDirty()
            }
        }
    }

    private fun refreshTrackUi() {
        refreshTrackUiState(getUiState().trackPointCount, true)
        // Without location permission, recording is not started. The flag records that the prompt
        // was shown before permission is requested.
        if (!hasLocationPermission()) {
            this.backgroundPromptShown = true
            requestLocationPermission()
            return
        }
        startTrackRecording()
    }

    /**
     * Calling this counts as showing the popup. A true result stores the current time and raises
     * the shown count, so a second call within 24 hours returns false.
     */
    private fun shouldShowVipPopup(): Boolean {
        if (SpUtils.getVip() > 0) {
            return false
        }

        if (data.time < 1) {
            return false
        }

        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - data.inittime < TimeConstants.HOUR_MILLIS) {
            return false
        }

        // Caps the popup at five showings. After the call that raises the count from 4 to 5, every
        // later call returns false.
        if (SpUtils.getVipPopupCount() >= 5) {
            return false
        }

        val lastPopupTime = SpUtils.getVipPopupLastTime()
        if (lastPopupTime > 0L && currentTimeMillis - lastPopupTime < TimeConstants.HOUR_MILLIS * 24L) {
            return false
        }

        SpUtils.setVipPopupLastTime(currentTimeMillis)
        SpUtils.setVipPopupCount(SpUtils.getVipPopupCount() + 1)
        return true
    }

    // Greedy nearest-neighbour order over the distance matrix: starts at index 0 and ends at the last index.
    private fun computeVisitOrder(fs: Array<FloatArray>): List<Int> {
        val n = fs.size
        var current = 0
        if (n <= 2) {
            return (0 until n).toList()
        }
        val last = n - 1
        val middle = (1 until last).toMutableSet()
        val order = ArrayList<Int>()
        order.add(0)
        while (!middle.isEmpty()) {
            current = middle.minBy { fs[current][it] }
            order.add(current)
            middle.remove(current)
        }
        order.add(last)
        return order
    }

    private fun resetDrawingState() {
        this.isDrawing = false
        this.screenPoint = null
        updateMapGestures()
    }

    private fun resetPendingTrack() {
        this.selectedItem = null
        setUiState(
            getUiState().copy(itemDetailVisible = false)
        )
    }

    private fun drawDistanceLine(data: Intent?) {
        if (data != null) {
            val crossEarth = data.getDoubleArrayExtra("distanceAtoB")
            if (crossEarth != null) {
                val str = data.getStringExtra("distanceactivity")
                // Needs at least four doubles, read as lat A, lng A, lat B, lng B, plus a
                // non-blank label. Otherwise nothing is drawn and any previous line stays.
                if (str != null && !str.isBlank() && crossEarth.size >= 4) {
                    val map = this.aMap
                    if (map != null) {
                        // Only one distance line exists at a time, so the old one is removed
                        // before the new one is added.
                        if (this.distancePolyline != null) {
                            (this.distancePolyline as Polyline).remove()
                        }
                        val p1 = LatLng(crossEarth[0], crossEarth[1])
                        val p2 = LatLng(crossEarth[2], crossEarth[3])
                        // With coordSystem 0 the points are drawn as given. Any other value
                        // converts both ends with CoordTransform first.
                        val isMapcrossEarth = coordSystem == 0
                        val distanceLatLngs = listOf(
                            if (!isMapcrossEarth) CoordTransform.convert(p1.latitude, p1.longitude, 0) else p1,
                            if (!isMapcrossEarth) CoordTransform.convert(p2.latitude, p2.longitude, 0) else p2
                        )
                        val line = PolylineOptions()
                            .addAll(distanceLatLngs).width(5f).color(-16776961)
                        val polyline = map.addPolyline(line)
                        polyline.setZIndex(1f)
                        this.distancePolyline = polyline

                        val builder = LatLngBounds.Builder()
                        builder.include(distanceLatLngs[0])
                        builder.include(distanceLatLngs[1])
                        // The camera frames both ends with 10 px of padding.
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10))
                    }
                }
            }
        }
    }

    /**
     * Plain linear interpolation in degrees, with t clamped to [0, 1]. Example: from (0, 0) to
     * (10, 20) at t = 0.25 gives (2.5, 5), and t = 1.5 gives the end point.
     */
    private fun interpolateLatLng(from: LatLng, to: LatLng, t: Float): LatLng {
        val progress = t.coerceIn(0.0f, 1.0f).toDouble()
        return LatLng(
            from.latitude + (to.latitude - from.latitude) * progress,
            from.longitude + (to.longitude - from.longitude) * progress
        )
    }

    private fun showSaveTrackDialog() {
        val id = this.bottomBarController?.currentTrackId()
        // With no recording in progress there is nothing to name, so only a toast is shown.
        if (id == null) {
            Toast.makeText(this, "当前没有可保存的轨迹", 0).show()
            return
        }
        val defaultName = bottomBarController?.trackName(id) ?: ""
        val input = EditText(this)
        input.setSingleLine()
        // 16385 is TYPE_CLASS_TEXT combined with the sentence-capitalisation flag.
        input.inputType = 16385
        input.hint = "请输入轨迹名称"
        input.setText(defaultName)
        // Puts the cursor after the default name so typing appends to it.
        input.setSelection(input.text.length)
        val activity = this
        AlertDialog.Builder(this)
            .setTitle("保存轨迹").setMessage("结束录制前可自定义轨迹名称").setView(input)
            .setPositiveButton(
                "保存"
            ) { dialog, which -> saveTrackNameOf(id, activity, input, dialog, which) }
            .setNegativeButton("取消", null as DialogInterface.OnClickListener?).show()
    }

    private fun deleteRoutePoint(index: Int) {
        // Deleting is allowed only in via-point mode while no route request is running.
        if (viaPointMode && !getUiState().routeBusy) {
            // viaPoints and routePointNames are parallel lists, so the index must be valid in both
            // before either is changed.
            if (index < 0 || index >= viaPoints.size || index < 0 || index >= routePointNames.size) {
                return
            }
            // The preview is cleared before the lists change, so it never shows a removed point.
            resetRoutePreview()
            val pointName = routePointNames[index]
            viaPoints.removeAt(index)
            routePointNames.removeAt(index)
            refreshRoutePoints()
            val message = if (routePointNames.isEmpty()) {
                "已删除途经点“${if (pointName.isBlank()) "途经点${index + 1}" else pointName}”，当前已无途经点"
            } else {
                "已删除途经点“${if (pointName.isBlank()) "途经点${index + 1}" else pointName}”"
            }
            setTitleAndRefresh(message)
            setUiState(
                getUiState().copy(itemDetailVisible = false, shapeDetailVisible = false)
            )
        }
    }

    private fun showRecord(r: DetailRecord) {
        // Selecting a circle clears the other selections and hides every other detail panel, so
        // only one detail view shows at a time.
        this.selectedCircle = r
        this.selectedItem = null
        this.selectedShape = null
        val it = getUiState()
        val title = r.name
        val targetName: String
        if (title != null && !title.isBlank()) {
            targetName = title
        } else {
            val id = r.id
            // Unnamed circles are titled by id, and a null id shows as 0.
            targetName = "圆 #${id ?: 0L}"
        }
        setUiState(
            it.copy(
                itemDetailVisible = false,
                lineDetailVisible = false,
                textDetailVisible = false,
                shapeDetailVisible = false,
                circleDetailVisible = true,
                circleDetailTitle = targetName,
                circleDetailText = buildCircleDescription(r)
            )
        )
    }

    @Throws(JSONException::class)
    private fun buildTrack(
        segment: RouteSegment,
        id: String,
        corrected: List<LatLng?>,
        elevationGain: Long
    ): SavedRoute {
        val pointsList = buildSegmentPoints(segment)
        val roundTrip = segment.roundTrip
        val distance = segment.distance
        val duration = segment.duration
        val pointCount = segment.points.size
        // Waypoint names fall back to a 1-based label (点位1, 点位2, …) when missing or blank.
        val waypoints = segment.points.mapIndexed { i, lng ->
            var name = segment.pointNames.getOrNull(i) ?: ""
            if (name.isBlank()) {
                name = "点位${i + 1}"
            }
            RouteWaypoint(name, lng)
        }
        val legs = segment.legs
        val styleJson = buildSegmentStyleJson(pointsList)
        val updateTime = System.currentTimeMillis()
        return SavedRoute(
            name = id,
            roundTrip = roundTrip,
            distance = distance,
            duration = duration,
            pointCount = pointCount,
            waypoints = waypoints,
            legs = legs,
            points = pointsList,
            styleJson = styleJson,
            correctedPoints = corrected,
            elevationGain = elevationGain,
            createdAt = updateTime
        )
    }

    private fun stopMapHelperLocal() {
        if (this.locationController != null) {
            this.locationController!!.stop()
        }
    }

    private fun refreshTrackUiQuietly() {
        refreshTrackUiState()
    }

    // Results of an outdated route request are ignored.
    private fun onSegmentResult(
        routeId: Long,
        waypoints: List<LatLng>,
        totalDist: Float,
        totalSec: Long
    ) {
        if (getUiState().routePlanning && routeId == this.activeRouteId) {
            val target = this.endPoint
            val pName = this.lastPointName
            this.activeRouteId = -1L
            clearEndpoints()
            // On a failed or too-short result, pointList, the segments and the totals are left
            // unchanged, so the user can tap the target again.
            if (waypoints.size < 2 || target == null) {
                setUiState(
                    getUiState().copy(
                        routeLoading = false,
                        routeStatusText = "未获取到有效路线轨迹，请重新点击目标点"
                    )
                )
                Toast.makeText(this, "未获取到有效路线轨迹", 0).show()
                return
            }
            this.pointList.add(target)
            val nameToAdd = if (pName.isBlank()) "选点" + (this.pointList.size + 1) else pName
            this.pointNameList.add(nameToAdd)
            val allowDuplicates = this.lastSegments
            allowDuplicates.add(waypoints)
            this.routeResult = removeConsecutiveDuplicates(allowDuplicates)
            // Negative distance or duration values add nothing to the running totals.
            this.totalDistance += totalDist.coerceAtLeast(0.0f)
            this.totalDuration += totalSec.coerceAtLeast(0L)
            drawTrackOverlays()
            // The camera fits the deduplicated route, or only the tapped points if no route
            // geometry exists yet.
            val displayList = if (this.routeResult.isEmpty()) this.pointList else this.routeResult
            fitCameraToPoints(displayList)
            val currentState = getUiState()
            val hasRoutePoints = hasCompleteRoute()
            setUiState(
                currentState.copy(
                    routeLoading = false,
                    routeStatusText = buildRouteSummary(),
                    routeSavable = hasRoutePoints
                )
            )
        }
    }

    private fun hasValidTrack(): Boolean = getUiState().hasTrack

    companion object {

        private fun handleMarkerClickOf(activity: MainMapsComposeActivity, marker: Marker): Boolean {
            // Returning true consumes the click. Route-stop markers add themselves as a route
            // point only while planning, named from the snippet, then the title, then 路线点.
            if (activity.alignedStops.contains(marker)) {
                if (activity.getUiState().routePlanning) {
                    activity.moveCamera(marker.position)
                    val pointName = marker.snippet?.takeIf { !it.isBlank() }
                        ?: marker.title?.takeIf { !it.isBlank() } ?: "路线点"
                    activity.addRoutePoint(marker.position, pointName)
                }
                return true
            } else if (activity.infoMarkerList.contains(marker)) {
                return true
            } else {
                // Other markers go to the cluster controller. Without one, the click is not
                // consumed.
                return activity.locationClient?.onMarkerClick(marker) ?: false
            }
        }

        @Composable
        private fun composeTopBar(activity: MainMapsComposeActivity) {
            u0.m({ activity.requestCameraPermission() }) {
                ToolbarIcons.primaryIcon()
            }
        }

        private fun clearEditingStateActionOf(activity: MainMapsComposeActivity) {
            activity.resetEditingState()
        }

        private fun handleNeClickOf(activity: MainMapsComposeActivity) {
            activity.refreshPlanning()
        }

        @Composable
        private fun composeBottomBar(activity: MainMapsComposeActivity) {
            u0.m({ handleBottomBarClickOf(activity) }) {
                ToolbarIcons.secondaryIcon()
            }
        }

        private fun hideSelectedShapeActionOf(activity: MainMapsComposeActivity) {
            activity.hideSelectedShape()
        }

        private fun saveTrackNameOf(
            id: Track.Id,
            activity: MainMapsComposeActivity,
            input: EditText,
            dialog: DialogInterface,
            which: Int
        ) {
            // The id is read before finishing the recording, so the detail screen opens for the
            // track that was just saved.
            val trackId = id.getId()
            activity.bottomBarController?.finishRecording(input.text?.toString())
            // Resets the track UI to zero points and not recording.
            activity.refreshTrackUiState(0, false)
            Toast.makeText(activity, "轨迹已保存", 0).show()
            val intent = Intent(activity, TrackDetailComposeActivity::class.java)
            intent.putExtra("extra_track_id", trackId)
            activity.startActivity(intent)
        }
    }

}
