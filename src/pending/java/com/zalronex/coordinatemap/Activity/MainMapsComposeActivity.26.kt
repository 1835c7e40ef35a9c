package com.zalronex.coordinatemap.Activity

import androidx.appcompat.app.AppCompatActivity
import com.amap.api.location.AMapLocation
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import app.export.GestureHandler
import app.export2.RouteOverlay
import app.export2.TrackPainter
import app.export2.TrackRepository
import app.coordinate.GeometrySyncer
import app.coordinate.MapAppPicker
import app.coordinate.MapCenterResolver
import app.coordinate.PendingSaveController
import app.coordinate.PointEditNavigator
import app.map.MapOverlayManager
import launcher.ResultLauncher
import location2.LocationHelper
import map.cluster.ClusterManager
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashMap

class MainMapsComposeActivity : AppCompatActivity() {

    private data class DrivingRouteLegRenderStyle(
        val segmentColor: Int,
        val casingColor: Int,
        val lineWidth: Float,
        val casingWidth: Float,
        val dotted: Boolean,
        val arrowSpacingMeters: Float
    )

    private data class DrivingRouteArrowSample(
        val position: LatLng,
        val bearing: Float
    )

    /**
     * One LatLng per coordinate system: WGS, GCJ and Baidu.
     */
    private data class PointCoordinateSnapshot(
        val wgs: LatLng,
        val gcj: LatLng,
        val baidu: LatLng
    )

    // Coordinates already formatted as text for export.
    private data class PointExportCoordinates(
        val wgsLatitude: String,
        val wgsLongitude: String,
        val gcjLatitude: String,
        val gcjLongitude: String,
        val baiduLatitude: String,
        val baiduLongitude: String
    )

    private data class ShortestRouteDistanceResult(
        val fromIndex: Int,
        val toIndex: Int,
        val distanceMeters: Float
    )

    private data class PlannedRouteSaveTarget(
        val id: Long,
        val displayName: String,
        val online: Boolean
    )

    /**
     * A data class copy() is shallow: the lists are shared, not duplicated. equals() compares them
     * by content.
     */
    private data class PlannedRouteSaveSnapshot(
        val target: PlannedRouteSaveTarget,
        val shortestMode: Boolean,
        val waypoints: List<LatLng>,
        val waypointLabels: List<String>,
        val routePoints: List<LatLng>,
        val legPoints: List<LatLng>,
        val distanceMeters: Float,
        val durationSeconds: Long
    )

    // State of the route planner, kept so that an edit can be undone.
    private data class RoutePlanningUndoSnapshot(
        val drivingRouteProvider: MapProvider,
        val drivingRouteWaypoints: List<LatLng>,
        val drivingRouteWaypointLabels: List<String>,
        val drivingRouteLegPoints: List<LatLng>,
        val drivingRoutePoints: List<LatLng>,
        val drivingRouteTotalDistanceMeters: Float,
        val drivingRouteTotalDurationSeconds: Long,
        val shortestRouteSelectionMode: RoutePointType,
        val shortestRouteStartPoint: LatLng?,
        val shortestRouteStartLabel: String,
        val shortestRouteEndPoint: LatLng?,
        val shortestRouteEndLabel: String,
        val shortestRouteEndExplicit: Boolean,
        val shortestRouteViaWaypoints: List<LatLng>,
        val shortestRouteViaLabels: List<String>,
        val routePlanningStatusText: String
    )

    /**
     * Snapshots hold their lists by reference, so each list pushed here must not be one that is
     * edited later. Otherwise undo brings back the edited state.
     */
    private val undoStack = ArrayDeque<RoutePlanningUndoSnapshot>()
    /**
     * Values are typed as Any, so every read needs a cast that is checked only at run time.
     */
    private val routeCache = HashMap<String, Any>()
    private lateinit var geometrySyncer: GeometrySyncer
    private lateinit var locationClient: ClusterManager
    private lateinit var bottomBarController: TrackPainter
    private lateinit var locationController: LocationHelper
    private lateinit var panelController: PendingSaveController
    private lateinit var routeLayer: RouteOverlay
    private lateinit var markerLayer: MapOverlayManager
    private lateinit var mapView: MapView
    private var startPoint: LatLng? = null
    private var endPoint2: LatLng? = null
    /**
     * Starts as null, before any point type has been chosen.
     */
    private var pickMode: RoutePointType? = null
    /**
     * Via points and their labels are kept in two separate lists. Nothing in the types keeps their
     * sizes equal.
     */
    private val viaPoints = ArrayList<LatLng>()
    private val viaLabels = ArrayList<String>()
    /**
     * This is lateinit, so reading it before the first assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var statusText: String
    private lateinit var areaLayer2: MapAppPicker
    private lateinit var trackLayer: GestureHandler
    private lateinit var circleLayer: MapCenterResolver
    private lateinit var areaLayer: TrackRepository

    private lateinit var drawController: PointEditNavigator

    private lateinit var galleryLauncher: ResultLauncher

    private lateinit var editLauncher: ResultLauncher

    private var lastLocation: AMapLocation? = null
    private var selectedIndex: Int? = null
    private var dirty = false
    private var busy = false
    /**
     * Each provider pairs an ASCII code with a Chinese label.
     */
    private enum class MapProvider(val code: String, val label: String) {
        AMAP("amap", "高德"),
        TIANDITU("tianditu", "天地图")
    }

    /**
     * There are two ways to add via points: a single tap (VIA_TAP) or a long-press area selection
     * (VIA_AREA).
     */
    private enum class RoutePointType(val code: String, val label: String) {
        START("start", "设置起点"),
        END("end", "设置终点"),
        VIA_TAP("via_tap", "点击添加途经点"),
        VIA_AREA("via_area", "长按圈选途经点")
    }

}
