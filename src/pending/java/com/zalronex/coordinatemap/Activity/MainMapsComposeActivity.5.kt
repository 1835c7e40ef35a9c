package com.zalronex.coordinatemap.Activity

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Point
import android.util.TypedValue
import android.view.MotionEvent
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import circle.CircleDrawer
import circle.CirclePicker
import map.cluster.ClusterManager
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.zalronex.coordinatemap.Compass.CompassActivity
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity
import de.mivabex.opentracks.data.models.Track
import detail.DetailField
import app.drawing.DrawPath
import geo.CoordConverter
import java.text.DecimalFormat
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet
import kotlin.math.abs
import kotlin.math.roundToInt
import location2.LocationHelper
import mapsource.MapSourcePrefs
import measure.MeasureSession
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.planner.PlannedRouteSegment
import point.PointDetailState
import point.PointFieldLabels
import point.PointRecord
import shape.ShapeEditor
import shape.ShapeMeasurer
import track.TrackLoader
import app.export2.TrackPainter
import app.export2.TrackRepository
import translate.TranslateDispatcher

open class MainMapsComposeActivity : AppCompatActivity() {
        companion object {
                private const val TOAST_DRAW_CIRCLE_CENTER = "\u70b9\u51fb\u5730\u56fe\u9009\u62e9\u5706\u5fc3\uff0c\u518d\u8f93\u5165\u534a\u5f84"

                // Runs off the UI thread: loads the track points, then shows them on the UI thread.
                private fun loadTrackInBackground(
                        repository: TrackRepository,
                        trackId: Long,
                        activity: MainMapsComposeActivity,
                        name: String?,
                        latitude: Double?,
                        longitude: Double?,
                        moveCamera: Boolean
                ) {
                        val points = repository.loadTrackPoints(Track.Id(trackId))
                        // Painting and UI state updates are handed back to the UI thread.
                        activity.runOnUiThread { showLoadedTrack(activity, trackId, name, latitude, longitude, points, moveCamera) }
                }

                private fun showLoadedTrack(
                        activity: MainMapsComposeActivity,
                        trackId: Long,
                        name: String?,
                        latitude: Double?,
                        longitude: Double?,
                        points: List<*>,
                        moveCamera: Boolean
                ) {
                        val painter = activity.trackPainter
                        // Only one pending name and position are kept, so a later queued request
                        // overwrites an earlier one. moveCamera is not stored.
                        if (painter == null) {
                                // The painter is not ready yet; remember the request for later.
                                activity.queuedTrackIds.add(trackId)
                                activity.pendingTrackName = name
                                activity.pendingLatitude = latitude
                                activity.pendingLongitude = longitude
                                return
                        }
                        // A single point cannot form a line. The id is also dropped from the queue
                        // so the request is not retried.
                        if (points.size <= 1) {
                                activity.queuedTrackIds.remove(trackId)
                                Toast.makeText(activity, "\u8f68\u8ff9\u70b9\u592a\u5c11\uff0c\u65e0\u6cd5\u663e\u793a", Toast.LENGTH_SHORT).show()
                                return
                        }
                        painter.showTrack(trackId, points)
                        activity.shownTrackIds.add(trackId)
                        activity.queuedTrackIds.remove(trackId)
                        if (moveCamera) {
                                // An explicit position takes priority over fitting the camera to
                                // the loaded points.
                                if (latitude != null && longitude != null) {
                                        activity.animateToLocation(latitude, longitude)
                                } else {
                                        activity.moveCameraToPoints(points)
                                }
                        }
                        val state = activity.getUiState()
                        // On the Tianditu source the title ignores the passed name. Otherwise a
                        // null or blank name falls back to a label built from the track id.
                        val title = if (activity.isTiandituMap()) {
                                activity.getTiandituTrackName()
                        } else {
                                name?.takeIf { !it.isBlank() } ?: "\u8f68\u8ff9 #$trackId"
                        }
                        activity.setUiState(state.copy(title = title, trackLoading = false))
                        // The pending values are cleared only after a successful display. The
                        // early returns above leave them as they were.
                        activity.pendingTrackName = null
                        activity.pendingLatitude = null
                        activity.pendingLongitude = null
                }

                private fun onGuideConfirmed(box: CheckBox, preferences: SharedPreferences, dialog: DialogInterface, which: Int) {
                        // The hide flag is saved only when the box is ticked on confirm.
                        if (box.isChecked) {
                                preferences.edit().putBoolean("pref_hide_freehand_measure_guide", true).apply()
                        }
                }

                private fun onSupportPageClick(activity: MainMapsComposeActivity) {
                        activity.openSupportPage()
                }

                private fun onPictureClick(activity: MainMapsComposeActivity) {
                        activity.openPictureActivity()
                }

                private fun onSettingsClick(activity: MainMapsComposeActivity) {
                        activity.openSettings()
                }

                private fun onPolylineEditorClick(activity: MainMapsComposeActivity) {
                        activity.openPolylineEditor()
                }
        }

        private enum class MapProvider(val code: String, val label: String) {
                AMAP("amap", "\u9ad8\u5fb7"),
                TIANDITU("tianditu", "\u5929\u5730\u56fe")
        }

        private var pendingTrackName: String? = null
        private var pendingLatitude: Double? = null
        private var pendingLongitude: Double? = null
        private var selectionStage: Int = 0
        private var pointCount: Int = 0
        private var freehandDrawing: Boolean = false
        private var lastTouchPoint: Point? = null
        private var measurePolyline: Polyline? = null
        private var measureSession: MeasureSession? = null
        private var areaPolygon: Polygon? = null
        private var pointDetail: PointDetailState? = null
        private var selectedShape: DrawPath? = null
        private lateinit var mapView: MapView
        private var aMap: AMap? = null
        private var locationHelper: LocationHelper? = null
        private var lastLocation: AMapLocation? = null
        private var mapBounds: LatLngBounds? = null
        private var trackLoader: TrackLoader? = null
        private var zoomLevel: Int = 0
        private var trackPainter: TrackPainter? = null
        private var hasPendingRoute = false
        private var clusterManager: ClusterManager? = null
        private var selectedLatLng: LatLng? = null
        private var drawingActive: Boolean = false
        private var circlePicker: CirclePicker? = null
        private var circleDrawer: CircleDrawer? = null
        private var circleCenterPoint: Point? = null
        private var shapeMeasurer: ShapeMeasurer? = null
        private var overlayPolyline: Polyline? = null
        private var areaPolygon2: Polygon? = null
        private var translateDispatcher: TranslateDispatcher? = null
        private var circleMode: Int = 0
        private var shapeEditor: ShapeEditor? = null
        private var circleRadius: Double = 0.0
        private var currentTask: DrawPath = DrawPath()

        /**
         * Keeps insertion order and ignores repeated ids.
         */
        private val queuedTrackIds = LinkedHashSet<Long>()
        private val shownTrackIds = LinkedHashSet<Long>()
        private var pendingText: String? = null

        /**
         * Two decimals, e.g. 3.14159 becomes "3.14".
         */
        private val coordinateFormat = DecimalFormat("0.00")

        private val polylines = ArrayList<Polyline>()
        private val alignedStops = ArrayList<Marker>()

        private val pointList = ArrayList<LatLng>()
        private val pointNameList = ArrayList<String>()
        private val lastSegments = ArrayList<List<LatLng>>()
        private val viaPoints = ArrayList<LatLng>()

        private val undoStack = ArrayDeque<RouteAction>()
        private val routeCache = HashMap<HashKey, RoutePlanResult>()

        private fun drawTrackOverlays() {
                val map = aMap ?: return
                // Copies are taken before clearOverlays() so the drawing below uses the lists as
                // they were on entry.
                val routes = lastSegments.toList()
                val points = pointList.toList()
                clearOverlays()
                // With no points, the old overlays are still removed, but no route legs are drawn
                // even if segments exist.
                if (points.isEmpty()) return

                val segmentDupCounts = countDuplicateSegments(routes)

                routes.forEachIndexed { the_index, polyline ->
                        if (polyline.size < 2) return@forEachIndexed
                        val dupCount = segmentDupCounts.getOrElse(the_index) { 0 }
                        val style = buildStyle(the_index, dupCount)

                        map.addPolyline(
                                PolylineOptions()
                                        .addAll(polyline)
                                        .width(style.lineWidth)
                                        .color(style.primaryColor)
                        )?.apply {
                                // Each later leg sits slightly above the earlier ones, with its
                                // casing always above its own fill, e.g. leg 3 gets 2.03 and 3.03.
                                // The order holds only below 100 legs, since leg 100 would reach
                                // 3.0, the level of leg 0's casing.
                                zIndex = 2f + the_index * 0.01f
                                polylines += this
                        }

                        map.addPolyline(
                                PolylineOptions()
                                        .addAll(polyline)
                                        .width(style.casingWidth)
                                        .color(style.casingColor)
                                        .apply { applyDottedLine(this, style.dotted) }
                        )?.apply {
                                zIndex = 3f + the_index * 0.01f
                                polylines += this
                        }

                        drawRouteLeg(map, polyline, the_index, style)
                }

                points.forEachIndexed { index, point ->
                        val isStart = index == 0
                        val isEnd   = index == points.lastIndex
                        val prefix  = if (isStart) "\u8d77\u70b9" else if (isEnd) "\u7ec8\u70b9" else "\u9014\u7ecf\u70b9"
                        // The via-point number starts at 0 for the second point. With 4 points,
                        // indices 1 and 2 get 0 and 1, and start and end get -1. A lone point
                        // counts as the start, because isStart is checked first.
                        val vIdx    = if (isStart || isEnd) -1 else index - 1
                        alignedStops += map.addMarker(
                                MarkerOptions()
                                        .position(point)
                                        .anchor(0.5f, if (isEnd && points.lastOrNull()?.let { l -> abs(point.latitude - l.latitude) < 1e-7 && abs(point.longitude - l.longitude) < 1e-7 } == true) 0.62f else 0.3f)
                                        .title(pointNameList.getOrNull(index).takeIf { !it.isNullOrBlank() } ?: prefix)
                                        .snippet("")
                                        .icon(createMarkerIcon(isStart, isEnd, vIdx, prefix))
                        ) ?: return@forEachIndexed
                }
        }

        private fun showFreehandMeasureGuide() {
                val preferences = getDefaultPrefs()
                // Once the user has ticked the box, the guide is never shown again.
                if (preferences.getBoolean("pref_hide_freehand_measure_guide", false)) return

                // This converts dp to pixels, e.g. 20 dp at density 3 gives 60 px.
                val padding = (20 * resources.displayMetrics.density).roundToInt()
                val message = TextView(this).apply {
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                        setLineSpacing(0f, 1.18f)
                        text = buildHandDrawingHint()
                }
                val box = CheckBox(this).apply {
                        text = "\u4e0b\u6b21\u4e0d\u518d\u63d0\u793a"
                        setPadding(0, 0, 0, 0)
                }
                val layout = LinearLayout(this).apply {
                        orientation = LinearLayout.VERTICAL
                        setPadding(padding, 0, padding, 0)
                        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
                        addView(message, LinearLayout.LayoutParams(-1, -2))
                        val params = LinearLayout.LayoutParams(-2, -2)
                        params.topMargin = (14 * resources.displayMetrics.density).roundToInt()
                        addView(box, params)
                }
                AlertDialog.Builder(this)
                        .setTitle("\u624b\u7ed8\u6d4b\u91cf\u4f7f\u7528\u8bf4\u660e")
                        .setView(layout)
                        .setPositiveButton("\u77e5\u9053\u4e86") { dialog, which -> onGuideConfirmed(box, preferences, dialog, which) }
                        .setNegativeButton("\u7a0d\u540e\u518d\u770b", null)
                        .show()
        }

        @Throws(JSONException::class)
        private fun buildRouteStyleJson(segments: List<PlannedRouteSegment>): String {
                val style = JSONObject()
                        .put("lineWidth", 10.0)
                        .put("casingWidth", 16.0)
                        .put("primaryColor", -15108398)
                        .put("casingColor", Color.argb(90, 255, 255, 255))
                val colors = JSONArray().apply {
                        // One colour per segment, in segment order.
                        for (segment in segments) {
                                put(segment.color)
                        }
                }
                return style.put("segmentColors", colors).toString()
        }

        private fun clearUndoHistory() {
                undoStack.clear()
                // canUndo is kept in sync with the now empty stack.
                setUiState(getUiState().copy(canUndo = false))
        }

        private fun handleFreehandTouch(event: MotionEvent?) {
                if (event == null) return
                // A new stroke clears the previous route overlay and forgets the last touch point,
                // so it does not join the old stroke.
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                        clearRouteOverlay()
                }
                when (event.actionMasked) {
                        MotionEvent.ACTION_DOWN -> lastTouchPoint = null
                        // Only single-finger moves add points, so pinch gestures do not draw.
                        MotionEvent.ACTION_MOVE -> if (freehandDrawing && event.pointerCount == 1) {
                                addRoutePointFromScreen(event.x, event.y, false)
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (freehandDrawing) {
                                // The lift position is added before finishing so the stroke
                                // includes its last point. Only ACTION_UP finishes with true.
                                // CANCEL and a second finger finish with false.
                                addRoutePointFromScreen(event.x, event.y, false)
                                finishAreaSelection(event.actionMasked == MotionEvent.ACTION_UP)
                        }
                        MotionEvent.ACTION_POINTER_DOWN -> if (freehandDrawing) {
                                finishAreaSelection(false)
                        }
                }
        }

        private fun isSelectionReady(): Boolean {
                // A selection is ready only at stage 2, with at least one point, and outside edit
                // mode.
                return pointCount > 0 && !getUiState().isEditing && selectionStage == 2
        }

        // mode 1: long press and drag to draw; otherwise tap the centre and enter a radius
        private fun startCircleDrawing(mode: Int) {
                // Any running circle tool and shape edit are stopped, and measure, detail and
                // shape selection are cleared, so only circle drawing stays active.
                circleDrawer?.cancel()
                circlePicker?.cancel()
                shapeEditor?.finishEditing()
                resetDrawingState()
                measureSession = null
                pointDetail = null
                selectedShape = null
                circleMode = mode
                resetRoute(true)
                // The panels are hidden and circleDrawing is set before the preview and gesture
                // updates that follow.
                setUiState(
                        getUiState().copy(
                                showPointDetail = false,
                                showSearchPanel = false,
                                showLayerPanel = false,
                                circleDrawing = true,
                                showMeasureBar = false,
                                showShapeInfo = false,
                                showTrackInfo = false
                        )
                )
                updateCirclePreview()
                updateMapGestures()
                enablePoiTouch()
                Toast.makeText(
                        this,
                        if (mode == 1) "\u957f\u6309\u5730\u56fe\u5e76\u62d6\u52a8\u5f00\u59cb\u753b\u5706" else TOAST_DRAW_CIRCLE_CENTER,
                        Toast.LENGTH_SHORT
                ).show()
        }

        private fun drawMeasureLine(finalPoints: List<LatLng>, isArea: Boolean) {
                val map = aMap ?: return
                clearPreviewOverlays()
                // Empty input leaves the map with no preview, since the old one is already
                // removed.
                if (finalPoints.isEmpty()) return

                measurePolyline = map.addPolyline(
                        PolylineOptions()
                                .addAll(if (isArea && finalPoints.size >= 3) finalPoints + finalPoints.first() else finalPoints)
                                .width(5f)
                                .color(Color.parseColor("#FF3D8BFF"))
                ).apply { zIndex = 5f }

                // The fill is only added when there are enough points to form a polygon. It sits
                // at z 4, under the outline at z 5.
                if (isArea && finalPoints.size >= 3) {
                        areaPolygon = map.addPolygon(
                                PolygonOptions()
                                        .addAll(finalPoints)
                                        .strokeWidth(3f)
                                        .strokeColor(Color.parseColor("#FF3D8BFF"))
                                        .fillColor(Color.parseColor("#333D8BFF"))
                        ).apply { zIndex = 4f }
                }
        }

        /**
         * The input is read in the system given by type, and the same point is converted to all
         * three systems.
         */
        private fun convertCoordinates(center: LatLng, type: Int): UiEvent {
            val gcj02 = CoordConverter.toGcj02(center.latitude, center.longitude, type)
            val wgs84 = CoordConverter.toWgs84(center.latitude, center.longitude, type)
            val bd09 = CoordConverter.toBd09(center.latitude, center.longitude, type)
            return UiEvent(wgs84Point = wgs84, gcj02Point = gcj02, bd09Point = bd09)
        }

        private fun clearGuideOverlays() {
                overlayPolyline?.remove()
                // Nulling after removal makes repeated calls harmless.
                overlayPolyline = null
                areaPolygon2?.remove()
                areaPolygon2 = null
        }

        private fun applyBatchIcon(icon: Int, requiresVip: Boolean) {
                // A stored VIP value of 0 or below counts as non-VIP. The loading state is cleared
                // before leaving, on this path and on the empty path below.
                if (requiresVip && SpUtils.getVip() <= 0) {
                        setLoadingState2(false)
                        startActivity(Intent(this, VipUpgradeActivity::class.java))
                        return
                }
                val points = filterRouteNodes(getPointsModel().filterState)
                if (points.isEmpty()) {
                        Toast.makeText(
                                this,
                                "\u5f53\u524d\u7b5b\u9009\u7ed3\u679c\u6ca1\u6709\u53ef\u4fee\u6539\u56fe\u6807\u7684\u70b9\u4f4d",
                                Toast.LENGTH_SHORT
                        ).show()
                        setLoadingState2(false)
                        return
                }
                // All selected points are updated inside one Room transaction.
                data.runInRoomTransaction { setPointTypeAndSave(points, icon) }
                resetAll2()
                Toast.makeText(this, "\u5df2\u6279\u91cf\u4fee\u6539 " + points.size + " \u4e2a\u70b9\u4f4d\u56fe\u6807", Toast.LENGTH_SHORT)
                        .show()
        }

        private fun isTiandituMap(): Boolean {
                // When nothing is saved, MapSourcePrefs.DEFAULT decides the source.
                return data.spfOlMapSet.getInt(MapSourcePrefs.KEY, MapSourcePrefs.DEFAULT) == MapSourcePrefs.TIANDITU
        }

        private fun openCompass() {
                startActivity(Intent(this, CompassActivity::class.java))
        }

        /**
         * This mirrors drawMeasureLine, but uses its own fields and colour, so both overlays can
         * be shown at once.
         */
        private fun drawAreaOverlay(finalPoints: List<LatLng>, isArea: Boolean) {
                val map = aMap ?: return
                clearGuideOverlays()
                if (finalPoints.isEmpty()) return

                overlayPolyline = map.addPolyline(
                        PolylineOptions()
                                .addAll(if (isArea && finalPoints.size >= 3) finalPoints + finalPoints.first() else finalPoints)
                                .width(5f)
                                .color(Color.parseColor("#FF34A853"))
                ).apply { zIndex = 5f }

                if (isArea && finalPoints.size >= 3) {
                        areaPolygon2 = map.addPolygon(
                                PolygonOptions()
                                        .addAll(finalPoints)
                                        .strokeWidth(3f)
                                        .strokeColor(Color.parseColor("#FF34A853"))
                                        .fillColor(Color.parseColor("#2634A853"))
                        ).apply { zIndex = 4f }
                }
        }

        private fun showShapeInfo(shape: DrawPath) {
                selectedShape = shape
                // With no measurer, the summary is empty rather than null.
                val summary = shapeMeasurer?.describe(shape) ?: ""
                // Type 1 gets the first kind label, and every other type gets the second.
                val kind = if (shape.type == 1) "\u7ebf" else "\u9762"
                val state = getUiState()
                val title = shape.name?.takeIf { !it.isBlank() } ?: (kind + " #" + shape.number)
                setUiState(
                        state.copy(
                                showPointDetail = false,
                                showShapeInfo = true,
                                shapeInfoTitle = title,
                                shapeInfoSummary = summary
                        )
                )
        }

        // Pairs each filled contact/extension value with its label (custom or default).
        private fun buildContactFields(record: PointRecord?, labels: PointFieldLabels?): List<DetailField> {
                // A null record yields no fields rather than an error.
                if (record == null) return emptyList()
                val pairs = listOf(
                        (labels?.emailLabel ?: "\u90ae\u7bb1") to record.email,
                        (labels?.phoneLabel ?: "\u7535\u8bdd") to record.phone,
                        "\u7f51\u5740" to record.website,
                        (labels?.extra1Label ?: "\u6269\u5c551") to record.extra1,
                        (labels?.extra2Label ?: "\u6269\u5c552") to record.extra2,
                        (labels?.extra3Label ?: "\u6269\u5c553") to record.extra3,
                        (labels?.extra4Label ?: "\u6269\u5c554") to record.extra4,
                        (labels?.extra5Label ?: "\u6269\u5c555") to record.extra5,
                        (labels?.extra6Label ?: "\u6269\u5c556") to record.extra6,
                        (labels?.extra7Label ?: "\u6269\u5c557") to record.extra7,
                        (labels?.extra8Label ?: "\u6269\u5c558") to record.extra8,
                        (labels?.extra9Label ?: "\u6269\u5c559") to record.extra9,
                        (labels?.extra10Label ?: "\u6269\u5c5510") to record.extra10
                )
                val fields = ArrayList<DetailField>()
                for ((label, value) in pairs) {
                        // Labels and values are both trimmed. A pair is dropped if either side is
                        // blank, including a custom label set to blank. The website label has no
                        // custom override. The order of the list is kept.
                        val key = label.trim()
                        val text = value?.trim() ?: ""
                        if (!key.isBlank() && !text.isBlank()) {
                                fields.add(DetailField(key, text))
                        }
                }
                return fields
        }

}
