package com.zalronex.coordinatemap.Activity

import android.content.Intent
import android.graphics.Point
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.MutableState
import cluster.MarkerClusterHelper
import com.amap.api.location.AMapLocation
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.zalronex.coordinatemap.DataModel.Common.BaseApi
import com.zalronex.coordinatemap.DataModel.Common.HttpControl
import app.coordinate.CoordinateDialog
import app.coordinate.GeometrySyncer
import app.coordinate.MapAppPicker
import app.coordinate.MapCenterResolver
import app.coordinate.PendingSaveController
import app.coordinate.PointEditNavigator
import app.drawing.DistanceLabelOverlay
import app.drawing.DrawPath
import app.map2.GeometrySaver
import app.map2.MarkerDragHandler
import app.map2.MarkerEditor
import geo.DmsConverter
import app.export.GestureHandler
import location2.LocationHelper
import app.mainmap.ui.MainMapDataFilter
import mainmap.MainMapUiState
import app.map.MapOverlayManager
import app.map.MapStyleController
import app.map.MarkerItem
import app.circle.model.ExtendedRecord
import model.PolylineRecord
import app.circle.model.RoomPoint
import app.map.util.MapInfo
import app.map.util.MapIntentKeys
import online.OnlineMapHelper
import track.RoutePathOverlay
import app.export2.TrackPainter
import app.export2.TrackRepository
import java.text.DecimalFormat
import java.util.Locale

open class MainMapsComposeActivity : AppCompatActivity() {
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


    private var overlayController: DistanceLabelOverlay? = null
    private var pointCount = 0
    private var editVersion = 0
    private var selectedItem: MarkerItem? = null
    private var totalDistance = 0f
    private var totalDuration = 0L
    private var mapView: MapView? = null
    private var routePlanningEnabled = false
    private var locationClient: MarkerClusterHelper? = null
    private var lastLocation: AMapLocation? = null
    private var dragHelper: GeometrySaver? = null
    private var arrowPainter: MarkerEditor? = null
    private var startPoint: LatLng? = null
    private var activeDrawTool: MarkerDragHandler? = null
    private var trackLayer: GestureHandler? = null
    private var endPoint2: LatLng? = null
    private var markerLayer: MapOverlayManager? = null
    private var panelController: PendingSaveController? = null
    private var autoLocate = false
    private var drawController: PointEditNavigator? = null
    private var locationController: LocationHelper? = null
    private var areaLayer2: MapAppPicker? = null
    private var circleLayer: MapCenterResolver? = null
    private var dialogController: GeometrySyncer? = null
    private var areaLayer3: CoordinateDialog? = null
    private var cameraController2: MapStyleController? = null
    private var screenPoint2: Point? = null
    private var routeLayer: RoutePathOverlay? = null
    private var bottomBarController: TrackPainter? = null
    private var areaLayer: TrackRepository? = null
    private var circleRadius = 0.0
    private var currentTask = DrawPath()
    private var currentName = ""
    private var pendingNote = ""

    private lateinit var coordinateFormat: DecimalFormat

    /**
     * Entries may be null, and pointNameList is kept in step with this list by position.
     */
    private val pointList: ArrayList<LatLng?> = ArrayList()
    private val pointNameList: ArrayList<String?> = ArrayList()
    private val lastSegments: ArrayList<ArrayList<LatLng?>> = ArrayList()
    private var routeResult: List<LatLng?> = emptyList()

    private var mapProvider = MapProvider.AMAP
    private var pickMode: RoutePointType? = null
    private var startName: String? = null
    private var endName: String? = null

    private val viaPoints: ArrayList<LatLng?> = ArrayList()
    private val routePointNames: ArrayList<String?> = ArrayList()
    private val routeCache: HashMap<String, List<LatLng>> = HashMap()

    private lateinit var centerInfoState: MutableState<MainMapDataFilter>
    private lateinit var loadingState: MutableState<Boolean>
    private lateinit var modeState: MutableState<Int>

    private lateinit var circleSaveLauncher: ActivityResultLauncher<Intent?>


    private fun createOnlineHelper(): OnlineMapHelper {
        return OnlineMapHelper(object : OnlineMapHelper.Callback {
            override fun createApi(): BaseApi {
                // The Retrofit instance is obtained with the application context rather than the
                // activity.
                val retrofit = HttpControl.getInstance(this@MainMapsComposeActivity.applicationContext).retrofit
                return retrofit.create(BaseApi::class.java)
            }

            override fun hideLoading() {
                setUiState(getUiState().copy(loading = false))
            }

            override fun showPointData(id: Long) {
                data.showPointDataById(id)
            }

            override fun refreshModeState() {
                setUiState(
                    getUiState().copy(
                        modeAddressText = getModeAddressText(),
                        measureMode = isMeasureMode()
                    )
                )
            }

            // Returns null when no online file has this name.
            override fun findOnlineFileId(name: String?): Long? {
                val file = data.findRoomOlByName(name)
                if (file != null) {
                    return file.id
                }
                return null
            }

            override fun showLoading() {
                setUiState(getUiState().copy(loading = true))
            }

            override fun createPolyline(fileId: Long, sqlPolyline: PolylineRecord): PolylineRecord? {
                return data.createOnlineRoomPolyline(fileId, sqlPolyline)
            }

            override fun createPointData(fileId: Long, pointData: RoomPoint): RoomPoint? {
                return data.createOnlineRoomPointData(fileId, pointData)
            }

            override fun createPolygon(fileId: Long, sqlPolygon: ExtendedRecord): ExtendedRecord? {
                return data.createOnlineRoomPolygon(fileId, sqlPolygon)
            }

            override fun stopFollowMode() {
                setFollowMode(false)
            }

            override fun showToast(message: String, duration: Int) {
                Toast.makeText(this@MainMapsComposeActivity, message, duration).show()
            }

            override fun getSelectedOnlineMapId(): String? {
                return data.spfOlMapSet.getString(MapIntentKeys.MAP_ID, null)
            }

            override fun runInTransaction(runnable: Runnable) {
                data.runInRoomTransaction(runnable)
            }

            override fun showPolygon(sqlPolygon: ExtendedRecord) {
                data.showRoomSqlPolygon(sqlPolygon)
            }

            // Returns null when the file could not be created.
            override fun createOnlineFile(name: String?): Long? {
                val file = data.createRoomOlFile(name)
                if (file != null) {
                    return file.id
                }
                return null
            }

            override fun onFollowModeChanged(enabled: Boolean) {
                applyFollowMode(enabled)
            }

            override fun deleteOnlineFile(id: Long) {
                data.deleteRoomOlFileById(id)
            }

            override fun showPolyline(sqlPolyline: PolylineRecord) {
                data.showRoomSqlPolyline(sqlPolyline)
            }
        })
    }


    private fun getDataFilter(): MainMapDataFilter {
        return centerInfoState.value
    }


    private fun clearSelectedPoint() {
        // No-op when nothing is selected. The UI flag is only cleared after the item is hidden.
        val item = selectedItem ?: return
        hideSelectedPoint(item)
        selectedItem = null
        setUiState(getUiState().copy(selectedPointVisible = false))
    }


    // Removes every whitespace character, not only the leading and trailing ones.
    private fun trimWhitespace(text: String): String {
        return Regex("\\s+").replace(text, "").trim()
    }


    private fun getRoomPoints(filter: MainMapDataFilter): List<RoomPoint> {
        // If the filter selects a hidden local file, all points are loaded instead of only shown
        // ones, so that file's points are included.
        val hasSelectedHiddenLocalFile = filter.hasSelectedHiddenLocalFileIds()
        val pointList: List<RoomPoint> = if (hasSelectedHiddenLocalFile) {
            data.getAllRoomPoints()
        } else {
            data.getShowRoomPoints()
        }
        return pointList
    }


    private fun startAreaViaMode() {
        // Both via modes are ignored while route planning is off or a route search is running.
        if (routePlanningEnabled && !getUiState().routeSearching) {
            // Without a start point, the pick mode switches to choosing the start and the via mode
            // is not entered.
            if (startPoint == null) {
                pickMode = RoutePointType.START
                showRouteHint("请先设置起点，再圈选途经点")
                Toast.makeText(this, "请先设置起点", Toast.LENGTH_SHORT).show()
                return
            }
            // Route state is reset before the new pick mode is set, so the reset cannot overwrite
            // it.
            resetRouteState()
            pickMode = RoutePointType.VIA_AREA
            showRouteHint("已切换到圈选途经点模式，请长按地图后拖动画范围")
            Toast.makeText(this, "长按地图并拖动，可批量圈选途经点", Toast.LENGTH_SHORT).show()
        }
    }


    private fun clearMeasurement() {
        // Nothing is cleared when no measurement points exist.
        if (pointCount <= 0) {
            return
        }
        clearMeasureOverlays()
        overlayController?.clear()
        bottomBarController?.clear()
        areaLayer?.clear()
        // The route card stays, refreshed with the planning status, while the current task still
        // has points. Otherwise it is hidden.
        if (pointCount > 0 && currentTask.points.isNotEmpty()) {
            updateRouteCard(getRoutePlanningStatusText())
            return
        }
        hideRouteCard()
    }


    private fun formatCircleCenter(latitude: Double, longitude: Double): String {
        val format = getCoordinateDisplayFormat()
        // Display format "1" uses coordinateFormat decimals. Any other value uses
        // degrees-minutes-seconds via DmsConverter.
        return "圆心：" + (if (format == "1") coordinateFormat.format(latitude) else DmsConverter.toDms(latitude)) + ", " +
            (if (format == "1") coordinateFormat.format(longitude) else DmsConverter.toDms(longitude))
    }


    private fun resetCenterInfo() {
        dialogController?.clear()
        areaLayer2?.dismiss()
        selectedItem = null
        currentName = ""
        // Incremented on every reset, so a value read before the reset no longer matches
        // afterwards.
        editVersion++
        setUiState(
            getUiState().copy(
                selectedPointVisible = false,
                pointEditVisible = false,
                centerInfoVisible = false
            )
        )
    }


    private fun getMapProviderLabel(): String {
        return this.mapProvider.label
    }


    private fun getModeValue(): Int {
        return modeState.value
    }


    // Improves the visiting order with 2-opt swaps until no swap shortens the route.
    private fun optimizeRouteOrder(order: List<Int>, distances: Array<FloatArray>): List<Int> {
        // Orders of four or fewer entries are returned unchanged. In longer orders the loops keep
        // route[0] and the last entry fixed and only reverse runs between them, so start and end
        // stay in place.
        if (order.size <= 4) {
            return order
        }
        val route = order.toMutableList()
        var improved = true
        while (improved) {
            improved = false
            for (i in 1 until route.size - 2) {
                for (j in i + 1 until route.size - 1) {
                    // Every entry of order is used as a row and column index into distances, so
                    // each must be below the matrix size.
                    val current = distances[route[i - 1]][route[i]] + distances[route[j]][route[j + 1]]
                    // A swap counts only if it saves more than 0.5. With a symmetric distance
                    // matrix, every swap shortens the route by over 0.5, so the loop must end.
                    // Example: edges 10 + 10 = 20 against 9.8 + 9.8 = 19.6 gives 19.6 + 0.5 =
                    // 20.1, which is not below 20, so no swap.
                    if (distances[route[i - 1]][route[j]] + distances[route[i]][route[j + 1]] + 0.5f < current) {
                        // Reversing route[i..j] in place replaces edges (i-1, i) and (j, j+1) with
                        // (i-1, j) and (i, j+1). The edges inside the run are only traversed in
                        // the opposite direction.
                        route.subList(i, j + 1).reverse()
                        improved = true
                    }
                }
            }
        }
        return route
    }


    private fun formatLatLng(latLng: LatLng): String {
        // Locale.US keeps the decimal separator a dot whatever the device locale. Example:
        // 39.9042, 116.4074 gives "39.904200,116.407400".
        return String.format(Locale.US, "%.6f,%.6f", latLng.latitude, latLng.longitude)
    }


    private fun getRoomPolygons(filter: MainMapDataFilter): List<ExtendedRecord> {
        val hasSelectedHiddenLocalFile = filter.hasSelectedHiddenLocalFileIds()
        // Same rule as getRoomPoints, applied to polygons.
        val polygonList: List<ExtendedRecord> = if (hasSelectedHiddenLocalFile) {
            data.getAllRoomPolygons()
        } else {
            data.getShowRoomPolygons()
        }
        return polygonList
    }


    private fun startTapViaMode() {
        if (routePlanningEnabled && !getUiState().routeSearching) {
            if (startPoint == null) {
                pickMode = RoutePointType.START
                showRouteHint("请先设置起点，再添加途经点")
                Toast.makeText(this, "请先设置起点", Toast.LENGTH_SHORT).show()
                return
            }
            // Same ordering as in startAreaViaMode: reset first, then set VIA_TAP.
            resetRouteState()
            pickMode = RoutePointType.VIA_TAP
            showRouteHint("点击地图或地图图标添加途经点")
        }
    }


    private fun applyLocation(location: AMapLocation) {
        val data = computeCirclePoints(LatLng(location.latitude, location.longitude), 2)
        val address = location.address
        val cleanAddress = trimWhitespace(address ?: "")
        // The cleaned address is stored as the pending note, and buildMapInfo later uses it as the
        // title.
        this.pendingNote = cleanAddress
        val builder = StringBuilder()
        builder.append("精度：" + DecimalFormat("0.0").format(location.accuracy) + "米")
        // Zero or negative altitude is left out of the info line. Accuracy is always shown with
        // one decimal, e.g. 12.34 becomes "12.3米".
        if (location.altitude > 0.0) {
            builder.append("  海拔：" + DecimalFormat("0.0").format(location.altitude) + "米")
        }
        val info = builder.toString()
        val uiState = getUiState()
        val note = this.pendingNote
        setUiState(
            uiState.copy(
                centerInfoVisible = true,
                centerTitle = if (note.isBlank()) cleanAddress else note,
                centerSubtitle = this.coordinateFormat.format(data.positionC.latitude) + ", " + this.coordinateFormat.format(
                    data.positionC.longitude
                ),
                centerSubtitleExtra = info
            )
        )
        loadPointDetails(data.positionC, cleanAddress)
    }


    private fun buildMapInfo(location: AMapLocation): MapInfo {
        val data = computeCirclePoints(LatLng(location.latitude, location.longitude), 2)
        val mapInfo = MapInfo()
        // The pending note wins as the title. When it is blank, the location's address is used
        // with all whitespace removed.
        var title = this.pendingNote
        if (title.isBlank()) {
            val address = location.address
            title = trimWhitespace(address ?: "")
        }
        mapInfo.setTitle(title)
        // MapInfo fields are filled with coordinates: contact and tag take positionB, mapName and
        // mapType take positionC, and location and owner take positionA. Each value is formatted
        // by coordinateFormat.
        mapInfo.setContact(this.coordinateFormat.format(data.positionB.latitude))
        mapInfo.setTag(this.coordinateFormat.format(data.positionB.longitude))
        mapInfo.setMapName(this.coordinateFormat.format(data.positionC.latitude))
        mapInfo.setMapType(this.coordinateFormat.format(data.positionC.longitude))
        mapInfo.setLocation(this.coordinateFormat.format(data.positionA.latitude))
        mapInfo.setOwner(this.coordinateFormat.format(data.positionA.longitude))
        if (location.altitude > 0.0) {
            // Url carries the altitude only when it is above zero. Otherwise it stays unset.
            mapInfo.setUrl(DecimalFormat("0.0").format(location.altitude))
        }
        mapInfo.setImagePath(null)
        mapInfo.setActivity("mainactivity")
        return mapInfo
    }


    private fun buildRouteSnapshot(): RouteSnapshot {
        // Every list is copied with toList or map, so later changes to the activity's lists do not
        // show up in the snapshot.
        return RouteSnapshot(
            mapProvider = this.mapProvider,
            pointList = this.pointList.toList(),
            pointNameList = this.pointNameList.toList(),
            lastSegments = this.lastSegments.map { it.toList() },
            routeResult = this.routeResult.toList(),
            totalDistance = this.totalDistance,
            totalDuration = this.totalDuration,
            pickMode = this.pickMode,
            startPoint = this.startPoint,
            startName = this.startName,
            endPoint2 = this.endPoint2,
            endName = this.endName,
            autoLocate = this.autoLocate,
            viaPoints = this.viaPoints.toList(),
            routePointNames = this.routePointNames.toList(),
            routeSummaryText = getUiState().routePlanningStatusText
        )
    }


    private fun getOnlineMapLabel(): String {
        // Returns an empty label unless Tianditu is selected. A missing or blank stored map name
        // falls back to "在线地图".
        if (!isTiandituSelected()) {
            return ""
        }
        val spfOlMapSet = data.spfOlMapSet
        return spfOlMapSet.getString(MapIntentKeys.MAP_NAME, null)?.takeIf { it.isNotBlank() } ?: "在线地图"
    }


    private fun isLoading(): Boolean {
        return loadingState.value
    }


    private data class PlannedRouteSaveTarget(
        val id: Long,
        val displayName: String,
        val online: Boolean
    )
}
