package com.zalronex.coordinatemap.Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.zalronex.coordinatemap.Activity.settings.SettingActivity;
import com.zalronex.coordinatemap.Activity.tools.MeasureActivity;
import controller.CoordinateController;
import controller.LayerController;
import controller.PointActionController;
import controller.SearchController;
import location.LocationHelper;
import mapui.MapDisplayOptions;
import marker.MarkerManager;
import marker.SelectedMarker;
import measure.MeasureDataSaver;
import measure.MeasureOverlay;
import measuredata.MeasureData;
import app.circle.model.LogRecord;
import toolpanel.ToolPanelController;
import track.TrackOverlayManager;
import track.TrackPlayer;
import track.TrackRecorder;
import app.track.TrackVisibilityStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

open class MainMapsComposeActivity : AppCompatActivity() {

    // region Fields
    private var measureInputMode = 0
    private var drawnPointCount = 0
    private var navigationRequestCount = 0
    private var locationSaveCount = 0
    private var isEditingPoint = false
    private var selectedMarker: SelectedMarker? = null
    private var routeDistance = 0f
    private var routeDuration = 0L
    private var currentLocation: AMapLocation? = null
    private var trackRecorder: TrackRecorder? = null
    private var trackOverlayManager: TrackOverlayManager? = null
    private var routeStart: LatLng? = null
    private var trackPlayer: TrackPlayer? = null
    private var locationHelper: LocationHelper? = null
    private var routeEnd: LatLng? = null
    private var pointController: PointActionController? = null
    private var hasCustomRouteEnd = false
    private var layerController: LayerController? = null
    private var toolPanelController: ToolPanelController? = null
    private var coordinateController: CoordinateController? = null
    private var searchController: SearchController? = null
    private var markerManager: MarkerManager? = null
    private var isRoutePlanning = false
    private var selectedRouteIndex = 0
    private var measureSaver: MeasureDataSaver? = null
    private var measureOverlay: MeasureOverlay? = null
    private var measuredLength = 0.0
    private var measureData = MeasureData()
    private var coordinateType = 2
    private val pendingTrackIds = LinkedHashSet<Long>()
    private val displayedTrackIds = LinkedHashSet<Long>()
    private var searchKeyword = ""
    private val routeWaypoints = ArrayList<LatLng>()
    private val routeWaypointNames = ArrayList<String>()
    private val routeTrackPoints = ArrayList<LatLng>()
    private var routeResults: List<Any> = emptyList()
    private var routeTapMode: RoutePointType? = null
    private var routeStartName: String? = null
    private var routeEndName: String? = null
    private val viaPoints = ArrayList<LatLng>()
    private val viaPointNames = ArrayList<String>()
    private val routeCache = HashMap<String, Any>()
    private val measureLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // Overlays are refreshed before the returned data is handled.
                refreshMeasureOverlays()
                handleMeasureResult(result.data)
            }
        }
    // endregion

    companion object

    private data class DrivingRouteArrowSample(val position: LatLng, val bearing: Float)

    private enum class MapProvider(val key: String, val label: String) {
        AMAP("amap", "\u9ad8\u5fb7"),
        TIANDITU("tianditu", "\u5929\u5730\u56fe")
    }

    private enum class RoutePointType(val key: String, val label: String) {
        START("start", "\u8bbe\u7f6e\u8d77\u70b9"),
        END("end", "\u8bbe\u7f6e\u7ec8\u70b9"),
        VIA_TAP("via_tap", "\u70b9\u51fb\u6dfb\u52a0\u9014\u7ecf\u70b9"),
        VIA_AREA("via_area", "\u957f\u6309\u5708\u9009\u9014\u7ecf\u70b9")
    }

    private fun saveCurrentLocation() {
        val location = currentLocation
        // Without a location fix, nothing is saved and the counter stays unchanged.
        if (location == null) {
            Toast.makeText(this, "\u6682\u672a\u83b7\u53d6\u5f53\u524d\u4f4d\u7f6e", Toast.LENGTH_SHORT).show()
            return
        }
        pointController?.savePoint(pointFromLocation(location))
        locationSaveCount++
        updateUiState(currentUiState().copy(isActionMenuExpanded = false))
    }

    // Removes overlays of tracks that are no longer visible and shows newly visible ones.
    private fun syncVisibleTracks() {
        // Pending ids count as already shown, so a track that is still loading is not requested a
        // second time. Pending ids are also checked for staleness, so a track hidden while it
        // loads is removed as well.
        val visibleIds = LinkedHashSet<Long>(TrackVisibilityStore.getVisibleTrackIds(this))
        val staleIds = LinkedHashSet<Long>()
        staleIds.addAll(displayedTrackIds)
        staleIds.addAll(pendingTrackIds)
        staleIds.removeAll(visibleIds)
        for (trackId in staleIds) {
            trackOverlayManager?.removeTrack(trackId)
            displayedTrackIds.remove(trackId)
            pendingTrackIds.remove(trackId)
        }
        for (trackId in visibleIds) {
            if (!displayedTrackIds.contains(trackId) && !pendingTrackIds.contains(trackId)) {
                // Tracks brought in by a sync never move the camera. The ids come from a
                // LinkedHashSet, so they are shown in the order the visibility store returns them.
                showTrack(trackId, null, moveCamera = false)
            }
        }
    }

    private fun applySearchKeyword(keyword: String) {
        val normalized = normalizeKeyword(keyword)
        searchKeyword = normalized
        // Falls back to the normalized keyword when there is no controller or no resolved name.
        val displayText = searchController?.resolveName(normalized) ?: normalized
        updateUiState(currentUiState().copy(searchText = displayText))
    }

    private fun viaPointLabels(): List<String> {
        // Labels are numbered by position starting at 1, so three via points get suffixes 1, 2 and
        // 3. The stored names are ignored.
        return viaPointNames.mapIndexed { index, _ -> "\u9014\u5f84" + (index + 1) }
    }

    private fun navigateToSearchTarget() {
        // The target is read before the search is cleared further down, because clear() may drop
        // it.
        val target = searchController?.targetPosition()
        if (target == null) {
            Toast.makeText(this, "\u672a\u83b7\u53d6\u5230\u76ee\u6807\u4f4d\u7f6e", Toast.LENGTH_SHORT).show()
            return
        }
        val point = pointFromLatLng(target)
        val converted = convertCoordinate(target, coordinateType)
        searchController?.clear()
        coordinateController?.showPoint(point, target, converted.position.latitude, converted.position.longitude)
        selectedMarker = null
        searchKeyword = ""
        navigationRequestCount++
        updateUiState(
            currentUiState().copy(
                showMarkerPanel = false,
                isSearchResultVisible = false,
                isActionMenuExpanded = false
            )
        )
    }

    private fun formatDuration(millis: Long): String {
        // Negative input is treated as zero, and hours are not wrapped at 24. For example, 3 725
        // 000 ms is 3725 s, which gives 01:02:05, and 90 000 s gives 25:00:00.
        val totalSeconds = millis.coerceAtLeast(0L) / 1000L
        val hours = totalSeconds / 3600L
        val minutes = totalSeconds % 3600L / 60L
        val seconds = totalSeconds % 60L
        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    private fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
    }

    private fun editSelectedPoint() {
        val point = selectedMarker?.markerData?.pointData ?: return
        // When a stored record exists, its pointId and dataId take priority over the marker's own
        // values. Otherwise the marker's point is edited as it is.
        val roomPoint = data.findRoomPointDataById(point.id)
        val dataId = roomPoint?.dataId ?: point.dataId
        val pointData = roomPoint?.pointId?.let { data.getPointDataParcelById(it, dataId) } ?: point
        pointData.setSourceActivity("waypointactivity")
        // A point without a stored data id has not been saved yet.
        val isNew = if (roomPoint != null) roomPoint.dataId == null else point.dataId <= 0L
        isEditingPoint = true
        pointController?.editPoint(pointData, isNew)
        updateUiState(currentUiState().copy(showMarkerPanel = false))
    }

    private fun openMeasure() {
        // Nothing is drawn yet, so the method returns without a message.
        if (drawnPointCount <= 0) {
            return
        }
        measureOverlay?.stopDrawing()
        // The coordinate type is set before any branch, so both the in-place save and the launched
        // activity carry it.
        measureData.setCoordinateType(coordinateType)
        val type = measureData.type
        // Type 1 needs at least 2 points and type 2 needs at least 3. Other types go on without a
        // count check.
        if (type != 1) {
            if (type == 2 && measureData.pointCount < 3) {
                Toast.makeText(this, "\u70b9\u6570\u5c11\u4e8e3\uff0c\u65e0\u6cd5\u751f\u6210\u9762\u79ef", Toast.LENGTH_SHORT).show()
                return
            }
        } else if (measureData.pointCount < 2) {
            Toast.makeText(this, "\u70b9\u6570\u5c11\u4e8e2\uff0c\u65e0\u6cd5\u751f\u6210\u7ebf\u6bb5", Toast.LENGTH_SHORT).show()
            return
        }
        // Already stored measurements are updated in place after confirmation.
        if (measureData.id > 0L) {
            AlertDialog.Builder(this).setTitle("\u63d0\u793a").setMessage("\u786e\u5b9a\u66f4\u6539\u6570\u636e\u5417?")
                .setPositiveButton("\u66f4\u6539") { _, _ ->
                    measureSaver?.save(measureData)
                    refreshMeasureOverlays()
                }
                .setNegativeButton("\u53d6\u6d88", null).show()
            return
        }
        val intent = Intent(this, MeasureActivity::class.java)
        intent.putExtra("ACTIVITY", "mainActivity")
        intent.putExtra("parceldata", measureData)
        measureLauncher.launch(intent)
    }

    private fun rebuildRoute() {
        // Every old result is dropped first, so an empty waypoint list leaves no stale route
        // drawn.
        routeResults = emptyList()
        routeTrackPoints.clear()
        routeDistance = 0f
        routeDuration = 0L
        clearRouteResult()
        routeWaypoints.clear()
        routeWaypointNames.clear()
        routeWaypoints.addAll(collectRouteWaypoints())
        routeWaypointNames.addAll(collectRouteWaypointNames())
        drawRouteWaypoints()
        // planRoute gets a copy, so clearing routeWaypoints in a later rebuild does not change the
        // list it is working on.
        val points = routeWaypoints.toList()
        if (points.isNotEmpty()) {
            // No route is planned when there are no waypoints. The waypoints are still drawn
            // above.
            planRoute(points)
        }
    }

    private fun setRouteEnd(position: LatLng, name: String) {
        val start = routeStart
        if (start == null) {
            routeTapMode = RoutePointType.START
            showRouteHint("\u8bf7\u5148\u8bbe\u7f6e\u8d77\u70b9\uff0c\u518d\u8bbe\u7f6e\u7ec8\u70b9")
            Toast.makeText(this, "\u8bf7\u5148\u8bbe\u7f6e\u8d77\u70b9", Toast.LENGTH_SHORT).show()
            return
        }
        // Positions within 1 m of a via point are treated as the same place, so a via point can
        // never also be the end.
        if (viaPoints.any { AMapUtils.calculateLineDistance(it, position) <= 1.0f }) {
            showRouteHint("\u8be5\u70b9\u5df2\u662f\u9014\u7ecf\u70b9\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u4f4d\u7f6e\u4f5c\u4e3a\u7ec8\u70b9")
            Toast.makeText(this, "\u8be5\u70b9\u5df2\u662f\u9014\u7ecf\u70b9", Toast.LENGTH_SHORT).show()
            return
        }
        // Old overlays are cleared before any state changes. The early returns above leave the
        // current route on screen.
        clearRouteOverlays()
        // An end within 1 m of the start makes the route a round trip. The end reverts to the
        // start and is no longer treated as custom.
        if (AMapUtils.calculateLineDistance(start, position) <= 1.0f) {
            routeEnd = start
            routeEndName = routeStartName
            hasCustomRouteEnd = false
            routeTapMode = RoutePointType.VIA_TAP
            rebuildRoute()
            showRouteHint("\u7ec8\u70b9\u5df2\u6062\u590d\u4e3a\u540c\u8d77\u70b9\uff0c\u53ef\u7ee7\u7eed\u6dfb\u52a0\u9014\u7ecf\u70b9")
        } else {
            routeEnd = position
            routeEndName = name
            hasCustomRouteEnd = true
            routeTapMode = RoutePointType.VIA_TAP
            rebuildRoute()
            showRouteHint(
                "\u5df2\u8bbe\u7f6e\u7ec8\u70b9\u201c" + name
                        + "\u201d\uff0c\u73b0\u5728\u53ef\u7ee7\u7eed\u6dfb\u52a0\u9014\u7ecf\u70b9"
            )
        }
        updateUiState(currentUiState().copy(showMarkerPanel = false, showRoutePointDialog = false))
    }

    private fun routeFileName(shortest: Boolean): String {
        // The timestamp only has second resolution, so two names made within the same second are
        // the same.
        return (if (shortest) "\u6700\u77ed\u8def\u5f84" else "\u8def\u5f84\u89c4\u5212") + "_" +
                SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
    }

    private fun createArrowIcon(color: Int, large: Boolean): BitmapDescriptor {
        val view = TextView(this)
        view.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        view.text = "\u25b2"
        view.setTextColor(color)
        // Large arrows are 12 sp and small ones are 10 sp.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (large) 12.0f else 10.0f)
        view.setTypeface(view.typeface, Typeface.BOLD)
        // The semi-transparent white halo, at alpha 180 of 255, keeps the arrow readable on dark
        // map tiles.
        view.setShadowLayer(4.0f, 0.0f, 0.0f, Color.argb(180, 255, 255, 255))
        return BitmapDescriptorFactory.fromView(view)
    }

    private fun formatTime(millis: Long): String {
        // Zero or negative times show a placeholder instead of the 1970 epoch.
        if (millis <= 0L) {
            return "--"
        }
        return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(millis))
    }

    private fun hasRequiredPermissions(): Boolean {
        // Both location and storage permission must be granted. Either one alone returns false.
        return hasLocationPermission() && hasStoragePermission()
    }

    private fun measureHint(type: Int): String {
        // Only input modes 1 and 2 get their own hints, and any other mode gets the plain tap
        // hint. Any type other than 1 is treated as area measurement.
        if (type == 1 && measureInputMode == 1) {
            return "\u70b9\u51fb\u6807\u8bb0\u70b9\u5f00\u59cb\u6d4b\u8ddd"
        }
        if (type == 1 && measureInputMode == 2) {
            return "\u957f\u6309\u5730\u56fe\u5f00\u59cb\u624b\u7ed8\u7ebf\u6bb5"
        }
        if (type == 1) {
            return "\u70b9\u51fb\u5730\u56fe\u5f00\u59cb\u6d4b\u8ddd"
        }
        if (type == 2 && measureInputMode == 1) {
            return "\u70b9\u51fb\u6807\u8bb0\u70b9\u5f00\u59cb\u6d4b\u9762"
        }
        if (type == 2 && measureInputMode == 2) {
            return "\u957f\u6309\u5730\u56fe\u5f00\u59cb\u624b\u7ed8\u9762\u8fb9\u754c"
        }
        return "\u70b9\u51fb\u5730\u56fe\u5f00\u59cb\u6d4b\u9762"
    }

    private fun openSettings() {
        startActivity(Intent(this, SettingActivity::class.java))
    }

    private fun loadRoomTexts(options: MapDisplayOptions): List<LogRecord> {
        // Chooses between all stored texts and only those flagged to show.
        return if (options.showAllTexts) {
            data.getAllRoomText()
        } else {
            data.getShowRoomText()
        }
    }

    private fun setRouteStart(position: LatLng, name: String) {
        if (viaPoints.any { AMapUtils.calculateLineDistance(it, position) <= 1.0f }) {
            showRouteHint("\u8be5\u70b9\u5df2\u662f\u9014\u7ecf\u70b9\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u4f4d\u7f6e\u4f5c\u4e3a\u8d77\u70b9")
            Toast.makeText(this, "\u8be5\u70b9\u5df2\u662f\u9014\u7ecf\u70b9", Toast.LENGTH_SHORT).show()
            return
        }
        clearRouteOverlays()
        routeStart = position
        routeStartName = name
        val end = routeEnd
        // If there is no custom end, the end moves with the start. A custom end is kept unless the
        // new start lands within 1 m of it.
        if (hasCustomRouteEnd && end != null) {
            // A custom end that coincides with the new start falls back to the start.
            if (AMapUtils.calculateLineDistance(end, position) <= 1.0f) {
                routeEnd = position
                routeEndName = name
                hasCustomRouteEnd = false
            }
        } else {
            routeEnd = position
            routeEndName = name
            hasCustomRouteEnd = false
        }
        // Only the end is still open when it follows the start, so the next tap sets the end.
        // Otherwise the next tap adds a via point.
        routeTapMode = if (hasCustomRouteEnd) RoutePointType.VIA_TAP else RoutePointType.END
        rebuildRoute()
        showRouteHint(
            if (hasCustomRouteEnd) "\u5df2\u8bbe\u7f6e\u8d77\u70b9\u201c" + name +
                    "\u201d\uff0c\u53ef\u7ee7\u7eed\u70b9\u51fb\u6dfb\u52a0\u9014\u7ecf\u70b9\uff0c\u6216\u91cd\u65b0\u8bbe\u7f6e\u7ec8\u70b9"
            else "\u5df2\u8bbe\u7f6e\u8d77\u70b9\u201c" + name +
                    "\u201d\uff0c\u7ec8\u70b9\u9ed8\u8ba4\u540c\u8d77\u70b9\uff1b\u8bf7\u7ee7\u7eed\u8bbe\u7f6e\u7ec8\u70b9"
        )
        updateUiState(currentUiState().copy(showMarkerPanel = false, showRoutePointDialog = false))
    }
}
