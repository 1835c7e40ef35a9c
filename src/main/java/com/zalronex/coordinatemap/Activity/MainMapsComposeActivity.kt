package com.zalronex.coordinatemap.Activity

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.SystemBarStyle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.os.BundleCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import app.circle.model.DetailRecord
import app.circle.model.ExtendedRecord
import app.circle.model.LogRecord
import app.circle.model.RoomCoordinate
import app.circle.model.RoomFile
import app.circle.model.RoomPoint
import app.circle.model.SummaryRecord
import app.coordinate.CoordinateDialog
import app.coordinate.GeometrySyncer
import app.coordinate.MapAppPicker
import app.coordinate.MapCenterResolver
import app.coordinate.PendingSaveController
import app.coordinate.PointEditNavigator
import app.dispatch.TranslateDispatcher
import app.drawing.DistanceLabelOverlay
import app.drawing.DrawPath
import app.drawing.GeoPoint
import app.drawing.MapHitTester
import app.export.GestureHandler
import app.export.MainMapPointExportData
import app.export.MainMapPointExportField
import app.export.PointExporter
import app.export.PointExporter2
import app.export2.RouteOverlay
import app.export2.TrackPainter
import app.export2.TrackRepository
import app.mainmap.ui.DateRange
import app.mainmap.ui.MainMapAction
import app.mainmap.ui.MainMapDataFilter
import app.mainmap.ui.MainMapFilterResult
import app.mainmap.ui.MainMapFilterSheet
import app.mainmap.ui.MainMapIconPicker
import app.mainmap.ui.MainMapFileSourceOption
import app.mainmap.ui.MainMapScreen
import app.mainmap.ui.MainMapUiState
import app.map.MapOverlayManager
import app.map.MapStyleController
import app.map.MarkerItem
import app.map.util.AssetUtils
import app.map.util.BackupExporter
import app.map.util.CoordinateCodec
import app.map.util.MapConstants
import app.map.util.MapInfo
import app.map.util.MapIntentKeys
import app.map.util.MarkerIcons2
import app.map2.AreaDistanceFormatter
import app.map2.GeometrySaver
import app.map2.MapOverlayRenderer
import app.map2.MarkerDragHandler
import app.map2.MarkerEditor
import app.planner.PlannedRouteDatabase
import app.planner.PlannedRoutePoint
import app.planner.PlannedRouteRecord
import app.planner.PlannedRouteSegment
import app.track.TrackVisibilityStore
import tracking.ActivityTracker
import app.zallera.MainMapsComposables
import cache.CacheStore
import cache.GeoStateStore
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.route.BusRouteResultV2
import com.amap.api.services.route.DrivePathV2
import com.amap.api.services.route.DriveRouteResultV2
import com.amap.api.services.route.RideRouteResultV2
import com.amap.api.services.route.RouteSearchV2
import com.amap.api.services.route.WalkRouteResultV2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qq.e.ads.banner2.UnifiedBannerView
import com.zalronex.coordinatemap.DataModel.Common.BaseApi
import com.zalronex.coordinatemap.DataModel.Common.HttpControl
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.DataModel.model.Bean.UserInfo
import com.zalronex.coordinatemap.Login.activity.LoginActivity
import com.zalronex.coordinatemap.R
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity
import com.zalronex.coordinatemap.widget.DragView
import config.ApiKeys
import config.ServiceConfig
import de.mivabex.opentracks.data.models.Track
import de.mivabex.opentracks.data.statistics.TrackStatistics
import geo.CoordConverter
import geo.CoordTransform
import geo.DmsConverter
import geo.MarkerInfo
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.Locale
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import location2.LocationHelper
import online.OnlineMapHelper
import location2.TiandituDriveRoute
import location2.TiandituGeocoder
import map.cluster.Cluster
import map.cluster.ClusterItem
import map.cluster.ClusterManager
import model.TimeConstants
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import payload.PointRecord
import permission.PermissionCallback
import permission.PermissionRequest
import permissionui.PermissionFilter
import rationale.RationaleMessage
import scheduler.Schedulers2
import theme.AppTheme
import timing.Durations
import track.TrackMenu
import util.CollectionUtils
import util.ContentSlot

/**
 * 主地图页：承载高德地图、定位、覆盖物和 Compose 界面。
 */
open class MainMapsComposeActivity : AppCompatActivity() {
    companion object {
        private fun onDiscardCircle(activity: MainMapsComposeActivity, dialog: DialogInterface, which: Int) {
            activity.discardCircle()
        }

        private fun onGrantTrackPermission(activity: MainMapsComposeActivity, message: String, dialog: DialogInterface, which: Int) {
            activity.pendingTrackStart = true
            activity.startTrackRecording(message)
        }

        private fun onCancelTrackPermission(activity: MainMapsComposeActivity, dialog: DialogInterface, which: Int) {
            activity.pendingTrackStart = false
        }

        // Search results come back from SearchActivity through the file launcher.
        private fun onPickCallback(activity: MainMapsComposeActivity, result: ActivityResult) {
            if (result.resultCode == RESULT_OK) {
                activity.handleIncomingIntent2(result.data)
            }
        }

        private fun onActivityResultCallback(activity: MainMapsComposeActivity, result: ActivityResult) {
            if (result.resultCode == RESULT_OK) {
                activity.reloadMapData()
            }
        }

        private fun handleMarkerClickOf(activity: MainMapsComposeActivity, marker: Marker): Boolean {
            // Returning true consumes the click. Route-stop markers add themselves as a route
            // point only while planning, named from the snippet, then the title, then 路线点.
            if (activity.alignedStops.contains(marker)) {
                if (activity.getUiState().routePlanningVisible) {
                    activity.moveCameraTo(marker.position)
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


        private fun clearEditingStateActionOf(activity: MainMapsComposeActivity) {
            activity.resetEditingState()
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
            activity.updateRecordingStats(0, false)
            Toast.makeText(activity, "轨迹已保存", 0).show()
            val intent = Intent().setClassName(activity, "com.zalronex.coordinatemap.Activity.track.TrackDetailComposeActivity")
            intent.putExtra("extra_track_id", trackId)
            activity.startActivity(intent)
        }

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
            // Recorded fixes are WGS84; they are drawn in the map's coordinate system.
            val points = repository.loadTrackPoints(Track.Id(trackId))
                .map { CoordConverter.toGcj02IfNeeded(it.latitude, it.longitude, activity.coordSystem) }
            // Painting and UI state updates are handed back to the UI thread.
            activity.runOnUiThread { showLoadedTrack(activity, trackId, name, latitude, longitude, points, moveCamera) }
        }

        private fun showLoadedTrack(
            activity: MainMapsComposeActivity,
            trackId: Long,
            name: String?,
            latitude: Double?,
            longitude: Double?,
            points: List<LatLng>,
            moveCamera: Boolean
        ) {
            val painter = activity.bottomBarController
            // Only one pending name and position are kept, so a later queued request
            // overwrites an earlier one. moveCamera is not stored.
            if (painter == null) {
                // The painter is not ready yet; remember the request for later.
                activity.pendingTrackIds.add(trackId)
                activity.pendingText = name
                activity.pendingLatitude = latitude
                activity.pendingLongitude = longitude
                return
            }
            // A single point cannot form a line. The id is also dropped from the queue
            // so the request is not retried.
            if (points.size <= 1) {
                activity.pendingTrackIds.remove(trackId)
                Toast.makeText(activity, "\u8f68\u8ff9\u70b9\u592a\u5c11\uff0c\u65e0\u6cd5\u663e\u793a", Toast.LENGTH_SHORT).show()
                return
            }
            painter.showTrack(trackId, points)
            activity.shownTrackIds.add(trackId)
            activity.pendingTrackIds.remove(trackId)
            if (moveCamera) {
                // An explicit position takes priority over fitting the camera to
                // the loaded points.
                if (latitude != null && longitude != null) {
                    activity.animateToCoordinate(latitude, longitude)
                } else {
                    activity.fitCameraToPoints(points)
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
            activity.pendingText = null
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



        private const val EXTRA_START_SHORTEST_ROUTE_PLANNER = "extra_start_shortest_route_planner"
        private const val EXTRA_START_DRIVING_ROUTE_PLANNER = "extra_start_driving_route_planner"
        private const val EXTRA_SHORTEST_ROUTE_STANDALONE = "extra_shortest_route_standalone"
        private const val EXTRA_OPENTRACKS_TRACK_ID = "extra_opentracks_track_id"
        private const val EXTRA_OPENTRACKS_TRACK_NAME = "extra_opentracks_track_name"
        private const val EXTRA_OPENTRACKS_FOCUS_LAT = "extra_opentracks_focus_lat"
        private const val EXTRA_OPENTRACKS_FOCUS_LNG = "extra_opentracks_focus_lng"
        private const val EXTRA_OPENTRACKS_CLEAR = "extra_opentracks_clear"
        private const val EXTRA_OPENTRACKS_VIEW_ONLY = "extra_opentracks_view_only"

        // Ids are gathered first, and points with a null id are never deleted.
        private fun deletePointsById(points: List<RoomPoint>) {
            val ids = ArrayList<Long>()
            for (point in points) {
                val id = point.id
                if (id != null) {
                    ids.add(id)
                }
            }
            for (id in ids) {
                data.deletePointDataById(id)
            }
        }




        /**
         * Loading starts as soon as the view is built, so callbacks can reach the two listeners
         * before the caller adds the view to a layout.
         */
        private fun createBannerView(
            activity: MainMapsComposeActivity, adListener: MutableState<Boolean>, bannerOpenadListener: MutableState<Boolean>, context: Context
        ): UnifiedBannerView {
            val bv = UnifiedBannerView(activity, "YOUR_BANNER_POS_ID", BannerAdListener(
                adListener,
                bannerOpenadListener
            ))
            bv.loadAD()
            return bv
        }


        private fun dispatchOpenMeasure(activity: MainMapsComposeActivity) {
            activity.openMeasure()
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
                p.show = false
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
                activity.exportBackup(uri)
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

        /**
         * Branch order sets priority: an active drag is cancelled first, then the circle panel,
         * then measuring, then route planning, and only otherwise are details shown. Every path
         * returns true, including a null marker, so the click always counts as handled.
         */
        private fun handleMarkerClick(activity: MainMapsComposeActivity, a: MarkerItem?): Boolean {
            if (a != null) {
                val dragHandler = activity.activeDrawTool
                if (dragHandler != null && dragHandler.isActive()) {
                    activity.activeDrawTool?.deactivate()
                } else if (activity.getUiState().circlePanelVisible) {
                    activity.setCircleCenter(a.position)
                } else {
                    val mode = activity.pointCount
                    if (mode > 0) {
                        // 手绘画线模式下点击标记不加点
                        if (mode != 1 || activity.drawMode != 2) {
                            activity.addMeasurePoint(a.position)
                        }
                    } else if (activity.getUiState().routePlanningVisible) {
                        activity.moveCameraTo(a.position)
                        // A blank or missing marker name falls back to a fixed label, so the route
                        // point always has display text.
                        val label = a.markerInfo?.label?.takeIf { !it.isBlank() } ?: "\u5730\u56fe\u6807\u8bb0"
                        activity.addRoutePoint(a.position, label)
                    } else {
                        activity.moveCameraTo(a.position)
                        activity.showPointDetails(a)
                    }
                }
            }
            return true
        }

        @Composable
        private fun MainContent(activity: MainMapsComposeActivity) {
            // Remembered once, so the trial check is not repeated on recomposition while this
            // composable stays in the tree.
            val trialExpired = remember { activity.isTrialExpired() }
            val adrText = remember { mutableStateOf(false) }
            val openPlanningPanel = remember { mutableStateOf(false) }
            // 任一面板打开时不显示底部卡片
            val anyPanelVisible = activity.getUiState().isSidePanelVisible || activity.getUiState().pointMovePanelVisible
                    || activity.getUiState().addPointPanelVisible || activity.getUiState().circlePanelVisible
                    || activity.getUiState().isSearchPanelVisible || activity.getUiState().isSettingsPanelVisible
                    || activity.getUiState().isFilePanelVisible || activity.getUiState().showLayerMenu
                    || activity.getUiState().routePlanningVisible
            // The card shows only if the trial has expired, no panel is open, the planning panel
            // was not requested and the online action bar is hidden.
            val showForceOfflineCard = trialExpired && !anyPanelVisible && !openPlanningPanel.value
                    && !activity.getUiState().onlineActionBarVisible
            // The map gains 56 dp of bottom padding only when the card is shown and adrText is
            // set; otherwise the padding is 0.
            val mapBottomPadding = (if (showForceOfflineCard && adrText.value) 56 else 0).dp
            // System back finishes the activity directly; the closeOnBack choice is made only in
            // onBackClick.
            BackHandler { finishActivity(activity) }
            val hasBackgroundLocationPermission = remember { mutableStateOf(false) }
            LaunchedEffect(Unit) {
                // Runs once on first composition and sets the flag to true without any check.
                hasBackgroundLocationPermission.value = true
            }
            AppTheme {
                mainContentBody(activity, mapBottomPadding, hasBackgroundLocationPermission, showForceOfflineCard,
                        adrText, openPlanningPanel)
            }
        }

        @Composable
        private fun mainContentBody(
            activity: MainMapsComposeActivity,
            mapBottomPadding: Dp,
            hasBackgroundLocationPermission: MutableState<Boolean>,
            showForceOfflineCard: Boolean,
            adrText: MutableState<Boolean>,
            openPlanningPanel: MutableState<Boolean>
        ) {
            val upgradeDialogVisible = remember { mutableStateOf(false) }
            // The VIP popup: raised once on the first composition when shouldShowDialog allows it.
            LaunchedEffect(Unit) { activity.checkExposure(upgradeDialogVisible) }
            val bannerClosed = remember { mutableStateOf(false) }
            Box(Modifier.fillMaxSize()) {
                activity.composeMapContent(activity, 0.dp, upgradeDialogVisible, mapBottomPadding)
                // The trial card: the banner at the bottom until it is closed.
                if (showForceOfflineCard && !bannerClosed.value) {
                    with(activity) { GdtBannerAd(adrText, bannerClosed) }
                }
            }
        }



        private fun addPositiveId(set: MutableSet<Long>, id: Long?) {
            // Null, zero and negative ids are skipped; the set drops duplicates.
            id?.takeIf { it > 0L }?.let { set.add(it) }
        }

        private fun onClusterClick(activity: MainMapsComposeActivity, cluster: Cluster): Boolean {
            // Returning true marks the cluster click as handled after zooming.
            activity.zoomToCluster(cluster)
            return true
        }

        private fun finishActivity(activity: MainMapsComposeActivity) {
            activity.finish()
        }


        private fun applyCircleRadius(text: EditText, activity: MainMapsComposeActivity, center: LatLng,
                                      dialog: DialogInterface, which: Int) {
            // Trimmed text that does not parse gives null and falls through to the toast.
            val radius = text.text?.toString()?.trim()?.toDoubleOrNull()
            // Zero and negative radii are rejected; the circle keeps its previous center and
            // radius.
            if (radius != null && !(radius <= 0.0)) {
                activity.circleCenter = center
                // A positive radius below 0.5 m is raised to 0.5, e.g. 0.2 becomes 0.5. Center and
                // radius are set before the overlay and panel are redrawn from them.
                activity.circleRadius = radius.coerceAtLeast(0.5)
                activity.refreshCircleOverlay()
                activity.refreshCirclePanel()
                return
            }
            Toast.makeText(activity, "\u8bf7\u8f93\u5165\u6709\u6548\u534a\u5f84", Toast.LENGTH_SHORT).show()
        }

        private fun fileSourceSortKey(option: MainMapFileSourceOption): Comparable<*> {
            // 在线来源排在前面
            return !option.online
        }

        private fun onShowSelectedPointDetail(activity: MainMapsComposeActivity) {
            activity.showSelectedPointDetail()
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
                    .setPositiveButton("升级") { _, _ -> activity.openVipUpgrade() }
                    .setNegativeButton("取消", null)
                    .show()
            } else {
                activity.switchMapProvider(MapProvider.AMAP)
            }
        }

        private fun onPlanRoute(activity: MainMapsComposeActivity) {
            activity.planRoute()
        }

        private fun onStartPick(activity: MainMapsComposeActivity) {
            activity.startPick()
        }
    }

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
        val legPoints: List<List<LatLng>>,
        val distanceMeters: Float,
        val durationSeconds: Long
    )

    // State of the route planner, kept so that an edit can be undone.
    private data class RoutePlanningUndoSnapshot(
        val drivingRouteProvider: MapProvider,
        val drivingRouteWaypoints: List<LatLng>,
        val drivingRouteWaypointLabels: List<String>,
        val drivingRouteLegPoints: List<List<LatLng>>,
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

    private var mapView: MapView? = null
    private var aMap: AMap? = null
    private var mapContainer: FrameLayout? = null
    private var dragView: DragView? = null
    private var dragHandleView: View? = null
    private var locationController: LocationHelper? = null
    private var lastLocation: AMapLocation? = null
    private var followMode = false
    private var backupDirectoryUri: Uri? = null
    private var dataChanged = false
    private var showCompass = false
    private var showZoomControls = false
    private var coordSystem = 2
    private val coordinateFormat = DecimalFormat("0.000000")
    private var trackingVisible = false
    /**
     * Keeps insertion order and ignores repeated ids.
     */
    private val pendingTrackIds = LinkedHashSet<Long>()
    private val shownTrackIds = LinkedHashSet<Long>()
    private var pendingText: String? = null
    private var pendingLatitude: Double? = null
    private var pendingLongitude: Double? = null
    private var backgroundPromptShown = false
    private var pendingTaskCount: Int = 0
    private var pointLabelsVisible: Boolean = false
    private var isPickingPoint: Boolean = false
    private var isMapClickLocked: Boolean = false
    private var isDraggingVertex: Boolean = false
    private var mapLanguage: Int = 0
    private var currentPage = 0
    private var mapType = 0
    private var savedMapType: Int? = null
    private var isAMapProvider = false
    private var isDrawToolsVisible = false
    private var measureUnit = 0
    private var routeRevision = 0
    private var travelMode = 0
    private var isTapTracking = false
    private var lastTapScreenPoint: Point? = null
    private var lastFreehandScreenPoint: Point? = null
    private var pendingTrackStart = false
    private var pendingLocate = false
    private var hasPendingRoute = false
    private var drawingActive = false
    private var drawingPaused = false
    private var closeOnBack: Boolean = false
    private var editVersion = 0
    private var clearCount = 0
    private var addressRequestId = 0
    private var addressText = ""
    private var cameraMoving = false
    private var circlesVisible = false
    private var trackPolylineStyle: Int = 2
    private var pendingNote = ""
    private var navigationRequestCount = 0
    private var locationSaveCount = 0
    private var isEditingPoint = false
    private var selectedPointTitle: String? = null

    private var locationClient: ClusterManager? = null
    private var markerLayer: MapOverlayManager? = null
    private var bottomBarController: TrackPainter? = null
    private var routeLayer: RouteOverlay? = null
    private var areaLayer: TrackRepository? = null
    private var trackLayer: GestureHandler? = null
    private var circleLayer: MapCenterResolver? = null
    private var panelController: PendingSaveController? = null
    private var dialogController: GeometrySyncer? = null
    private var areaLayer2: MapAppPicker? = null
    private var areaLayer3: CoordinateDialog? = null
    private var cameraController2: MapStyleController? = null
    private var geoState: GeoStateStore? = null
    private var editDialog: CacheStore? = null
    private var overlayController: DistanceLabelOverlay? = null
    private var arrowHelper: MapOverlayRenderer? = null
    private var arrowPainter: MarkerEditor? = null
    private var activeDrawTool: MarkerDragHandler? = null
    private var dragHelper: GeometrySaver? = null
    private var routeCache2: TranslateDispatcher? = null
    private var circleOverlay: AreaDistanceFormatter? = null
    private var pointEditNavigator: PointEditNavigator? = null

    private var markerIcon: BitmapDescriptor? = null
    private var endIcon: BitmapDescriptor? = null
    private var highlightCircle: Circle? = null
    private var highlightMarker: Marker? = null
    private var accuracyCircle: Circle? = null
    private val polylines = ArrayList<Polyline>()
    private val routePolylines = ArrayList<Polyline>()
    private var selectedItem: MarkerItem? = null
    private var selectedShape: DrawPath? = null
    private var selectedCircle: DetailRecord? = null
    private var currentName: String = ""
    private val markerById = HashMap<String, Polyline>()
    private val clusterById = HashMap<String, Polygon>()
    private val polygonMarkers = ArrayList<Long>()
    private val items = ArrayList<MarkerItem>()
    private val polylineMarkers = ArrayList<Long>()
    private val endCandidates = ArrayList<Circle>()
    private val circleMarkers = ArrayList<com.amap.api.maps.model.Text>()
    private val alignedStops = ArrayList<Marker>()
    private val infoMarkerList = ArrayList<Marker>()
    private var distancePolyline: Polyline? = null

    private var pointCount = 0
    private var drawMode: Int = 0
    private var selectionStage: Int = 0
    private var currentTask = DrawPath()
    private var freehandDrawing: Boolean = false
    private var lastTouchPoint: Point? = null
    private val areaPoints: ArrayList<LatLng> = ArrayList()
    private var isAreaSelecting = false
    private var lastAreaScreenPoint: Point? = null
    private val areaTracePoints = ArrayList<LatLng>()
    private val freehandPoints = ArrayList<LatLng>()
    private var measurePolyline: Polyline? = null
    private var areaPolygon: Polygon? = null
    private var overlayPolyline: Polyline? = null
    private var areaPolygon2: Polygon? = null
    private var circleSelecting = false
    private var circleCenterPoint: Point? = null
    private var circleCenter: LatLng? = null
    private var circleRadius = 0.0
    private var circleMode: Int = 0
    private var circleDrawing = false
    private var circleStage = 0
    /**
     * The pattern always prints two decimal places and at least one integer digit.
     */
    private val radiusFormat = DecimalFormat("0.00")
    private var dirty2 = false
    private var interactionMode = 0
    private var measureHintVisible = false
    private var tapRequestId = 0
    internal var searchRequestId = 0
    private var searchKeyword = ""

    private var routeStart: LatLng? = null
    private var endPoint: LatLng? = null
    private var requestCounter: Long = 0L
    /**
     * -1 means no route request is pending.
     */
    private var activeRouteId = -1L
    private var totalDistance = 0f
    private var totalDuration = 0L
    private var visitOrderOptimized = false
    private var distanceMatrix: Array<FloatArray>? = null
    private var routeStrategy: Int = 2
    private val pendingNodes: ArrayList<LatLng> = ArrayList()
    private val endPoints = ArrayList<String>()
    private var lastPointName: String = ""
    /**
     * Parallel to pointNameList: each tapped target is added to both together.
     */
    private val pointList = ArrayList<LatLng>()
    private val pointNameList = ArrayList<String>()
    private val lastSegments = ArrayList<List<LatLng>>()
    private var routeResult: List<LatLng> = emptyList()
    private var routeSummary = ""
    private val routePath = ArrayList<LatLng>()
    private val routeArrows = ArrayList<DrivingRouteArrowSample>()
    private val routeLegLines = ArrayList<Polyline>()
    private val routeLegMarkers = ArrayList<Marker>()
    private val routeLegLabels = ArrayList<Marker>()
    private val circleById = HashMap<String, Bundle>()

    private var mapProvider = MapProvider.TIANDITU
    private var isDrawing = false
    private var startPoint: LatLng? = null
    private var startName = ""
    private var endPoint2: LatLng? = null
    private var endName = ""
    private var autoLocate: Boolean = false
    private var shortestRouteStandalone = false
    private var filterAreaSelecting = false
    private var pendingFilter: MainMapDataFilter? = null
    private var pickMode = RoutePointType.START
    /**
     * Parallel to routePointNames: entry i of each describes the same via point.
     */
    private val viaPoints = ArrayList<LatLng>()
    private val routePointNames = ArrayList<String>()
    private var viaPointMode = false
    /**
     * Snapshots hold their lists by reference, so each list pushed here must not be one that is
     * edited later. Otherwise undo brings back the edited state.
     */
    private val undoStack = ArrayDeque<RoutePlanningUndoSnapshot>()
    // 缓存已请求到的真实距离，键由两点坐标生成
    private val routeCache = HashMap<String, Float>()
    private var selectedIndex: Int? = null
    private var dirty = false

    private val cameraChangeListener = object : AMap.OnCameraChangeListener {
        override fun onCameraChange(position: CameraPosition?) {
            // The cluster overlay gets every intermediate camera position, while the
            // zoom-dependent overlays below are only told once the camera stops.
            position?.let { locationClient?.onCameraChange(it) }
            position?.target?.let { onMapLongPress(it) }
        }

        override fun onCameraChangeFinish(position: CameraPosition?) {
            position?.target?.let { onMapLongPress(it) }
            position?.let { markerLayer?.onZoomChanged(it.zoom) }
        }
    }

    /**
     * Compose-observed screen state. Each assignment replaces the whole value. Internal, so its
     * accessors do not clash with getUiState()/setUiState() below.
     */
    internal var uiState by mutableStateOf(MainMapUiState())
    private val draftFilterState = mutableStateOf(MainMapDataFilter())
    private val appliedFilterState = mutableStateOf(MainMapDataFilter())
    private val planListState: MutableState<List<Any>> = mutableStateOf(emptyList())
    private val loadingState: MutableState<Boolean> = mutableStateOf(false)
    private val modeState: MutableState<Int> = mutableStateOf(0)
    private val busyState: MutableState<Boolean> = mutableStateOf(false)
    private val displayedItemsState: MutableState<List<*>> = mutableStateOf(emptyList<Any>())
    private val drawingEnabledState: MutableState<Boolean> = mutableStateOf(false)
    private val routeVisibleState: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Activity result launchers have to be registered before the activity reaches STARTED, which
     * is why they are property initializers rather than calls made on click.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
            onLocationPermissionResult(this, grants)
        }
    /**
     * The result of the circle save screen is ignored.
     */
    private val circleSaveLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { if (it.resultCode == RESULT_OK) { discardCircle(); reloadMapData() } }
    private val cameraController: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
    private val exportLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
    private val activityLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { dismissBottomPanel(this, it) }
    private val dataServerLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> handleIntentResult(result.data) }
    private val legacyMapLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { handleLegacyMapResult(it) }

    private val mapTypeLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // A missing map type extra keeps the current page.
                switchMapType(result.data?.getIntExtra(MapConstants.mapName, currentPage) ?: currentPage)
            }
        }
    /**
     * Launchers must be registered before the activity reaches STARTED, which is why they are
     * property initializers.
     */
    private val galleryLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {onActivityResultCallback(this, it)}
    private val fileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {onPickCallback(this, it)}
    private val measureLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // Overlays are refreshed before the returned data is handled.
                refreshMeasureOverlays()
                handleMeasureResult(result.data)
            }
        }
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri -> onBackupDirectoryPicked(this, uri) }

    private fun getUiState(): MainMapUiState = uiState

    private fun setUiState(state: MainMapUiState) {
        uiState = state
    }

    private fun applyPoiTouchState() {
        // POI touch is enabled only while interactionMode is zero or below, so taps in measure or
        // draw modes don't hit POIs.
        val enabled = interactionMode <= 0
        val map = aMap ?: return
        map.setOnPOIClickListener { poi ->
            val coordinate = poi?.coordinate
            if (coordinate != null) {
                if (uiState.addPointPanelVisible) {
                    // A null or blank POI name falls back to a fixed label, so the saved point
                    // always has a name.
                    val name = poi.name?.takeIf { !it.isBlank() } ?: "地图POI"
                    addPoiPoint(coordinate, name)
                } else {
                    showPointInfo(coordinate)
                }
            }
            // Popups are dismissed on every POI click, even when the POI has no coordinate.
            dismissPopups()
        }
        val uiSettings = aMap?.uiSettings ?: return
        // 通过反射调用 setTouchPoiEnable / setTouchPoiEnabled
        val method = UiSettings::class.java.methods.firstOrNull {
            it.parameterTypes.size == 1 && it.parameterTypes[0] == Boolean::class.javaPrimitiveType &&
                (it.name == "setTouchPoiEnable" || it.name == "setTouchPoiEnabled")
        } ?: return
        runCatching { method.invoke(uiSettings, enabled) }
    }

    // 统计每条路线中与其他路线重合的线段数量
    private fun countSharedSegments(routes: List<List<LatLng>>): IntArray {
        val segmentCounts = HashMap<String, Int>()
        val routeKeys = ArrayList<List<String>>()
        for (route in routes) {
            val keys = ArrayList<String>()
            for (pair in route.windowed(2, 1)) {
                val key = segmentKey(pair[0], pair[1])
                // Zero-length segments come back as an empty key and are left out of both the
                // counts and the route's key list.
                if (key.isNotEmpty()) {
                    keys.add(key)
                    segmentCounts[key] = (segmentCounts[key] ?: 0) + 1
                }
            }
            routeKeys.add(keys)
        }
        return IntArray(routes.size) { index ->
            routeKeys.getOrElse(index) { emptyList() }.count { (segmentCounts[it] ?: 0) > 1 }
        }
    }

    private fun clearHighlight() {
        highlightCircle?.remove()
        highlightCircle = null
        highlightMarker?.remove()
        highlightMarker = null
    }

    private fun deleteShape(shape: DrawPath) {
        // Type 1 is stored as a polyline and any other type as a polygon. The record is removed
        // from storage before its overlay and the list are refreshed.
        if (shape.type == 1) {
            data.findRoomSqlPolylineById(shape.timestamp)?.sourceId?.let { data.deleteRoomSqlPolylineById(it) }
        } else {
            data.findRoomSqlPolygonById(shape.timestamp)?.serial?.let { data.deleteRoomSqlPolygonById(it) }
        }
        markerLayer?.removeShape(shape.type, shape.timestamp)
        refreshShapeList()
        setUiState(getUiState().copy(geometryActionPanelVisible = false))
        Toast.makeText(this, "已删除", Toast.LENGTH_SHORT).show()
    }

    private fun baseOffset(): Int = 0

    private fun onMapTapped(latLng: LatLng) {
        // Each tap gets a new id, so the async lookup can tell whether a newer tap has replaced
        // it. The coordinate is converted once here, before the coroutine starts.
        val requestId = ++searchRequestId
        val converted = CoordConverter.toWgs84(latLng.latitude, latLng.longitude, 2)
        lifecycleScope.launch { loadTapLocation(requestId, latLng, converted) }
    }

    private fun setMeasureMode(mode: Int) {
        if (pointCount != mode) {
            pointCount = mode
            clearMeasureOverlays()
            refreshMeasureOverlays()
            // The displayed texts follow the new mode only when an interaction mode is active and
            // measuring is not locked.
            if (interactionMode > 0 && !uiState.measureLocked) {
                uiState = uiState.copy(
                    measureDistanceText = formatMeasureDistance(),
                    measureMode = mode,
                    measureAreaText = formatMeasureArea()
                )
            }
            // Area measuring starts only after the old overlays have been cleared and redrawn for
            // the new mode.
            if (mode == 2) {
                startAreaMeasure()
            }
        }
    }

    // 有重合线段的路线加粗并交替使用虚线，避免互相遮挡
    private fun buildLegStyle(index: Int, overlapCount: Int): DrivingRouteLegRenderStyle {
        // With overlap, even legs get width 11f and 120f, and odd legs get 8f, dashed, and 230f.
        // Without overlap, every leg gets 10f, 16f and 180f, and the white overlay alpha drops
        // from 175 to 90.
        val overlapped = overlapCount > 0
        val even = index % 2 == 0
        return DrivingRouteLegRenderStyle(
            colorForIndex(index),
            Color.argb(if (overlapped) 175 else 90, 255, 255, 255),
            if (overlapped) (if (even) 11.0f else 8.0f) else 10.0f,
            if (overlapped) 20.0f else 16.0f,
            overlapped && !even,
            if (!overlapped) 180.0f else if (even) 120.0f else 230.0f
        )
    }

    private fun hideMeasureHint() {
        measureHintVisible = false
        refreshMeasureOverlays()
    }

    private fun deleteSelectedVertex() {
        // A vertex was actually removed, so any edit overlay tied to the old geometry is cleared.
        if (activeDrawTool?.removeSelectedVertex() == true) {
            overlayController?.clearMarkers()
            showStatusMessage("已删除顶点，可继续编辑")
            return
        }
        Toast.makeText(
            this,
            if (activeDrawTool?.isEdgeDragging() == true) "当前选中的是边，请使用“插入点”" else "请先选中一个真实顶点",
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun initMapsSdk() {
        try {
            // The privacy show and agree flags are set before initialize and before any MapView is
            // built. Failures are only printed, so onCreate carries on.
            MapsInitializer.updatePrivacyShow(this, true, true)
            MapsInitializer.updatePrivacyAgree(this, true)
            MapsInitializer.initialize(applicationContext)
            MapsInitializer.setProtocol(2)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun reverseGeocode(latLng: LatLng, requestId: Int) {
        // If the GeocodeSearch constructor throws, reverse geocoding is skipped silently.
        val search = try {
            GeocodeSearch(this)
        } catch (e: AMapException) {
            null
        } ?: return
        search.setOnGeocodeSearchListener(RegeocodeListener(requestId, this))
        // This searches within 100 m, with the point given in AMap ("autonavi") coordinates. The
        // listener gets requestId so it can match the reply to its request.
        search.getFromLocationAsyn(RegeocodeQuery(LatLonPoint(latLng.latitude, latLng.longitude), 100.0f, "autonavi"))
    }

    private fun zoomToCluster(cluster: Cluster) {
        val items = cluster.items
        // A null or empty cluster leaves the camera unchanged. Otherwise the view fits all items
        // with 80 px padding.
        if (!items.isNullOrEmpty()) {
            val builder = LatLngBounds.Builder()
            for (item in items) {
                builder.include((item as ClusterItem).position)
            }
            aMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 80))
        }
    }

    // 线段键与方向无关，两端点按字典序拼接
    private fun segmentKey(start: LatLng, end: LatLng): String {
        val startKey = pointKey(start)
        val endKey = pointKey(end)
        // Both ends land on the same point key, so this is a zero-length segment and gets no key.
        if (startKey == endKey) {
            return ""
        }
        // Ordering the two keys makes A→B and B→A produce the same key, so routes drawn in
        // opposite directions still match.
        return if (startKey <= endKey) "$startKey|$endKey" else "$endKey|$startKey"
    }

    private fun clearRouteLegs() {
        for (line in routeLegLines) {
            line.remove()
        }
        routeLegLines.clear()
        for (marker in routeLegLabels) {
            marker.remove()
        }
        routeLegLabels.clear()
        for (marker in routeLegMarkers) {
            marker.remove()
        }
        routeLegMarkers.clear()
    }

    private fun cancelSearch() {
        // Bumping the id marks any search still in flight as outdated before the keyword and the
        // searching flag are cleared.
        searchRequestId++
        searchKeyword = ""
        uiState = uiState.copy(isSearching = false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The SDK has to be initialised before the MapView below is created.
        initMapsSdk()
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.dark(0), navigationBarStyle = SystemBarStyle.dark(ContextCompat.getColor(this, R.color.windowBackground)))
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // This is null when no backup directory has ever been saved.
        backupDirectoryUri = getSharedPreferences("backup_directory_prefs", Context.MODE_PRIVATE).getString("backup_directory_uri", null)?.toUri()
        // MapView must receive the saved state in its own onCreate. The map object is read only
        // after that.
        mapView = MapView(this).apply { onCreate(savedInstanceState) }
        aMap = mapView?.map
        // mapStyle is lateinit, so it has to be loaded before anything reads mapStyle.code or
        // mapStyle.label.
        loadMapStyle()
        initPlanDefaults()
        locationController = createLocationController().apply {
            if (hasLocationPermission()) startLocating(data.vivo, data.inittime) else checkPermissionAndLocate(data.vivo, data.inittime)
        }
        setupMapLayers()
        initMeasureTools()
        initControllers()
        initPointCoordinator()
        initBottomBar()
        handleIncomingIntent(intent)
        updateUserInfo()
        // Compose content is set last, after every controller it reads has been created.
        setContent {
            MainContent(this)
        }
    }

    override fun onDestroy() {
        bottomBarController?.onDestroy()
        bottomBarController = null
        routeLayer = null
        areaLayer = null
        circleLayer = null
        markerLayer = null
        panelController = null
        dialogController = null
        locationController?.destroy()
        locationController = null
        areaLayer3 = null
        cameraController2?.clearOverlays()
        cameraController2 = null
        areaLayer2 = null
        geoState = null
        overlayController?.clearMarkers()
        overlayController = null
        // The marker bitmaps are recycled before the references are dropped.
        markerIcon?.recycle(); endIcon?.recycle()
        markerIcon = null; endIcon = null
        dragView = null; dragHandleView = null; mapContainer = null
        routeCache2 = null; dragHelper = null; activeDrawTool = null
        arrowHelper = null; arrowPainter = null; editDialog = null
        circleOverlay = null
        selectedItem = null
        selectedShape = null
        // The MapView is destroyed last, after every layer using it has been released.
        mapView?.onDestroy(); mapView = null; aMap = null
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity.
        setIntent(intent)
        handleIncomingIntent(intent)
    }

    override fun onPause() { ActivityTracker.onPause(this); mapView?.onPause(); super.onPause() }

    override fun onResume() {
        super.onResume()
        ActivityTracker.onResume(this)
        val lastBackgroundTime = data.lastBackgroundTime
        // If the app stayed in the background longer than five BASE_MS, the timestamp is reset so
        // this runs only once, and the app restarts through SplashActivity. The return skips
        // resuming the map.
        if (lastBackgroundTime > 0L && System.currentTimeMillis() - lastBackgroundTime > Durations.BASE_MS * 5) {
            data.lastBackgroundTime = 0L
            startActivity(Intent(this, SplashActivity::class.java))
            return
        }
        mapView?.onResume(); applyMapPreferences()
        locationController?.onResume()
        locationController?.refresh(data.vivo, data.inittime)
        updateUserInfo()
        resetSavedRouteFlag(false)
        // dataChanged is consumed once: the selection is dropped and follow mode is reapplied with
        // the reloaded data.
        if (dataChanged) { dataChanged = false; selectedItem = null; applyFollowMode(followMode) }
        // Back from the point editor: the edited point is drawn anew.
        if (isEditingPoint) { isEditingPoint = false; reloadMapData() }
        // Tracks checked or unchecked in the track list are shown or hidden.
        syncVisibleTracks()
    }

    override fun onSaveInstanceState(outState: Bundle) { super.onSaveInstanceState(outState); mapView?.onSaveInstanceState(outState) }

    override fun onStart() { super.onStart(); bottomBarController?.onStart() }

    /**
     * This timestamp is what onResume compares against to decide on the restart.
     */
    override fun onStop() { bottomBarController?.onStop(); data.lastBackgroundTime = System.currentTimeMillis(); super.onStop() }

    private fun buildRoutePlanSummary(): String {
        val size = pointList.size
        if (size != 0) {
            if (size != 1) {
                // When there are at least two points, the summary reports size - 1 legs, so 5
                // points give 4 legs.
                if (visitOrderOptimized) {
                    return "已优化" + pointList.size + "个点的访问顺序，规划" +
                        (pointList.size - 1).coerceAtLeast(1) + "段：" + formatDistance(totalDistance) +
                        " · " + formatDuration(totalDuration) + "，可继续点击添加目标点"
                }
                return "已规划" + (pointList.size - 1).coerceAtLeast(1) + "段，连接" + pointList.size +
                    "个点：" + formatDistance(totalDistance) + " · " + formatDuration(totalDuration) +
                    "，可继续点击添加下一点"
            }
            // With a single point, a blank or missing name is shown as the generic "起点" label.
            val firstName = pointNameList.firstOrNull() ?: ""
            return "已设置起点“" + (if (firstName.isBlank()) "起点" else firstName) +
                "”，请继续点击下一个点开始规划"
        }
        // With no route points, the generic hint for the current mode is shown instead.
        return getRouteModeText()
    }

    /**
     * Only the computed result is cleared here. The chosen route points and their names stay in
     * place.
     */
    private fun clearRouteResult() {
        routeStart = null
        endPoint = null
        routeSummary = ""
        routePath.clear()
        routeArrows.clear()
    }

    private fun closeRecordDetail() {
        // The selected record and the visible detail state are cleared together, so the panel
        // never shows a record that is no longer selected.
        selectedCircle = null
        uiState = uiState.copy(
            circleActionPanelVisible = false,
            selectedCircleTitle = "",
            selectedCircleSubtitle = ""
        )
    }

    private fun filterRoomPoints(filter: MainMapDataFilter): List<RoomPoint> {
        val points = getRoomPoints(filter)
        // An unfiltered request returns the route nodes as they are, without loading any picture
        // data.
        if (filter.isDefault) {
            return points
        }
        // Ids of points that have at least one picture attached
        val pictureOwnerIds: Set<Long> = if (filter.onlyWithPhotos) {
            // Null and non-positive point ids are dropped, so pictures with no owning point never
            // make a point pass the picture filter.
            data.getAllRoomPictureItems()
                .mapNotNull { it.pointId }
                .filter { it > 0L }
                .toSet()
                .let { if (filter.hasSelectedMarkerIds) it intersect filter.selectedMarkerIds else it }
        } else {
            filter.selectedMarkerIds
        }
        return points.filter { matchesFilter(it, filter, pictureOwnerIds) }
    }

    private fun insertPolygonVertex() {
        val editor = activeDrawTool
        // History is recorded only after a vertex is actually inserted. A missing editor or an
        // edge that is not selected falls through to the toast.
        if (editor != null && editor.insertVertex()) {
            updateRouteCard("已插入新顶点，可继续拖动或删除")
            return
        }
        Toast.makeText(this, "请先选中一条边", Toast.LENGTH_SHORT).show()
    }

    private fun openVipUpgrade(dialogState: MutableState<Boolean>) {
        // The dialog flag is cleared before the upgrade screen opens, so the dialog is gone when
        // the user comes back.
        dialogState.value = false
        startActivity(Intent(this, VipUpgradeActivity::class.java))
    }

    private fun onExportCsvClick() {
        exportCsv()
    }

    private fun onDeleteRoutePointClick(index: Int) {
        deleteRoutePoint(index)
    }

    private fun updateSearchKeyword(keyword: String?) {
        // uiState is replaced with a copy rather than changed in place, so Compose sees the new
        // value and recomposes.
        uiState = uiState.copy(searchKeyword = keyword.orEmpty())
    }

    private fun shareApp() {
        val intent = Intent("android.intent.action.SEND")
        intent.type = "text/plain"
        intent.putExtra("android.intent.extra.TEXT", "https://app-share.example/s/download")
        startActivity(Intent.createChooser(intent, "分享App"))
    }

    /**
     * Finds the cheapest visiting order over a cost matrix with the first point fixed as start and
     * the last point fixed as end (Held-Karp dynamic programming over the middle points).
     */
    private fun optimizeVisitOrder(costs: Array<FloatArray>): List<Int> {
        // Two or fewer points have only one possible order, so the indices come back unchanged.
        val count = costs.size
        if (count <= 2) {
            return (0 until count).toList()
        }
        val last = count - 1
        val middleCount = count - 2
        if (middleCount <= 0) {
            return listOf(0, last)
        }
        // Bit (node - 1) marks middle node `node` as visited. For 4 points, nodes 1 and 2 use bits
        // 0 and 1, and fullMask is 3.
        val stateCount = 1 shl middleCount
        val fullMask = stateCount - 1
        // Any entry at or above this sentinel has not been reached yet and is never extended.
        val unreachable = 8.5070587E37f
        val best = Array(stateCount) { FloatArray(count) { unreachable } }
        val previous = Array(stateCount) { IntArray(count) { -1 } }
        for (node in 1 until last) {
            // Every path starts at point 0, so each one-node state costs the direct leg from point
            // 0 to that node.
            best[1 shl (node - 1)][node] = costs[0][node]
        }
        for (mask in 1..fullMask) {
            for (node in 1 until last) {
                // Skip states whose mask does not contain the node, and states no path has reached
                // yet.
                if ((1 shl (node - 1)) and mask == 0 || best[mask][node] >= unreachable) {
                    continue
                }
                for (next in 1 until last) {
                    val bit = 1 shl (next - 1)
                    if (mask and bit == 0) {
                        val nextMask = bit or mask
                        val candidate = best[mask][node] + costs[node][next]
                        val row = best[nextMask]
                        // A strict comparison keeps the first predecessor found when two costs
                        // tie.
                        if (candidate < row[next]) {
                            row[next] = candidate
                            previous[nextMask][next] = node
                        }
                    }
                }
            }
        }
        // Every middle node is reachable through the seed legs, so the scan replaces this default
        // whenever the costs are finite.
        var bestLast = 1
        var bestCost = unreachable
        for (node in 1 until last) {
            // Closing the tour adds the leg from the last middle node to the fixed end point.
            val total = best[fullMask][node] + costs[node][last]
            if (total < bestCost) {
                bestLast = node
                bestCost = total
            }
        }
        val reversedOrder = ArrayList<Int>()
        var mask = fullMask
        var node = bestLast
        // Backtracking clears one bit per step. The predecessor of a one-node state is -1, which
        // ends the loop after that node.
        while (node > 0 && mask != 0) {
            reversedOrder.add(node)
            val before = previous[mask][node]
            mask = mask xor (1 shl (node - 1))
            node = before
        }
        // Point 0 and point `last` are always the first and last entries. Only the middle indices
        // are reordered.
        return buildList {
            add(0)
            addAll(reversedOrder.reversed())
            add(last)
        }
    }

    /**
     * clearMarkers controls only the route overlays. clearOverlays runs in both cases.
     */
    private fun resetRoutePlan(clearMarkers: Boolean) {
        routeResult = emptyList()
        pointList.clear()
        pointNameList.clear()
        lastSegments.clear()
        if (clearMarkers) {
            clearRouteOverlays()
        }
        clearRouteResult()
        // The request id and active route id go back to their initial values, so no earlier route
        // is treated as current.
        requestCounter = 0L
        activeRouteId = -1L
        totalDistance = 0f
        totalDuration = 0L
        clearOverlays()
    }

    private fun applyDefaultFilter() {
        setDataFilter(getDataFilter())
        setVisibilityState(false)
        reloadMapData()
    }

    /**
     * Handles a drive-route search callback. Results are applied only while drive routing is
     * active and the callback's id still matches activeRouteId, so replies to earlier requests are
     * dropped.
     */
    private fun handleDriveRouteResult(routeId: Long, result: DriveRouteResultV2?, errorCode: Int) {
        if (!getUiState().routePlanningVisible || routeId != activeRouteId) return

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
                    displayPoints = displayPoints.map { CoordConverter.toWgs84(it.latitude, it.longitude, 2) }
                }
                // A path that yields fewer than two drawable points is handled like a failure. The
                // route id is cleared and the user must pick the target point again.
                if (displayPoints.size < 2) {
                    activeRouteId = -1L
                    clearEndpoints()
                    setUiState(
                        getUiState().copy(
                            routePlanningLoading = false,
                            routePlanningStatusText = "未获取到有效路线轨迹，请重新点击目标点"
                        )
                    )
                    Toast.makeText(this, "未获取到有效路线轨迹", Toast.LENGTH_SHORT).show()
                    return
                }
                // A negative distance is clamped to 0.
                val distance = path.distance.coerceAtLeast(0f)
                val duration = estimateDriveDuration(path)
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
                routePlanningLoading = false,
                routePlanningStatusText = "第${getCurrentSegmentNumber()}段规划失败，请重新点击目标点"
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
        locationController?.refresh(data.vivo, data.inittime)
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
        val toolbarLatLng = latLng ?: CoordConverter.toWgs84(
            location.latitude,
            location.longitude, 2)
        val libName = coordinateDisplayFormat()
        // Display format "1" gives six decimals, so 39.9 shows as "39.900000". Any other value
        // uses degrees, minutes and seconds.
        val latitudeText = if (libName == "1") coordinateFormat.format(toolbarLatLng.latitude) else DmsConverter.toDms(toolbarLatLng.latitude)
        val longitudeText = if (libName == "1") coordinateFormat.format(toolbarLatLng.longitude) else DmsConverter.toDms(toolbarLatLng.longitude)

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

    private fun buildPointOverlays(query: MainMapDataFilter): List<MainMapPointExportData> {
        return filterRoomPoints(query).mapNotNull { item ->
            val fileId = item.fileId ?: return@mapNotNull null
            val pointId = item.id ?: 0L
            val point = data.getPointDataParcelById(pointId, fileId) ?: return@mapNotNull null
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

    private fun showSaveRouteDialog() {
        // Saving is refused while planning is running or before a route snapshot exists.
        if (getUiState().routePlanningLoading) {
            Toast.makeText(this, "正在规划路线，请稍候再保存", Toast.LENGTH_SHORT).show()
            return
        }

        val snapshot = buildRouteSnapshot()
        if (snapshot == null) {
            Toast.makeText(this, "请先完成路线规划后再保存", Toast.LENGTH_SHORT).show()
            return
        }

        val defaultName = routeFileName(snapshot.shortestMode)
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

        val outputText = if (snapshot.target.online) {
            "在线地图“${snapshot.target.displayName}”"
        } else {
            "文件“${snapshot.target.displayName}”"
        }
        val title = if (snapshot.shortestMode) "保存最短路径结果" else "保存路径规划结果"

        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage("将保存 ${snapshot.waypoints.size} 个规划点和 1 条路径到$outputText")
            .setView(content)
            .setPositiveButton("保存") { _, _ ->
                saveRouteRecord(snapshot, inputName.text?.toString().orEmpty())
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showSelectedPointDetail() {
        val selection = selectedItem ?: return
        val markerInfo = selection.markerInfo ?: return
        val point = markerInfo.data ?: return
        trackLayer?.showPoint(point)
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
        clearPreviewOverlaysLocal()
        updateMapGestures()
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
            handleMarkerClickOf(this, marker)
        }
    }

    private fun updateRecordingStats(state: Int = getUiState().trackState, shouldUpdateReadySpeed: Boolean = false) {
        val trackId = bottomBarController?.recordingTrackId
        val statistics = if (trackId != null) {
            areaLayer?.getTrackStatistics(Track.Id(trackId)) ?: TrackStatistics.empty()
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
                trackState = state,
                shouldUpdateReadySpeed = shouldUpdateReadySpeed,
                trackStatusText = when (state) {
                    1 -> "轨迹记录中..."
                    2 -> "轨迹已暂停"
                    else -> "轨迹准备就绪"
                },
                trackDistanceText = java.text.DecimalFormat("0.000").format(statistics.getTotalDistanceMeters() / 1000.0),
                trackDurationText = formatDurationMillis(totalDurationMillis),
                trackMovingTimeText = formatDurationMillis(statistics.getMovingTimeMillis()),
                trackSpeedText = java.text.DecimalFormat("0.00").format(speedKmh),
                trackAverageSpeedText = java.text.DecimalFormat("0.00").format(
                    statistics.getAverageMovingSpeedMetersPerSecond() * 3.6
                ),
                trackAltitudeText = altitudeText,
                trackMaxSpeedText = java.text.DecimalFormat("0.00").format(statistics.getMaxSpeedMetersPerSecond() * 3.6),
                trackPointCountText = statistics.getNumPoints().toString(),
                trackAltitudeGainText = java.text.DecimalFormat("0.0").format(statistics.getTotalAltitudeGainMeters()),
                trackAltitudeLossText = java.text.DecimalFormat("0.0").format(statistics.getTotalAltitudeLossMeters()),
                trackRecordedTimeText = formatTime(statistics.getStartTimeMillis())
            )
        )
    }

    private fun isTrialExpired(): Boolean {
        if (SpUtils.getHWAD() == CollectionUtils.hwAdOff) return false
        if (SpUtils.getVip() > 0) return false
        if (data.time < 1) return false
        val nowMs = System.currentTimeMillis()
        val installMs = data.inittime
        // Returns true only when ads are not disabled, vip is 0 or less, data.time is at least 1,
        // and more than half of AD_INTERVAL has passed since data.inittime.
        return nowMs - installMs > ContentSlot.titleTextSize * 0.5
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
            getUiState().copy(geometryActionPanelVisible = false)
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
                            updateCircleRadiusFromScreen(event.x, event.y)
                        }
                        resetDirty()
                        return
                    }
                    2 -> {
                        // One-finger moves update the radius and consume the event. A multi-finger
                        // move falls through and does nothing here.
                        if (this.dirty2 && event.pointerCount == 1) {
                            updateCircleRadiusFromScreen(event.x, event.y)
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
        updateRecordingStats(getUiState().trackPointCount, true)
        // Without location permission, recording is not started. The flag records that the prompt
        // was shown before permission is requested.
        if (!hasLocationPermission()) {
            this.backgroundPromptShown = true
            pendingTrackStart = true
            requestLocationPermissions()
            return
        }
        drawingActive = true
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
        this.freehandDrawing = false
        this.lastTouchPoint = null
        updateMapGestures()
    }

    private fun resetPendingTrack() {
        this.selectedItem = null
        setUiState(
            getUiState().copy(pointActionPanelVisible = false)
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
                            if (!isMapcrossEarth) CoordConverter.toGcj02(p1.latitude, p1.longitude, 0) else p1,
                            if (!isMapcrossEarth) CoordConverter.toGcj02(p2.latitude, p2.longitude, 0) else p2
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
        if (viaPointMode && !getUiState().routePlanningLoading) {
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
                getUiState().copy(pointActionPanelVisible = false, geometryActionPanelVisible = false)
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
        val title = r.address
        val targetName: String
        if (title != null && !title.isBlank()) {
            targetName = title
        } else {
            val id = r.timestamp
            // Unnamed circles are titled by id, and a null id shows as 0.
            targetName = "圆 #${id ?: 0L}"
        }
        setUiState(
            it.copy(
                pointActionPanelVisible = false,
                lineDetailVisible = false,
                textDetailVisible = false,
                geometryActionPanelVisible = false,
                circleActionPanelVisible = true,
                selectedCircleTitle = targetName,
                selectedCircleSubtitle = buildCircleDescription(r)
            )
        )
    }

    @Throws(JSONException::class)
    private fun buildTrack(
        segment: PlannedRouteSaveSnapshot,
        id: String,
        savedPointIds: List<Long>,
        savedPolylineId: Long
    ): PlannedRouteRecord {
        val segments = buildSegmentPoints(segment)
        val waypoints = segment.waypoints.mapIndexed { i, lng ->
            var name = segment.waypointLabels.getOrNull(i) ?: ""
            if (name.isBlank()) {
                name = "点位${i + 1}"
            }
            PlannedRoutePoint(name, lng)
        }
        return PlannedRouteRecord(
            name = id,
            shortestMode = segment.shortestMode,
            distanceMeters = segment.distanceMeters,
            durationSeconds = segment.durationSeconds,
            pointCount = segment.waypoints.size,
            points = waypoints,
            routePoints = segment.routePoints,
            segments = segments,
            styleJson = buildRouteStyleJson(segments),
            savedPointIds = savedPointIds,
            savedPolylineId = savedPolylineId,
            createdAt = System.currentTimeMillis()
        )
    }

    private fun stopMapHelperLocal() {
        if (this.locationController != null) {
            this.locationController!!.stop()
        }
    }

    private fun refreshTrackUiQuietly() {
        updateRecordingStats()
    }

    // Results of an outdated route request are ignored.
    private fun onSegmentResult(
        routeId: Long,
        waypoints: List<LatLng>,
        totalDist: Float,
        totalSec: Long
    ) {
        if (getUiState().routePlanningVisible && routeId == this.activeRouteId) {
            val target = this.endPoint
            val pName = this.lastPointName
            this.activeRouteId = -1L
            clearEndpoints()
            // On a failed or too-short result, pointList, the segments and the totals are left
            // unchanged, so the user can tap the target again.
            if (waypoints.size < 2 || target == null) {
                setUiState(
                    getUiState().copy(
                        routePlanningLoading = false,
                        routePlanningStatusText = "未获取到有效路线轨迹，请重新点击目标点"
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
                    routePlanningLoading = false,
                    routePlanningStatusText = buildRoutePlanSummary(),
                    routePlanningCanSave = hasRoutePoints
                )
            )
        }
    }

    private fun hasValidTrack(): Boolean = circleMode != 0

    private fun isPlanningStepOne(): Boolean {
        return isPlanningActive() && circleMode == 1
    }

    /**
     * Matches by fully qualified class name, including one given only as a string.
     */
    private fun isDataManagerActivity(className: String?): Boolean {
        return className == "com.zalronex.coordinatemap.Activity.DataManagerActivity" ||
            className == "com.zalronex.coordinatemap.Activity.datamanager.DataManagerComposeActivity" ||
            className == "com.zalronex.coordinatemap.Activity.datamanager.DataServerManagerComposeActivity"
    }

    // ── 天地图驾车规划 ───────────────────────────────────────────────────────
    private fun onRouteResultTdt(trackId: Long, route: TiandituDriveRoute.Route?) {
        /**
         * A result is ignored unless planning mode is still on and its id matches the one request
         * in flight. Resetting activeRouteId to -1 on failure makes any later reply for that id
         * ignored too.
         */
        if (!getUiState().routePlanningVisible || trackId != activeRouteId) return
        val start = routeStart
        val end = endPoint
        if (route != null && start != null && end != null) {
            // When coordSystem is 0, the provider's coordinates are displayed as is. Otherwise
            // they are converted to GCJ-02 before use.
            val useRawCoordinates = coordSystem == 0
            val normalizedRoute = route.routePoints.map { point ->
                if (useRawCoordinates) {
                    LatLng(point.latitude, point.longitude)
                } else {
                    CoordConverter.toGcj02(point.latitude, point.longitude, 0)
                }
            }
            // 去除相邻的重复点
            val uniqueRoute = ArrayList<LatLng>()
            // Only consecutive exact duplicates are dropped. A point repeated later in the route
            // is kept.
            for (point in normalizedRoute) {
                val last = uniqueRoute.lastOrNull()
                if (last != null && last.latitude == point.latitude && last.longitude == point.longitude) {
                    continue
                }
                uniqueRoute.add(LatLng(point.latitude, point.longitude))
            }
            val normalizedPath = normalizeRoute(uniqueRoute, start, end)
            // A path with fewer than two points cannot be drawn, so it is handled like a failed
            // request.
            if (normalizedPath.size < 2) {
                activeRouteId = -1L
                clearEndpoints()
                setUiState(
                    getUiState().copy(
                        routePlanningLoading = false,
                        routePlanningStatusText = "未获取到有效路线轨迹，请重新点击目标点"
                    )
                )
                Toast.makeText(this, "未获取到有效路线轨迹", Toast.LENGTH_SHORT).show()
                return
            }
            // Converts kilometres to metres, so 2.5 km becomes 2500 m. Negative values are clamped
            // to zero.
            val dist = (route.distanceKilometers * 1000.0).toFloat().coerceAtLeast(0f)
            val dur = route.durationSeconds.coerceAtLeast(0L)
            onSegmentResult(trackId, normalizedPath, dist, dur)
            return
        }

        /**
         * Reached when the route is null or either endpoint is missing.
         */
        activeRouteId = -1L
        clearEndpoints()
        setUiState(
            getUiState().copy(
                routePlanningLoading = false,
                routePlanningStatusText = "第${countViaPoints()}段规划失败，请重新点击目标点"
            )
        )
        Toast.makeText(this, "${MapProvider.TIANDITU.label}驾车路线规划失败", Toast.LENGTH_SHORT).show()
    }

    // ── 清除路线 ─────────────────────────────────────────────────────────────
    private fun clearRoute() {
        resetDrawingAfterClear()
        overlayController?.clearMarkers()
        activeDrawTool?.deactivate()
        arrowPainter?.stopEdit()
        // A fresh DrawPath is created before measure mode restarts, so no earlier points carry
        // over.
        currentTask = createDrawPath()
        startMeasureMode()
    }

    private fun redrawPolygon() {
        val points = currentTask.getLatLngs().filterIsInstance<LatLng>()
        // Three points are needed to form a polygon. With fewer, any drawn polygon is removed.
        if (points.size < 3) {
            clearDrawnPolygon()
            return
        }
        drawPolygon(points, true)
    }

    private fun displayOpenTracksTrack(
        trackId: Long,
        title: String?,
        latitude: Double? = null,
        longitude: Double? = null,
        isRoutePlan: Boolean = true
    ) {
        val repository = areaLayer
        val overlay = routeLayer
        // The track is loaded on a background thread, and only once both the repository and the
        // overlay exist.
        if (repository != null && overlay != null) {
            Thread({
                loadTrackInBackground(repository, trackId, this, title, latitude, longitude, isRoutePlan)
            }, "DisplayOpenTracksTrackCompose").start()
            return
        }
        // Until then, ids accumulate in order without duplicates. Only the latest title and
        // position are kept, and isRoutePlan is not stored.
        pendingTrackIds.add(trackId)
        pendingText = title
        pendingLatitude = latitude
        pendingLongitude = longitude
    }

    private fun buildRouteSnapshot(): PlannedRouteSaveSnapshot? {
        // Returns null when the route is incomplete or there is nowhere to save it.
        if (!hasCompleteRoute()) return null
        val saveTarget = resolveSaveTarget() ?: return null
        // 坐标系为 0 时保存前需转换坐标
        val shouldConvertToGcj02 = coordSystem == 0
        val points = if (shouldConvertToGcj02) {
            pointList.map { point -> CoordConverter.toGcj02(point.latitude, point.longitude, 0) }
        } else {
            pointList.toList()
        }
        val route = if (shouldConvertToGcj02) {
            routeResult.map { point -> CoordConverter.toGcj02(point.latitude, point.longitude, 0) }
        } else {
            routeResult.toList()
        }
        val segments = if (shouldConvertToGcj02) {
            lastSegments.map { segment ->
                segment.map { point -> CoordConverter.toGcj02(point.latitude, point.longitude, 0) }
            }
        } else {
            lastSegments.map(List<LatLng>::toList)
        }
        return PlannedRouteSaveSnapshot(
            saveTarget,
            isDrawing,
            points,
            pointNameList.toList(),
            route,
            segments,
            totalDistance,
            totalDuration
        )
    }

    private fun buildSegmentPoints(snapshot: PlannedRouteSaveSnapshot): List<PlannedRouteSegment> {
        // Stored segments take priority. Only when none were kept is the full route cut at the
        // waypoints.
        val actualSegments = snapshot.legPoints
            .ifEmpty { splitRouteSegments(snapshot.routePoints, snapshot.waypoints) }
        val segmentDistances = actualSegments.map { pathLength(it) }
        val outputDistance = segmentDistances.sum().coerceAtLeast(0f)
        val savedTotalDistance = snapshot.distanceMeters.coerceAtLeast(0f)
        return actualSegments.mapIndexed { index, segmentRoute ->
            val outputSegmentDistance = segmentDistances.getOrElse(index) { 0f }
            // 按保存的总里程等比例分配每段里程与耗时
            val finalSegmentDistance = if (outputDistance > 0f && savedTotalDistance > 0f) {
                outputSegmentDistance / outputDistance * savedTotalDistance
            } else {
                outputSegmentDistance
            }
            val savedTotalDuration = snapshot.durationSeconds
            // Duration is split in the same proportion as the final distance. For example, 360 of
            // 1200 m with 600 s saved gives 180 s. Without a positive saved distance and duration,
            // every segment gets 0 s.
            val finalSegmentDuration = if (savedTotalDistance > 0f && savedTotalDuration > 0L) {
                (savedTotalDuration * (finalSegmentDistance / savedTotalDistance)).roundToLong()
            } else {
                0L
            }
            // Segment i runs from label i to label i+1. A missing or blank label falls back to a
            // 1-based name, so segment 0 runs from 点位1 to 点位2.
            val start = snapshot.waypointLabels.getOrNull(index).orEmpty()
            val end = snapshot.waypointLabels.getOrNull(index + 1).orEmpty()
            PlannedRouteSegment(
                fromLabel = start.ifBlank { "点位${index + 1}" },
                toLabel = end.ifBlank { "点位${index + 2}" },
                points = segmentRoute,
                distanceMeters = finalSegmentDistance,
                durationSeconds = finalSegmentDuration,
                color = colorForIndex(index),
                width = 10f
            )
        }
    }

    private fun removeTrack(trackId: Long) {
        // An id of 0 or less removes every track and clears all pending display data.
        if (trackId > 0L) {
            pendingTrackIds.remove(trackId)
            shownTrackIds.remove(trackId)
            TrackVisibilityStore.remove(this, trackId)
            routeLayer?.removeTrack(trackId)
        } else {
            pendingTrackIds.clear()
            pendingText = null
            pendingLatitude = null
            pendingLongitude = null
            shownTrackIds.clear()
            TrackVisibilityStore.clear(this)
            routeLayer?.clearTracks()
        }
    }

    // ── 选点：使用当前交通路线分段规划 ───────────────────────────────────────
    private fun addRoutePoint(p: LatLng, name: String) {
        if (!getUiState().routePlanningVisible) return
        // While drawing, taps go to the drawing handler instead of route planning.
        if (isDrawing) {
            handleMapTap(p, name)
            return
        }
        // Only one segment is computed at a time. A tap made during a calculation is rejected, not
        // queued.
        if (getUiState().routePlanningLoading) {
            setUiState(
                getUiState().copy(
                    routePlanningStatusText = "正在计算上一段路线，请稍候再添加下一点"
                )
            )
            Toast.makeText(this, "正在计算上一段路线，请稍候", Toast.LENGTH_SHORT).show()
            return
        }
        // Default names are 1-based, so the third point becomes 选点3.
        val actualName = name.ifBlank {
            "选点${pointList.size + 1}"
        }
        val lastPoint = pointList.lastOrNull()
        // The first point only becomes the start. No route request is made, and routeResult holds
        // just this point.
        if (lastPoint == null) {
            recordIfReady()
            pointList.add(p)
            pointNameList.add(actualName)
            routeResult = listOf(p)
            renderRouteDraft()
            applyPolygonPoints(pointList)
            val uiState = getUiState()
            val routeComplete = hasCompleteRoute()
            setUiState(
                uiState.copy(
                    routePlanningLoading = false,
                    routePlanningStatusText = "已设置起点“$actualName”，请继续点击下一个点开始规划",
                    routePlanningCanSave = routeComplete
                )
            )
            return
        }

        // Compares exact coordinates with the previous point only. An earlier point may be picked
        // again.
        if (lastPoint.latitude == p.latitude && lastPoint.longitude == p.longitude) {
            setUiState(
                getUiState().copy(
                    routePlanningLoading = false,
                    routePlanningStatusText = "新点与上一点重复，请选择其他位置"
                )
            )
            Toast.makeText(this, "新点与上一点重复，请重新选择", Toast.LENGTH_SHORT).show()
            return
        }

        recordIfReady()

        val uiState = getUiState()
        // Read before the new point is stored. With one existing point this is segment 1.
        val segmentIndex = pointList.size
        val fromName = pointNameList.lastOrNull().orEmpty()
        setUiState(
            uiState.copy(
                routePlanningVisible = true,
                routePlanningLoading = true,
                routePlanningStatusText = "正在计算第${segmentIndex}段：${fromName.ifBlank { "起点" }} → $actualName",
                isRouteSaved = false,
                isSegmentListVisible = false
            )
        )
        // If the request cannot be started, the endpoints and active id are reset. The new point
        // is not added to pointList in this method.
        if (!checkSegmentByMapProvider(lastPoint, p, actualName)) {
            clearEndpoints()
            activeRouteId = -1L
            setUiState(
                getUiState().copy(
                    routePlanningLoading = false,
                    routePlanningStatusText = "${getRouteProviderName()}路线服务初始化失败，请稍后重试"
                )
            )
            Toast.makeText(this, "${getRouteProviderName()}路线服务初始化失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun updateAll() {
        val map = aMap
        val center = circleCenter
        // With no map nothing happens. With no center the highlight is cleared.
        when {
            map == null -> Unit
            center == null -> {
                clearHighlight()
            }
            else -> {
                val markerOptions = MarkerOptions()
                    .position(center)
                    .anchor(0.5F, 0.5F)
                markerIcon?.let(markerOptions::icon)
                val marker = highlightMarker
                // The marker is created once and only moved afterwards.
                if (marker == null) {
                    highlightMarker = map.addMarker(markerOptions)
                } else {
                    marker.position = center
                }

                // A radius of zero or less removes the circle rather than drawing an empty one.
                if (circleRadius <= 0.0) {
                    accuracyCircle?.remove()
                    accuracyCircle = null
                } else {
                    val fillColor = 0x3422C55E
                    val strokeColor = -14498466
                    val circle = accuracyCircle
                    if (circle == null) {
                        accuracyCircle = map.addCircle(
                            CircleOptions()
                                .center(center)
                                .radius(circleRadius)
                                .strokeColor(strokeColor)
                                .strokeWidth(5f)
                                .fillColor(fillColor)
                                .zIndex(6f)
                        )
                    } else {
                        circle.center = center
                        accuracyCircle?.radius = circleRadius
                        accuracyCircle?.strokeColor = strokeColor
                        accuracyCircle?.strokeWidth = 5f
                        accuracyCircle?.fillColor = fillColor
                    }
                }
            }
        }
    }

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

        val segmentDupCounts = countSharedSegments(routes)

        routes.forEachIndexed { the_index, polyline ->
            if (polyline.size < 2) return@forEachIndexed
            val dupCount = segmentDupCounts.getOrElse(the_index) { 0 }
            val style = buildLegStyle(the_index, dupCount)

            map.addPolyline(
                PolylineOptions()
                    .addAll(polyline)
                    .width(style.lineWidth)
                    .color(style.segmentColor)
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
                    .apply { setDottedLine(this, style.dotted) }
            )?.apply {
                zIndex = 3f + the_index * 0.01f
                polylines += this
            }

            addRouteArrowMarkers(map, polyline, the_index, style)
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
        val preferences = preferences()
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
        setUiState(getUiState().copy(routePlanningCanUndo = false))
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
        arrowPainter?.stopEdit()
        resetDrawingState()
        selectedShape = null
        circleMode = mode
        resetRoute(true)
        // The panels are hidden and circleDrawing is set before the preview and gesture
        // updates that follow.
        setUiState(
            getUiState().copy(
                pointActionPanelVisible = false,
                showSearchPanel = false,
                showLayerMenu = false,
                circlePanelVisible = true,
                measurePanelVisible = false,
                geometryActionPanelVisible = false,
                trackPanelVisible = false
            )
        )
        updateCirclePreview()
        updateMapGestures()
        applyPoiTouchState()
        Toast.makeText(
            this,
            if (mode == 1) "\u957f\u6309\u5730\u56fe\u5e76\u62d6\u52a8\u5f00\u59cb\u753b\u5706" else TOAST_DRAW_CIRCLE_CENTER,
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun drawMeasureLine(finalPoints: List<LatLng>, isArea: Boolean) {
        val map = aMap ?: return
        clearPreviewOverlaysLocal()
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
    private fun convertCoordinates(center: LatLng, type: Int): PointCoordinateSnapshot {
      val gcj02 = CoordConverter.toGcj02(center.latitude, center.longitude, type)
      val wgs84 = CoordConverter.toWgs84(center.latitude, center.longitude, type)
      val bd09 = CoordConverter.toBd09(center.latitude, center.longitude, type)
      return PointCoordinateSnapshot(wgs = wgs84, gcj = gcj02, baidu = bd09)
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
        val points = filterRoomPoints(getDataFilter())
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
        // The route provider decides: Tianditu is the free default.
        return mapProvider == MapProvider.TIANDITU
    }

    private fun openCompass() {
        startActivity(Intent().setClassName(this, "com.zalronex.coordinatemap.Compass.CompassActivity"))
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
        val summary = circleOverlay?.getMeasurementText(shape) ?: ""
        // Type 1 gets the first kind label, and every other type gets the second.
        val kind = if (shape.type == 1) "\u7ebf" else "\u9762"
        val state = getUiState()
        val title = shape.name?.takeIf { !it.isBlank() } ?: (kind + " #" + shape.timestamp)
        setUiState(
            state.copy(
                pointActionPanelVisible = false,
                geometryActionPanelVisible = true,
                selectedGeometryTitle = title,
                selectedGeometrySubtitle = summary
            )
        )
    }

    // Pairs each filled contact/extension value with its label (custom or default).
    // Pairs each filled contact/extension value with its label (the file's column title, or the default).
    private fun buildContactFields(record: RoomPoint?, labels: RoomFile?): List<MainMapPointExportField> {
        // A null record yields no fields rather than an error.
        if (record == null) return emptyList()
        val pairs = listOf(
            (labels?.mail ?: "\u90ae\u7bb1") to record.mailbox,
            (labels?.phone ?: "\u7535\u8bdd") to record.phone,
            "\u7f51\u5740" to record.website,
            (labels?.data1 ?: "\u6269\u5c551") to record.data1,
            (labels?.data2 ?: "\u6269\u5c552") to record.data2,
            (labels?.data3 ?: "\u6269\u5c553") to record.data3,
            (labels?.data4 ?: "\u6269\u5c554") to record.data4,
            (labels?.data5 ?: "\u6269\u5c555") to record.data5,
            (labels?.data6 ?: "\u6269\u5c556") to record.data6,
            (labels?.data7 ?: "\u6269\u5c557") to record.data7,
            (labels?.data8 ?: "\u6269\u5c558") to record.data8,
            (labels?.data9 ?: "\u6269\u5c559") to record.data9,
            (labels?.data10 ?: "\u6269\u5c5510") to record.data10
        )
        val fields = ArrayList<MainMapPointExportField>()
        for ((label, value) in pairs) {
            val key = label.trim()
            val text = value?.trim() ?: ""
            // Entries with a blank label or a blank value are left out.
            if (!key.isBlank() && !text.isBlank()) {
                fields.add(MainMapPointExportField(key, text))
            }
        }
        return fields
    }

    /**
     * Map gestures are updated last, after the touch state and area points are cleared.
     */
    private fun resetRouteState() {
        freehandDrawing = false
        lastTouchPoint = null
        areaPoints.clear()
        clearGuideOverlays()
        updateMapGestures()
    }

    /**
     * Example: (0,0) to (3,4) gives 5 pixels.
     */
    private fun pixelDistance(a: Point, b: Point): Float {
        val dx = b.x - a.x
        val dy = b.y - a.y
        return sqrt((dx * dx + dy * dy).toFloat())
    }

    private fun setPointTypeAndSave(points: List<RoomPoint>, type: Int) {
        points.forEach { it.markerId = type }
        data.updateRoomPointDataList(points)
    }

    /**
     * A ring with fewer than 3 vertices counts as containing every point.
     */
    private fun isPointInPolygon(point: LatLng, ring: List<GeoPoint>): Boolean {
        if (ring.size < 3) return true
        // Ray casting: every edge crossed by the ray from the point toggles the result.
        var inside = false
        var j = ring.lastIndex
        for (i in ring.indices) {
            val xi = ring[i].longitude
            val yi = ring[i].latitude
            val xj = ring[j].longitude
            val yj = ring[j].latitude
            // Edges of almost zero longitude width are skipped to avoid dividing by zero. j still
            // moves on so the next edge starts at the right vertex.
            if (abs(xj - xi) <= 1e-12) {
                j = i
                continue
            }
            // The half-open comparison counts a vertex lying exactly on the point's longitude for
            // only one of its two edges.
            if ((xi > point.longitude) != (xj > point.longitude)) {
                val edgeY = (yj - yi) * (point.longitude - xi) / (xj - xi) + yi
                if (point.latitude < edgeY) inside = !inside
            }
            j = i
        }
        return inside
    }

    private fun runLogout(activity: MainMapsComposeActivity) {
        activity.logout()
    }

    private fun runResetToCurrentLocation(activity: MainMapsComposeActivity) {
        activity.resetToCurrentLocation()
    }

    private fun refreshAll() {
        updatePlanList(buildRoomSelectionItems())
        setDataFilter(getDataFilter())
        applyPolygonPoints()
        setVisibilityState(true)
    }

    private fun checkSegmentByMapProvider(a: LatLng, b: LatLng, name: String): Boolean {
        return when (mapProvider) {
            MapProvider.TIANDITU -> checkSegmentByTianditu(a, b, name)
            MapProvider.AMAP -> searchSegmentRoute(a, b, name)
        }
    }

    private fun showPointDetails(item: MarkerItem) {
        selectedItem = item
        val info = item.markerInfo
        val mapInfo = info?.data
        val roomPoint = mapInfo?.let { data.findRoomPointDataById(it.startTime) }
        val coord1 = parseCoordinate(roomPoint?.wgsLatitude ?: mapInfo?.mapName)
        val coord2 = parseCoordinate(roomPoint?.wgsLongitude ?: mapInfo?.mapType)
        val name = roomPoint?.name
        // Address and photo count follow the name and coordinates.
        val extra = listOfNotNull(
            roomPoint?.address?.takeIf { it.isNotBlank() }?.let { "地址:$it" },
            roomPoint?.id?.let { data.getPointPicturePaths(it).size }?.takeIf { it > 0 }?.let { "照片:${it}张" }
        ).joinToString("") { "\n$it" }
        val summary = when {
            name != null && name.isNotBlank() && coord1.isNotBlank() && coord2.isNotBlank() ->
                "$name\n纬度:$coord1  经度:$coord2"
            name != null && name.isNotBlank() ->
                name
            coord1.isNotBlank() && coord2.isNotBlank() ->
                "纬度:$coord1  经度:$coord2"
            else -> "点位操作"
        } + extra
        uiState = uiState.copy(
            pointActionPanelVisible = true,
            isVipPopupVisible = false,
            selectedPointTitle = info?.label ?: mapInfo?.imagePath ?: "点位",
            selectedPointSubtitle = summary,
            circleActionPanelVisible = false
        )
    }

    private fun buildPointItem(mapInfo: MapInfo, roomPoint: RoomPoint?): MainMapPointExportData {
        val coords = convertCoordinates(mapInfo, roomPoint)
        // A file id of zero or less means the point has no file, and the file lookup is skipped.
        val fileId = (roomPoint?.fileId ?: mapInfo.endTime).toLong().takeIf { it > 0L }
        val roomFile: RoomFile? = fileId?.let { data.findRoomFileById(it) }
        return MainMapPointExportData(
            name = (mapInfo.imagePath ?: roomPoint?.name ?: "").let {
                if (it.isBlank()) "点位" else it
            },
            address = roomPoint?.address ?: "",
            description = roomPoint?.describe ?: mapInfo.url ?: "",
            wgsLatitude = coords.wgsLatitude,
            wgsLongitude = coords.wgsLongitude,
            gcjLatitude = coords.gcjLatitude,
            gcjLongitude = coords.gcjLongitude,
            baiduLatitude = coords.baiduLatitude,
            baiduLongitude = coords.baiduLongitude,
            altitude = roomPoint?.altitude ?: "",
            markerId = roomPoint?.markerId?.toString().orEmpty(),
            fileTitle = roomFile?.title ?: "",
            createdAt = roomPoint?.createTime ?: roomPoint?.date,
            updatedAt = roomPoint?.updateTime,
            customFields = buildContactFields(roomPoint, roomFile)
        )
    }

    private fun clearAllState() {
        resetRouteState()
        pickMode = RoutePointType.START
        startPoint = null
        startName = ""
        endPoint2 = null
        endName = ""
        autoLocate = false
        viaPoints.clear()
        routePointNames.clear()
    }

    /**
     * The 8 colours repeat, so index 9 gets the second colour. The index must be non-negative.
     */
    private fun colorForIndex(index: Int): Int {
        val colors = listOf(0xFF1976D2.toInt(), 0xFFF57C00.toInt(), 0xFF388E3C.toInt(), 0xFFD32F2F.toInt(), 0xFF7B1FA2.toInt(), 0xFF00838F.toInt(), 0xFF5D4037.toInt(), 0xFF455A64.toInt())
        return colors[index % colors.size]
    }

    /**
     * Taps are handled in a fixed priority. Coordinate display ignores them. An active track moves
     * the circle centre, and route planning adds a route point. A running drag is ended, and open
     * vertices are edited. Only after all of these are shapes and circles hit-tested.
     */
    private fun handleMapTap(point: LatLng?) {
        val tapPoint = point ?: return
        if (uiState.coordDisplayMode) return

        if (hasValidTrack()) {
            setCircleCenter(tapPoint)
            return
        }
        if (uiState.routePlanningVisible) {
            addRoutePoint(tapPoint, "地图选点")
            return
        }
        val dragHandler = activeDrawTool
        if (dragHandler != null && dragHandler.isActive()) {
            activeDrawTool?.deactivate()
            return
        }
        if (pointCount > 0) {
            // While a new line or area measurement is open, map taps are ignored; vertex taps only
            // apply when editing an existing one.
            if (!uiState.measureEditingExisting && (drawMode == 1 || drawMode == 2)) return
            handleVertexTap(tapPoint)
            return
        }
        val map = aMap ?: return
        // Lines and polygons first, then circles, otherwise close the open panels.
        val shape = MapHitTester.findPolylineNear(tapPoint.latitude, tapPoint.longitude, polylineMarkers, map.scalePerPixel, coordSystem)
            ?: MapHitTester.findPolygonAt(tapPoint.latitude, tapPoint.longitude, polygonMarkers, coordSystem)
        if (shape != null) {
            showShapeInfo(shape)
            return
        }
        val pd = findCircleAt(tapPoint)
        if (pd != null) {
            showRecord(pd)
            return
        }
        if (uiState.circleActionPanelVisible) resetSelectedNode()
        if (uiState.pointActionPanelVisible) resetEditingState()
    }

    private fun isViaAreaMode(): Boolean = isDrawing && pickMode == RoutePointType.VIA_AREA

    /**
     * When points are already collected, the route continues from them and start is ignored;
     * otherwise it begins at start. The name list is pointNameList plus one entry, so it only
     * matches coords when pointNameList has one name per coordinate.
     */
    private fun searchSegmentRoute(start: LatLng, end: LatLng, pairId: String): Boolean {
        val coords = mutableListOf<LatLng>()
        if (pointList.isEmpty()) coords.add(start) else coords.addAll(pointList)
        coords.add(end)
        val names = mutableListOf<String>()
        names.addAll(pointNameList)
        // A blank name becomes "选点N", where N counts the end point. For example, 3 collected
        // points give "选点4".
        names.add(if (pairId.isBlank()) "选点${coords.size}" else pairId)
        return searchDriveRoute(coords, names)
    }

    private fun openCircleEditor() {
        // Only a selected circle with a timestamp can be edited; the timestamp identifies it to
        // CircleSaveActivity.
        val timestamp = selectedCircle?.timestamp ?: return
        val intent = Intent().setClassName(this, "com.zalronex.coordinatemap.Activity.tools.CircleSaveActivity")
        intent.putExtra("ACTIVITY", "mainActivity")
        intent.putExtra("extra_circle_id", timestamp)
        circleSaveLauncher.launch(intent)
    }

    private fun buildCircleDescription(circle: DetailRecord): String {
        val parts = mutableListOf<String>()
        // The radius is shown only when positive. With no radius, coordinates or code, the text
        // falls back to "圆形数据".
        circle.altitude?.toDouble()?.takeIf { it > 0 }?.let {
            parts += "半径：${radiusFormat.format(it)} 米"
        }
        val lat = circle.latitude
        val lng = circle.longitude
        if (lat != null && lng != null) {
            parts += formatCoordinates(lat, lng)
        }
        circle.code?.let {
            val text = it.trim().toString()
            if (!text.isBlank()) {
                parts += text
            }
        }
        return parts.joinToString("\n").ifBlank {
            "圆形数据"
        }
    }

    /**
     * The current route is recorded before clearing, but only if anything was set.
     */
    private fun resetToStartSheet() {
        if (startPoint != null || viaPoints.isNotEmpty() || pointList.isNotEmpty() || routeResult.isNotEmpty()) {
            recordIfReady()
        }
        clearRouteState(clear = true)
        uiState = uiState.copy(
            routePlanningStatusText = getRouteModeText(),
            routePlanningVisible = false,
            isRouteAddressReady = false,
            routeSegments = emptyList(),
            routePlanningLoading = false,
            currentModeLabel = "",
            shortestRouteStartLabel = "未设置",
            shortestRouteViaPointLabels = emptyList(),
            shortestRouteSelectionModeKey = RoutePointType.START.code,
            shortestRouteSelectionModeLabel = RoutePointType.START.label,
            shortestRouteSelectionHint = "点击地图或地图图标设置起点"
        )
    }

    private fun openPolylineEditor() {
        val shape = selectedShape ?: return
        // Type 1 opens the line editor; any other type opens the polygon editor.
        val file = if (shape.type == 1) data.getPolylineEditPayload(shape.timestamp, 2) else data.getPolygonEditPayload(shape.timestamp, 2)

        // On failure the line action panel stays open.
        if (file == null) {
            Toast.makeText(this, "无法打开编辑", Toast.LENGTH_SHORT).show()
            return
        }
        // The shape opens in the measure screen the way DataManagerIntents.startManagerActivity starts it;
        // the screen is named by class so this compiles before the tools area joins the build.
        val intent = Intent().setClassName(this, "com.zalronex.coordinatemap.Activity.tools.MeasureActivity")
        intent.putExtra("ACTIVITY", "dataManagerActivty")
        intent.putExtra("parceldata", file.data)
        file.fileId?.let { intent.putExtra("filesid", it) }
        startActivity(intent)
        uiState = uiState.copy(geometryActionPanelVisible = false)
    }

    /**
     * The result handler runs only when the intent was not an online-map intent. The distance,
     * route-plan and draw handlers always run.
     */
    private fun handleIncomingIntent(intent: Intent) {
        if (!handleOnlineMapIntent(intent)) {
            handleIntentResult(intent)
        }
        drawDistanceLine(intent)
        handleRoutePlannerIntent(intent)
        handleDrawIntent(intent)
    }

    /**
     * Points within 1 metre count as duplicates. The end point is only compared when autoLocate is
     * set.
     */
    private fun isNearExistingPoint(target: LatLng): Boolean {
        val points = buildList {
            startPoint?.let(::add)
            if (autoLocate) endPoint2?.let(::add)
            addAll(viaPoints)
        }
        return points.any { AMapUtils.calculateLineDistance(it, target) <= 1f }
    }

    private fun runOpenSearch(activity: MainMapsComposeActivity) {
        activity.openSearch()
    }

    private fun runResetState2(activity: MainMapsComposeActivity) {
        activity.resetState2()
    }

    private fun openSupportPage() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://support.qq.com/products/YOUR_PRODUCT_ID")))
    }

    /**
     * Each search takes a new id from requestCounter and records it in activeRouteId. The listener
     * passes back the id of the search that produced the result, so it can be matched against the
     * newest search.
     */
    private fun searchDriveRoute(coords: List<LatLng>, names: List<String>): Boolean {
        requestCounter += 1L
        val requestId = requestCounter
        // Only the query is converted to GCJ-02. routeStart, endPoint and pendingNodes keep the
        // caller's coordinate system.
        val searchCoords = if (coordSystem == 0) {
            coords.map { CoordConverter.toGcj02(it.latitude, it.longitude, 0) }
        } else coords

        // If the search object cannot be built, this returns false and no route state is touched.
        val search = runCatching {
            RouteSearchV2(this).apply {
                setRouteSearchListener(object : RouteSearchV2.OnRouteSearchListener {
                    override fun onDriveRouteSearched(result: DriveRouteResultV2?, rCode: Int) {
                        handleDriveRouteResult(requestId, result, rCode)
                    }
                    override fun onBusRouteSearched(r: BusRouteResultV2?, c: Int) {}
                    override fun onRideRouteSearched(r: RideRouteResultV2?, c: Int) {}
                    override fun onWalkRouteSearched(r: WalkRouteResultV2?, c: Int) {}
                })
            }
        }.getOrNull() ?: return false

        // Copies are taken before pendingNodes and endPoints are cleared. A caller passing one of
        // those lists as coords or names would otherwise have its input emptied before addAll.
        val coordsCopy = coords.toMutableList()
        val namesCopy = names.toMutableList()
        // This validation returns before any route state is changed. A rejected call leaves the
        // previous route's nodes and names in place.
        if (coordsCopy.size < 2 || namesCopy.size != coordsCopy.size) return false

        // Every point between the first and last is sent as a waypoint. With 4 coords, indices 1
        // and 2 become waypoints; with 2 coords the list is empty and null is passed.
        val shape = searchCoords.subList(1, searchCoords.lastIndex)
        val wayPoints = if (shape.isNotEmpty()) shape.map { LatLonPoint(it.latitude, it.longitude) } else null

        // The state is stored before the async call, so the listener always sees the nodes and
        // names of this request.
        activeRouteId = requestId
        routeStart = coordsCopy.first()
        endPoint = coordsCopy.last()
        lastPointName = namesCopy.last()
        pendingNodes.apply { clear(); addAll(coordsCopy) }
        endPoints.apply { clear(); addAll(namesCopy) }

        val query = RouteSearchV2.DriveRouteQuery(
            RouteSearchV2.FromAndTo(
                LatLonPoint(searchCoords.first().latitude, searchCoords.first().longitude),
                LatLonPoint(searchCoords.last().latitude, searchCoords.last().longitude)
            ),
            RouteSearchV2.DrivingStrategy.SPEED_PRIORITY,
            wayPoints,
            null,
            ""
        ).apply { setShowFields(17) }

        search.calculateDriveRouteAsyn(query)
        return true
    }

    private fun showShapeDetailDialog() {
        val shape = selectedShape ?: return
        val builder = AlertDialog.Builder(this)
        var title = getUiState().selectedGeometryTitle
        if (title.isBlank()) {
            // Type 1 gets one fixed title and any other type gets the other. A non-blank title
            // from the UI state always takes precedence.
            title = if (shape.type == 1) "\u7ebf\u8be6\u60c5" else "\u9762\u8be6\u60c5"
        }
        val titledBuilder = builder.setTitle(title)
        var message = getUiState().selectedGeometrySubtitle
        if (message.isBlank()) {
            // Without a formatter the message is empty.
            message = circleOverlay?.getMeasurementText(shape) ?: ""
        }
        titledBuilder.setMessage(message).setPositiveButton("\u786e\u5b9a", null).show()
    }

    // Filtered points that have usable coordinates, each with a display label.
    private fun collectFilteredRouteStops(): List<Pair<LatLng, String>> {
        val stops = ArrayList<Pair<LatLng, String>>()
        for (point in filterRoomPoints(getDataFilter())) {
            // Points whose conversion throws or yields null are skipped instead of ending the
            // loop.
            val latLng = runCatching { CoordConverter.toLatLngFromModel(point, 2) }.getOrNull() ?: continue
            // The label falls back from remark, to name, to the id, to a fixed text.
            // Blank-after-trim values count as missing.
            var label = point.describe?.trim() ?: ""
            if (label.isBlank()) {
                val name = point.name?.trim() ?: ""
                label = if (name.isBlank()) {
                    point.id?.let { "\u70b9\u4f4d#" + it.toLong() } ?: "\u5730\u56fe\u70b9\u4f4d"
                } else {
                    name
                }
            }
            stops.add(latLng to label)
        }
        return stops
    }

    private fun copyDistanceMatrix(matrix: Array<FloatArray>): Array<FloatArray> {
        // Each row is copied, so writing to the copy leaves the original matrix untouched. A plain
        // copyOf of the outer array would share the rows.
        return Array(matrix.size) { index -> matrix[index].copyOf() }
    }

    private fun open() {
        // The stored map type is reset before the login flag is cleared and the menus are closed.
        data.spfOlMapSet.edit().putInt(MapIntentKeys.mapTypeKey, MapIntentKeys.optionOne).apply()
        setLoggedIn(false)
        setUiState(
            getUiState().copy(
                drawerUserName = defaultAccountLabel(),
                showAccountMenu = false,
                showExportMenu = false,
                showLoginDialog = false,
                pointActionPanelVisible = false,
                showSettingsSheet = false,
                showMoreMenu = false,
            )
        )
        Toast.makeText(this, "\u9000\u51fa\u6210\u529f", Toast.LENGTH_SHORT).show()
    }

    private fun handleMapClick(latLng: LatLng?) {
        if (latLng == null) {
            return
        }
        // Mode order matters: picking, then vertex editing, then freehand, then shape drawing.
        // Only a click in none of these modes can clear the selection.
        if (isPickingPoint) {
            onPickPointClick(latLng)
            return
        }
        if (isEditingShapeVertices()) {
            onShapeEditClick(latLng)
            return
        }
        if (isFreehandMode()) {
            onFreehandClick(latLng)
            return
        }
        if (isDrawingShape()) {
            addDrawPoint(latLng)
            return
        }
        // Selection is kept while measuring, while clicks are locked, or while tasks are pending.
        if (!isMeasureMode() && !isMapClickLocked && pendingTaskCount <= 0) {
            dismissPopups()
            selectedItem = null
            selectedShape = null
            selectedPointTitle = ""
            setUiState(
                getUiState().copy(
                    showExportMenu = false,
                    pointActionPanelVisible = false,
                    showMoreMenu = false,
                    geometryActionPanelVisible = false,
                )
            )
            showClickedLocation(latLng)
        }
    }

    private fun isDetailZoomLevel(): Boolean {
        // Zoom level 15 itself counts as detail level.
        return currentZoomLevel() >= 15
    }

    private fun openFileManager() {
        startActivity(Intent().setClassName(this, "com.zalronex.coordinatemap.Activity.filemanager.FileManagerComposeActivity"))
    }

    // Indices 1..count-1 other than the given one; empty when the index is out of range.
    private fun candidateNeighbors(count: Int, from: Int): List<Int> {
        if (count <= 1) {
            return emptyList()
        }
        // The last index counts as out of range. For example, with count 4, from 1 gives [2, 3],
        // from 0 gives [1, 2, 3], and from 3 gives nothing.
        val lastIndex = count - 1
        if (from >= 0 && from < lastIndex) {
            return (1..lastIndex).filter { it != from }
        }
        return emptyList()
    }

    private fun initializeMapSettings() {
        val map = aMap ?: return
        val uiSettings = map.uiSettings
        uiSettings.setZoomControlsEnabled(false)
        uiSettings.setCompassEnabled(false)
        uiSettings.setMyLocationButtonEnabled(false)
        // Rotation stays off unless the preference is set to true.
        uiSettings.setRotateGesturesEnabled(preferences().getBoolean("pre_enable_rotation", false))

        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationType(5)
        // Location updates are requested every 2000 ms.
        myLocationStyle.interval(2000L)
        myLocationStyle.showMyLocation(true)
        map.setMyLocationStyle(myLocationStyle)

        map.setOnMapTouchListener { event ->
            if (!isEditingShapeVertices() && !isDraggingVertex && !isPlanningStepOne()) {
                if (isPickingPoint || filterAreaSelecting) {
                    onPickPointTouch(event)
                    return@setOnMapTouchListener
                }
                if (isMeasureMode()) {
                    onMeasureTouch(event)
                    return@setOnMapTouchListener
                }
                handleCameraFreehandTouch(event)
                return@setOnMapTouchListener
            }
            onShapeEditTouch(event)
        }
        map.setOnMapLongClickListener { latLng -> onMapLongClick(latLng) }
        addCirclesAndRecord()
        applyPoiTouchState()
        updateMapGestures()
        changeMapLanguage(mapLanguage)
    }

    private fun exportFilteredPoints(format: PointExporter.ExportFormat) {
        // The filter is read on the main thread before switching. Points are filtered on Default,
        // and the export runs back on the main thread.
        val filter = getDataFilter().normalized()
        lifecycleScope.launch {
            val points = withContext(Dispatchers.Default) {
                buildPointOverlays(filter)
            }
            // With no matching points the export menu stays open.
            if (points.isEmpty()) {
                Toast.makeText(
                    this@MainMapsComposeActivity,
                    "\u5f53\u524d\u7b5b\u9009\u7ed3\u679c\u6ca1\u6709\u53ef\u5bfc\u51fa\u7684\u70b9\u4f4d",
                    Toast.LENGTH_SHORT
                ).show()
                return@launch
            }
            runCatching {
                PointExporter.export(this@MainMapsComposeActivity, points, format, "\u7b5b\u9009\u70b9\u4f4d")
            }.onSuccess {
                // The menu closes only after a successful export. On failure the error message, or
                // a fixed text, is shown instead.
                closeExportMenu()
            }.onFailure { error ->
                Toast.makeText(
                    this@MainMapsComposeActivity,
                    error.message ?: "\u5bfc\u51fa\u5931\u8d25",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun handleCameraFreehandTouch(event: MotionEvent?) {
        if (event == null) {
            return
        }
        // Any new touch clears the route overlay, even outside freehand mode.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            clearRouteOverlay()
        }
        if (isFreehandMode()) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> lastTouchPoint = null
                // Only single-finger moves extend a stroke. A second finger ends it, so pinch
                // gestures do not draw.
                MotionEvent.ACTION_MOVE -> if (freehandDrawing && event.pointerCount == 1) {
                    moveToScreenPoint(event.x, event.y, false)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (freehandDrawing) {
                        // The lift position is added before finishing, so the stroke ends where
                        // the finger left.
                        moveToScreenPoint(event.x, event.y, false)
                        finishFreehandStroke()
                    }
                    resetDrawingState()
                }

                MotionEvent.ACTION_POINTER_DOWN -> if (freehandDrawing) {
                    finishFreehandStroke()
                    resetDrawingState()
                }
            }
            return
        }
        // Outside freehand mode, lift or cancel still resets the drawing state.
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            resetDrawingState()
        }
    }

    private fun openCamera() {
        startActivity(Intent().setClassName(this, "com.zalronex.coordinatemap.Activity.camera.CameraComposeActivity"))
    }

    private fun applyDataFilter() {
        // The count uses the same normalized filter as the export, so both see the same set of
        // points.
        setFilteredPointCount(filterRoomPoints(getDataFilter().normalized()).size)
        setFilterPanelVisible(false)
        setFilterResultVisible(true)
    }

    private fun requestLocationPermissions() {
        val permissions = listOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        )
        permissionLauncher.launch(permissions.toTypedArray())
    }

    // Drops consecutive duplicates and a closing point equal to the first one.
    private fun dedupeRoutePoints(points: List<LatLng>): List<LatLng> {
        if (points.isEmpty()) {
            return emptyList()
        }
        val result = ArrayList<LatLng>()
        for (point in points) {
            val last = result.lastOrNull()
            // Skips the point when both latitude and longitude are within 1e-6 degrees of the last
            // kept point. For example, (30.0, 120.0) followed by (30.0000005, 120.0) keeps only
            // the first. A NaN difference also counts as a duplicate here.
            if (last != null && !(abs(last.latitude - point.latitude) > 1e-06)
                && !(abs(last.longitude - point.longitude) > 1e-06)
            ) {
                continue
            }
            result.add(point)
        }
        // Only one closing point is removed, and only when at least two points remain, so a single
        // point is never emptied.
        if (result.size >= 2) {
            val first = result.first()
            val last = result.last()
            if (abs(first.latitude - last.latitude) < 1e-06 && abs(first.longitude - last.longitude) < 1e-06) {
                result.removeAt(result.lastIndex)
            }
        }
        return result
    }

    // Candidate edges: the nearest neighbours of each point, a link to the last point, and the current route's legs.
    private fun buildCandidateEdges(
        distances: Array<FloatArray>,
        route: List<Int>,
        neighborCount: Int,
    ): Set<Pair<Int, Int>> {
        val size = distances.size
        if (size <= 2) {
            return buildPairSet(size)
        }
        // Index 0 is never a target and the last index is never a source, so every edge points
        // away from the start and toward the end.
        val lastIndex = size - 1
        // A neighborCount of zero or less still keeps one nearest neighbour per point.
        val limit = neighborCount.coerceAtLeast(1)
        val edges = LinkedHashSet<Pair<Int, Int>>()
        // With 5 points and neighborCount 2, point 0 gets its two nearest of 1..4 plus (0, 4), and
        // point 3 gets its two nearest of 1, 2, 4 plus (3, 4).
        for (from in 0 until lastIndex) {
            for (to in candidateNeighbors(size, from).sortedBy { distances[from][it] }.take(limit)) {
                edges.add(from to to)
            }
            edges.add(from to lastIndex)
        }
        // Legs of the current route are kept under the same direction rules, so the existing route
        // always stays reachable. The LinkedHashSet drops repeated pairs and keeps insertion
        // order.
        for (leg in route.windowed(2, 1, false)) {
            val from = leg[0]
            val to = leg[1]
            if (from >= 0 && from < lastIndex && 1 <= to && to <= lastIndex && from != to) {
                edges.add(from to to)
            }
        }
        return edges
    }

    private fun exportSelectedPoint(format: PointExporter2.ExportFormat) {
        val point = selectedItem?.markerInfo?.data ?: return
        val exportData = buildPointItem(point, data.findRoomPointDataById(point.startTime))
        // KML needs WGS84 coordinates, so a blank latitude or longitude stops the export before
        // any file is written.
        if (format == PointExporter2.ExportFormat.KML &&
            (exportData.wgsLatitude.isBlank() || exportData.wgsLongitude.isBlank())
        ) {
            Toast.makeText(this, "\u7f3a\u5c11\u53ef\u7528\u4e8e KML \u7684 WGS84 \u5750\u6807", Toast.LENGTH_SHORT).show()
            return
        }
        runCatching {
            PointExporter2.export(this, exportData, format)
        }.onSuccess {
            setUiState(getUiState().copy(showExportMenu = false))
        }.onFailure { error ->
            Toast.makeText(this, error.message ?: "\u5bfc\u51fa\u5931\u8d25", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showPlacemarks(list: List<MapInfo>) {
        if (getUiState().routePlanningVisible) return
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
        if (filterRoomPoints(currentFilterState()).isEmpty()) {
            Toast.makeText(this, "当前筛选结果没有可修改图标的点位", Toast.LENGTH_SHORT).show()
            return
        }
        setLoadingState(false)
        setLoadingState2(true)
    }

    // Driving distance in meters between two points, or null when no positive distance is returned.
    private fun requestDrivingDistance(start: LatLng, end: LatLng): Float? {
        val type = coordSystem
        var from = start
        var to = end
        // Both ends are converted with CoordConverter unless coordinateType is 0; the default of 2
        // always converts.
        if (type != 0) {
            from = CoordConverter.toWgs84(from.latitude, from.longitude, 2)
        }
        if (type != 0) {
            to = CoordConverter.toWgs84(to.latitude, to.longitude, 2)
        }
        val result = TiandituDriveRoute.requestRoute(
            listOf(
                TiandituDriveRoute.Point(from.latitude, from.longitude),
                TiandituDriveRoute.Point(to.latitude, to.longitude)
            ),
            ApiKeys.routeKey()
        )
        if (result != null) {
            // A zero or negative distance is treated as no result. Kilometres become metres, so
            // 1.25 km returns 1250f.
            val distanceKm = result.distanceKilometers.takeIf { it > 0.0 }
            if (distanceKm != null) {
                return (distanceKm * 1000.0).toFloat()
            }
        }
        return null
    }

    private fun checkCloseToStart() {
        val map = aMap ?: return
        if (pointCount <= 0 || getUiState().measureEditingExisting) return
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
            arrowPainter?.refreshRoute()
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
            repeat(routePointNames.size) { index ->
                add(if (size > 1) "途径${index + 1}" else "途径")
            }
            // With no end point, end equals start and the distance is 0, so no end label is added.
            // An end within 1 m of the start is also left unlabelled.
            if (autoLocate && AMapUtils.calculateLineDistance(start, end) > 1f) {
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
        val permissionName = backgroundPermissionLabel()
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
                val index = nearestPointIndex(points, nodes[node], start, end)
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
        setLoadingState(false)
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
                    if (hasCameraPermission()) {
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
            // Only the chosen map's geometries stay on the map: everything shown so far is hidden.
            clearBusinessLayer(false)
            // The map manager chose an online map: its geometries come down into a local online file.
            createOnlineHelper().loadOnlineMap(data.spfOlMapSet.getString(MapIntentKeys.mapNameKey, "") ?: "")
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
        startActivity(Intent().setClassName(this, "com.zalronex.coordinatemap.gpsTest.GpsTestActivity"))
    }

    private fun checkTrackPermission() {
        // When recording is already allowed, a pending start runs once and the flag is cleared;
        // otherwise the user is asked first.
        if (hasRequiredPermissions()) {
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
        panelController?.commit()
        selectedItem = null
        currentName = ""
        // editVersion and clearCount only ever increase here.
        editVersion++
        pendingNote = ""
        clearCount++
        setUiState(getUiState().copy(showBottomEditPanel = false, showCommentBar = false, showPickDialog = false,
            pointActionPanelVisible = false, addPointPanelVisible = false, pointMovePanelVisible = true))
        // The centre pin marks the place the panel's 确定 saves.
        dragView?.visibility = View.VISIBLE
        circleLayer?.start()
    }

    /**
     * The key depends on direction: start>end and end>start are different keys.
     */
    private fun buildSegmentKey(start: LatLng, end: LatLng): String = "${formatLatLng(start)}>${formatLatLng(end)}"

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

    private fun addMeasurePoint(latLng: LatLng) {
        // Taps only add points while drawing has started. Without an arrowPainter, the summary is
        // still refreshed but no point is added.
        if (pointCount <= 0) return
        arrowPainter?.addPoint(latLng.latitude, latLng.longitude, coordSystem)
        updateRouteCard(buildRoutePlanSummary())
    }

    private fun buildRoutePoints(route: DrivePathV2, startPoint: LatLng?, endPoint: LatLng?): List<LatLng> {
        val raw = mutableListOf<LatLng>()
        // The whole-path polyline is preferred. Step polylines are used only when it is null or
        // empty, because a non-null forEach yields Unit and skips the elvis.
        route.polyline?.takeIf { it.isNotEmpty() }?.forEach { point ->
            val latLng = LatLng(point.latitude, point.longitude)
            // Skip a point identical to the previous one, so consecutive duplicates never produce
            // zero-length pieces.
            if (raw.lastOrNull()?.let { it.latitude == latLng.latitude && it.longitude == latLng.longitude } != true) {
                raw.add(latLng)
            }
        } ?: route.steps?.forEach { step ->
            step.polyline?.forEach { point ->
                val latLng = LatLng(point.latitude, point.longitude)
                if (raw.lastOrNull()?.let { it.latitude == latLng.latitude && it.longitude == latLng.longitude } != true) {
                    raw.add(latLng)
                }
            }
        }
        // With no geometry, return empty instead of joining start and end points onto nothing.
        if (raw.isEmpty()) return emptyList()
        return normalizeRoute(raw, startPoint ?: raw.first(), endPoint ?: raw.last())
    }

    private fun handleOpenTrackIntent(intent: Intent?) {
        intent ?: return
        // A clear request only removes the track. Its extras are stripped so the same intent
        // cannot replay the action, but the track id extra is left in place.
        if (intent.getBooleanExtra(EXTRA_OPENTRACKS_CLEAR, false)) {
            removeTrack(intent.getLongExtra(EXTRA_OPENTRACKS_TRACK_ID, -1L))
            intent.removeExtra(EXTRA_OPENTRACKS_CLEAR)
            intent.removeExtra(EXTRA_OPENTRACKS_VIEW_ONLY)
            intent.removeExtra(EXTRA_OPENTRACKS_FOCUS_LAT)
            intent.removeExtra(EXTRA_OPENTRACKS_FOCUS_LNG)
            return
        }
        val viewOnly = intent.getBooleanExtra(EXTRA_OPENTRACKS_VIEW_ONLY, false)
        val trackId = intent.getLongExtra(EXTRA_OPENTRACKS_TRACK_ID, -1)
        // Ids of 0 or below, including the -1 default for a missing extra, are ignored. Without
        // viewOnly and without clear, the intent does nothing.
        if (viewOnly && trackId > 0) {
            TrackVisibilityStore.addVisibleTrack(this, trackId)
            pendingTrackIds.add(trackId)
            pendingText = intent.getStringExtra(EXTRA_OPENTRACKS_TRACK_NAME)
            // NaN is the default for a missing coordinate and is mapped back to null, so an absent
            // focus point never reaches planning as a number.
            pendingLatitude = intent.takeIf { it.hasExtra(EXTRA_OPENTRACKS_FOCUS_LAT) }?.getDoubleExtra(EXTRA_OPENTRACKS_FOCUS_LAT, Double.NaN)?.takeIf { !it.isNaN() }
            pendingLongitude = intent.takeIf { it.hasExtra(EXTRA_OPENTRACKS_FOCUS_LNG) }?.getDoubleExtra(EXTRA_OPENTRACKS_FOCUS_LNG, Double.NaN)?.takeIf { !it.isNaN() }
            displayOpenTracksTrack(trackId, pendingText, pendingLatitude, pendingLongitude)
            intent.removeExtra(EXTRA_OPENTRACKS_VIEW_ONLY)
            intent.removeExtra(EXTRA_OPENTRACKS_FOCUS_LAT)
            intent.removeExtra(EXTRA_OPENTRACKS_FOCUS_LNG)
        }
    }

    private fun openSettingsPage() {
        // The developer options page opens only when the stored ADB flag equals ADB_ENABLED;
        // otherwise the About page opens.
        val intent = if (SpUtils.getAdb() == CollectionUtils.ADB_ENABLED) {
            Intent().setClassName(this, "app.zallera.DeveloperOptionsActivity")
        } else {
            Intent().setClassName(this, "com.zalronex.coordinatemap.Activity.settings.AboutActivity")
        }
        startActivity(intent)
    }

    private fun startFilterAreaSelection() {
        // An in-progress drawing is finished before area selection starts, so the two gestures
        // never overlap.
        if (pointCount > 0) {
            finishDrawing()
        }
        // The current filter is kept so the panel can be restored after the area is drawn.
        pendingFilter = draftFilterState.value
        setFilterPanelVisible(false)
        filterAreaSelecting = true
        updateMapGestures()
        Toast.makeText(this, "长按地图开始圈选范围，松手后返回筛选面板", Toast.LENGTH_SHORT).show()
    }

    private fun addRouteArrowMarkers(map: AMap, points: List<LatLng>, index: Int, style: DrivingRouteLegRenderStyle) {
        // One descriptor is shared by every arrow added in this call.
        val descriptor: BitmapDescriptor = createArrowIcon(style.segmentColor, style.lineWidth >= 10f)
        for (arrow in sampleRouteArrows(points, style.arrowSpacingMeters)) {
            val marker = map.addMarker(
                MarkerOptions().position(arrow.position).anchor(0.5f, 0.5f).rotateAngle(-arrow.bearing)
                    .icon(descriptor)
            )
            if (marker != null) {
                // Each arrow gets z = 4.0 + index·0.01. For example, index 2 gives 4.02, so arrows
                // for later indexes draw above earlier ones.
                marker.setZIndex(index * 0.01f + 4.0f)
                infoMarkerList.add(marker)
            }
        }
    }

    private fun routeEndLabel(): String {
        val start = startPoint ?: return "未设置"
        val end = endPoint2 ?: start
        // The end counts as a separate point only if it was set and lies more than 1 m from the
        // start. An unset end defaults to the start and yields "同起点".
        if (autoLocate && !(AMapUtils.calculateLineDistance(start, end) <= 1.0f)) {
            return "终点"
        }
        if (start == end) {
            return "同起点"
        }
        return "起点(未设终点)"
    }

    private fun findCircleAt(latLng: LatLng): DetailRecord? {
        // Tap tolerance of 24 screen pixels in map units
        val tolerance = (aMap?.scalePerPixel ?: 1.0f) * 24.0
        for (record in circleRecords()) {
            val latitude = record.latitude ?: continue
            val longitude = record.longitude ?: continue
            val radius = record.altitude ?: continue
            // A circle is hit when the tap lies within its radius plus the tolerance. Stored
            // coordinates are converted from coordSystem first. Records missing latitude,
            // longitude or radius are skipped, and the first match wins.
            if (AMapUtils.calculateLineDistance(CoordConverter.toGcj02IfNeeded(latitude, longitude, coordSystem), latLng) <= radius + tolerance) {
                return record
            }
        }
        return null
    }

    private fun onDrivingRouteResult(
        requestId: Long,
        waypoints: List<LatLng>,
        names: List<String>,
        polyline: List<LatLng>,
        distance: Float,
        duration: Long
    ) {
        // Drop a result unless a request is still loading and its id matches the latest one.
        // Setting the id to -1 makes a late or repeated callback for the same request a no-op.
        if (!(getUiState().routePlanningLoading && requestId == activeRouteId)) return
        activeRouteId = -1L
        // Accept only a usable route: two or more waypoints, exactly one name per waypoint, and a
        // polyline with at least two points.
        if (waypoints.size >= 2 && names.size == waypoints.size && polyline.size >= 2) {
            pointList.clear()
            pointList.addAll(waypoints)
            pointNameList.clear()
            pointNameList.addAll(names)
            val segments = splitRouteSegments(polyline, waypoints)
            // One segment per leg is expected, at least one. For example, 4 waypoints need 3
            // segments. Any other count aborts before the previous route's segments are replaced.
            if (segments.size != (waypoints.size - 1).coerceAtLeast(1)) {
                setUiState(
                    getUiState().copy(
                        routePlanningLoading = false,
                        routePlanningStatusText = "未能按途经点拆分路线，请重新点击目标点"
                    )
                )
                Toast.makeText(this, "未能按途经点拆分路线", Toast.LENGTH_SHORT).show()
                return
            }
            lastSegments.clear()
            lastSegments.addAll(segments)
            routeResult = removeConsecutiveDuplicates(lastSegments)
            // Negative distance or duration from the search is clamped to zero.
            totalDistance = distance.coerceAtLeast(0f)
            totalDuration = duration.coerceAtLeast(0L)
            drawPlannedRoute()
            // Falls back to the waypoints when merging produced no points.
            zoomToPoints(if (routeResult.isEmpty()) pointList else routeResult)
            val state = getUiState()
            val savable = canSavePlannedRoute()
            setUiState(
                state.copy(
                    routePlanningLoading = false,
                    routePlanningStatusText = buildRoutePlanSummary(),
                    routePlanningCanSave = savable
                )
            )
            return
        }
        setUiState(
            getUiState().copy(
                routePlanningLoading = false,
                routePlanningStatusText = "未获取到有效路线轨迹，请重新点击目标点"
            )
        )
        Toast.makeText(this, "未获取到有效路线轨迹", Toast.LENGTH_SHORT).show()
    }

    private fun mapTypeName(type: Int): String {
        return when (type) {
            1 -> "高德卫星图"
            2 -> "腾讯卫星图"
            3 -> "天地图卫星图"
            4 -> "星图卫星图"
            5 -> "MapBox卫星图"
            6 -> "Google卫星图"
            else -> "高德矢量地图"
        }
    }

    private fun openPlannerPage() {
        legacyMapLauncher.launch(Intent().setClassName(this, "com.zalronex.coordinatemap.Activity.legacy.MapsComposeActivity"))
    }

    private fun exportBackup(uri: Uri) {
        BackupExporter(this).startBackup(uri)
    }

    private fun formatPrefilterProgress(round: Int, kept: Int, clipped: Int, done: Int, total: Int, cached: Int): String {
        // A negative clipped count is shown as zero.
        return "直线预筛后保留" + kept + "条候选边，裁剪" + clipped.coerceAtLeast(0) +
                "条，第" + round + "轮真实距离 " + done + "/" + total + "（缓存" + cached + "）"
    }

    private fun confirmEndDrawing() {
        // The confirmation is only shown when there are unsaved drawn points.
        if (pointCount <= 0) return
        AlertDialog.Builder(this).setTitle("提示")
            .setMessage("尚未保存，确定结束吗?")
            .setPositiveButton("放弃") { _, _ -> discardDrawing() }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Scans points[from..to] inclusive for the point closest to target, after clamping both bounds
     * into the list. For example, from=-3 and to=100 on 5 points scans 0..4, and to<from scans
     * only from. points must be non-empty, since coerceIn throws on the empty range 0..-1. On ties
     * the first index wins because the comparison is strict.
     */
    private fun nearestPointIndex(points: List<LatLng>, target: LatLng, from: Int, to: Int): Int {
        var index = from.coerceIn(0, points.lastIndex)
        val last = to.coerceIn(index, points.lastIndex)
        if (index > last) return index
        var nearestDistance = Float.MAX_VALUE
        var nearest = index
        while (true) {
            val distance = AMapUtils.calculateLineDistance(points[index], target)
            if (distance < nearestDistance) {
                nearest = index
                nearestDistance = distance
            }
            if (index == last) return nearest
            index++
        }
    }

    private fun handleRoutePlannerIntent(intent: Intent?) {
        // The shortest-route flag wins over the driving flag. Both flags are removed first, so
        // handling the same intent again starts no planner.
        if (intent != null && intent.getBooleanExtra(EXTRA_START_SHORTEST_ROUTE_PLANNER, false)) {
            shortestRouteStandalone = intent.getBooleanExtra(EXTRA_SHORTEST_ROUTE_STANDALONE, false)
            intent.removeExtra(EXTRA_START_SHORTEST_ROUTE_PLANNER)
            intent.removeExtra(EXTRA_START_DRIVING_ROUTE_PLANNER)
            intent.removeExtra(EXTRA_SHORTEST_ROUTE_STANDALONE)
            startRoutePlanner(true)
            return
        }
        if (intent != null && intent.getBooleanExtra(EXTRA_START_DRIVING_ROUTE_PLANNER, false)) {
            shortestRouteStandalone = false
            intent.removeExtra(EXTRA_START_DRIVING_ROUTE_PLANNER)
            startRoutePlanner(false)
        }
    }

    private fun matchesFilter(record: DetailRecord, filter: MainMapDataFilter): Boolean {
        // An empty filter matches no record. Otherwise source, date and keyword must all match.
        if (filter.isEmpty) return false
        // The modified date takes precedence, and the creation date is used when it is null.
        return matchesSource(filter, record.timestamp, record.parentId) &&
                matchesDate(filter, record.endDate ?: record.startDate) &&
                matchesSearch(filter.keyword, record.code, record.address)
    }

    private fun openLoginPage() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
    }

    private fun startTrackRecording(title: String = "我们需要获取轨迹记录相关权限，用于实时记录轨迹、统计运动数据，并在后台持续显示记录状态，是否立即授权") {
        if (!hasRequiredPermissions()) {
            val request = PermissionRequest.with(this)
            var needsRequest = false
            if (!hasLocationPermission()) {
                request.permission(Schedulers2.fineLocation())
                request.permission(Schedulers2.coarseLocation())
                needsRequest = true
            }
            // Activity recognition is requested only on Android 10 and later, and notifications
            // only on Android 13 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !hasActivityRecognitionPermission()) {
                request.permission(Schedulers2.activityRecognition())
                needsRequest = true
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasNotificationPermission()) {
                request.permission(Schedulers2.postNotifications())
                needsRequest = true
            }

            // Nothing left to request means only the unmet permissions were unavailable on this
            // SDK, so the flow proceeds as if granted.
            if (needsRequest) {
                request.description(RationaleMessage(title)).request(object : PermissionCallback {
                    override fun onResult(grantedList: List<String>, deniedList: List<String>) {
                        // Location alone decides the outcome. Denied activity or notification
                        // permissions do not block this path.
                        if (hasLocationPermission()) {
                            if (drawingActive) {
                                drawingActive = false
                                refreshOverlay()
                            }
                            return
                        }
                        drawingActive = false
                        Toast.makeText(
                            this@MainMapsComposeActivity,
                            "需要精确定位权限后才能开始轨迹记录",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                })
            } else if (drawingActive) {
                drawingActive = false
                refreshOverlay()
            }
            return
        }
        if (drawingActive) {
            drawingActive = false
            refreshOverlay()
        }
    }

    private fun startCircleDrawing(center: LatLng) {
        if (!canDrawCircle()) return
        circleCenter = center
        // The radius starts at zero so the overlay begins from the new center and does not reuse
        // the previous circle's size.
        circleRadius = 0.0
        circleDrawing = true
        resetCircleOverlay()
        drawCircleOverlay()
        updateCircleCard()
    }

    private fun addViaPoint(lng: LatLng, name: String) {
        if (startPoint == null) {
            pickMode = RoutePointType.START
            setTitleAndRefresh("请先设置起点，再添加途经点")
            Toast.makeText(this, "请先设置起点", Toast.LENGTH_SHORT).show()
            return
        }

        if (isRouteFull()) {
            setTitleAndRefresh("最短路径最多支持15个点，请删减后再添加")
            Toast.makeText(this, "最短路径最多支持15个点", Toast.LENGTH_SHORT)
                .show()
            return
        }

        // The snapshot is taken before the change but pushed only when the add succeeds, so a
        // rejected point leaves no undo entry.
        val before = captureRouteUndoSnapshot()
        val added = addRoutePoint2(lng, name)
        if (!added) {
            setTitleAndRefresh("该点已在最短路径规划中，请选择其他位置")
            Toast.makeText(this, "该点已添加，请选择其他位置", Toast.LENGTH_SHORT).show()
            return
        }
        pushUndoState(before)
        pickMode = RoutePointType.VIA_TAP
        refreshRoutePoints()
        setTitleAndRefresh("已添加途经点“$name”，可继续添加或切换到圈选模式")
        setUiState(
            uiState.copy(
                showDeleteSelection = false,
                measurePanelVisible = false,
            )
        )
    }

    private fun addRoutePoint2(point: LatLng, name: String): Boolean {
        if (isRouteFull()) return false
        if (isNearExistingPoint(point)) return false
        viaPoints.add(point)
        // The fallback name counts existing names. With two names already present, the new point
        // is "途经点3". viaPoints and routePointNames are appended together so their indices stay
        // aligned.
        val fallback = "途经点${routePointNames.size + 1}"
        routePointNames.add(if (name.isBlank()) fallback else name)
        return true
    }

    private fun finishAreaSelect(keepSelection: Boolean) {
        // The points are copied first because areaPoints is cleared below, before the selection is
        // drawn.
        val selected = ArrayList(areaPoints + areaTracePoints)
        areaTracePoints.clear()
        filterAreaSelecting = false
        circleDrawing = false
        circleSelecting = false
        circleCenterPoint = null
        // A polygon needs at least 3 points. Anything smaller falls through to the discard path.
        if (keepSelection && selected.size >= 3) {
            val polygon = selected.map { p -> GeoPoint().apply { latitude = p.latitude; longitude = p.longitude } }
            val finalFilter = (pendingFilter ?: getDataFilter()).normalized().copy(areaPoints = polygon).normalized()
            pendingFilter = null
            areaPoints.clear()
            setDataFilter(finalFilter)
            drawMeasureLine(selected, isArea = true)
            updateMapGestures()
            setVisibilityState(true)
            Toast.makeText(this, "已圈选范围，请继续调整筛选条件或直接应用", Toast.LENGTH_SHORT).show()
            return
        }

        areaPoints.clear()
        clearPreviewOverlaysLocal()
        // On discard, the filter held before selection began is restored.
        pendingFilter?.let(::setCenterInfo)
        pendingFilter = null
        updateMapGestures()
        applyPolygonPoints()
        if (keepSelection) {
            Toast.makeText(this, "圈选范围至少需要 3 个有效点", Toast.LENGTH_SHORT).show()
        }
        setVisibilityState(true)
    }

    private fun handleIncomingIntent2(intent: Intent?) {
        val extras = intent?.extras ?: return
        // A placemark list takes precedence over a single tip.
        val list = extras.getParcelableArrayList<MapInfo>("ExtraTipList")
        if (!list.isNullOrEmpty()) {
            showPlacemarks(list)
            return
        }

        val mapInfo = BundleCompat.getParcelable(
            extras,
            "ExtraTip",
            MapInfo::class.java,
        ) ?: return

        // The GCJ-02 latitude is read from getContact and longitude from getTag (as PointConverter
        // writes them). If either fails to parse as a double, the intent is ignored.
        val lat = mapInfo.getContact()?.toDoubleOrNull() ?: return
        val lng = mapInfo.getTag()?.toDoubleOrNull() ?: return
        val target = LatLng(lat, lng)
        // While the point action panel is open, the result becomes a route point instead of a
        // marker.
        if (uiState.pointActionPanelVisible) {
            val name = mapInfo.getTag()?.takeIf { !it.isBlank() } ?: "搜索结果"
            addRoutePoint(target, name)
            return
        }
        markerLayer?.addMarker(target, mapInfo)
        moveCameraTo(target)
    }

    private fun matchesDate(filter: MainMapDataFilter, date: Date?): Boolean {
        val days = filter.dateRange.days
        if (days != null) {
            if (date == null) return false
            // days is widened to Long before multiplying so the millisecond product cannot
            // overflow Int. For example, 7 days is 604,800,000 ms before now. A point with no date
            // fails any active date filter.
            return date.time >= System.currentTimeMillis() - days.toLong() * 24L * 60L * 60L * 1000L
        }
        if (filter.dateRange != DateRange.CUSTOM) return true
        if (date == null) return false
        val start = filter.customStartMillis ?: return false
        val end = filter.customEndMillis ?: return false
        // The custom range is inclusive at both ends. A missing start or end bound rejects every
        // point.
        return date.time in start..end
    }

    private fun openGuassTool() {
        val intent = Intent().setClassName(this, "com.zalronex.coordinatemap.Activity.tools.GuassActivity")
        val target = aMap?.cameraPosition?.target
        if (target != null) {
            // The camera target is in the active coordSystem and is converted to WGS84 before
            // being passed on.
            val wgs84 = CoordConverter.toWgs84(target.latitude, target.longitude, coordSystem)
            intent.putExtra("lng", wgs84.longitude)
        }
        startActivity(intent)
    }

    private fun resetCircleDraft() {
        resetRoute(true)
        updateCirclePreview()
        Toast.makeText(this, "已重设圆草稿，请重新选择圆心", Toast.LENGTH_SHORT).show()
    }

    private fun joinPointNames(nodes: List<LatLng>): String {
        return nodes.joinToString("|") { point -> formatPointLabel(point) }
    }

    private fun matchesFilterIds(filter: MainMapDataFilter, shownFileId: Long?, hiddenFileId: Long?): Boolean {
        if (!filter.hasAnySelectedLocalFileIds) return true
        val selectedLocalFileIds = filter.selectedShownLocalFileIds + filter.selectedHiddenLocalFileIds
        // With no selected file ids, every point passes. Otherwise only a positive shownFileId
        // that is in the union of shown and hidden selections passes.
        return shownFileId != null && shownFileId > 0L && shownFileId in selectedLocalFileIds
    }

    private fun deleteFilteredPoints() {
        val targetNodes = filterRoomPoints(getDataFilter().normalized())
        if (targetNodes.isEmpty()) {
            Toast.makeText(this, "当前筛选结果没有可删除的点位", Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(this)
            .setTitle("删除筛选结果")
            .setMessage("确定删除当前筛选到的 ${targetNodes.size} 个点位吗？")
            .setPositiveButton("删除") { _, _ ->
                data.runInRoomTransaction {
                    deletePointsById(targetNodes)
                }
                resetAll2()
                Toast.makeText(this, "已删除 ${targetNodes.size} 个点位", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun resetFilter() {
        setDataFilter(MainMapDataFilter())
        clearPreviewOverlaysLocal()
    }

    private fun openMapManager() {
        startActivity(Intent().setClassName(this, "com.zalronex.coordinatemap.Activity.online.MapManagerComposeActivity"))
    }

    private fun startAreaSelect(point: LatLng) {
        val map = aMap ?: return
        circleSelecting = true
        areaPoints.clear()
        areaPoints.add(point)
        // The screen position of the first point is kept for later gesture handling.
        circleCenterPoint = map.projection.toScreenLocation(point)
        drawMeasureLine(areaPoints, isArea = false)
        updateMapGestures()
    }

    private fun handleAreaTouch(event: MotionEvent?) {
        if (event == null) return
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            clearRouteOverlay()
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchPoint = null
            }
            // A second finger ends freehand drawing and discards the selection.
            MotionEvent.ACTION_POINTER_DOWN -> {
                if (freehandDrawing) {
                    finishAreaSelect(false)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Only single-finger moves extend the outline, so pinch gestures do not add
                // points.
                if (!freehandDrawing || event.pointerCount != 1) return
                addPointFromScreen(event.x, event.y, false)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (freehandDrawing) {
                    addPointFromScreen(event.x, event.y, false)
                    // The release position is added as the last point. The selection is kept on UP
                    // and discarded on CANCEL.
                    finishAreaSelect(event.actionMasked == MotionEvent.ACTION_UP)
                }
            }
        }
    }

    private fun startCircleMode(isStart: Boolean) {
        // circleStage is reset so that each new circle starts from center selection.
        circleStage = 0
        if (isStart) {
            resetRoute(true)
        } else {
            resetDirty()
        }
        setupMapListeners()
        setupMarkerListener()
        applyPoiTouchState()
        setUiState(
            uiState.copy(
                circleConfirmEnabled = false,
                circleModeLabel = "手画圆",
                circleSummary = "长按地图并拖动设置圆半径",
                circleHint = "长按地图并拖动可快速画圆，也可改用输入半径进行精确绘制",
                inlineStatusText = "",
                circleRadiusText = "--",
            )
        )
    }

    /**
     * Returns an empty list when there are no nodes. Otherwise the route always begins with start
     * and ends with end. For example, nodes [A, B, C] give [start, B, end], and a single node [A]
     * gives [start, end].
     */
    private fun buildRoutePoints(originalNodes: List<LatLng>, start: LatLng, end: LatLng): List<LatLng> {
        if (originalNodes.isEmpty()) return emptyList()

        val result = ArrayList<LatLng>()
        result.add(start)

        // 首尾节点替换为起点和终点，并跳过与上一个点重合的点
        originalNodes.forEachIndexed { index, point ->
            val target = when (index) {
                0 -> start
                originalNodes.lastIndex -> end
                else -> point
            }

            // Coordinates are compared for exact equality, so a point is dropped only when it
            // repeats the one added just before it. Index 0 always maps to start and is therefore
            // skipped right after the initial start.
            val last = result.lastOrNull()
            if (last == null || last.latitude != target.latitude || last.longitude != target.longitude) {
                result.add(target)
            }
        }

        val lastPoint = result.lastOrNull()
        // This appends end when the loop never reached it. That happens when the last node was
        // skipped as a duplicate, or for a single node, where index 0 matches the start branch
        // first.
        if (lastPoint == null || lastPoint.latitude != end.latitude || lastPoint.longitude != end.longitude) {
            result.add(end)
        }
        return result
    }

    // 返回访问顺序（下标）：中间点不超过 10 个时穷举求最优，否则先求近似顺序再优化
    private fun simplifyPath(
        original: List<LatLng>,
        bruteOrder: Array<FloatArray>,
    ): List<Int> {
        if (original.size <= 2) return original.indices.toList()
        // A list of 12 points has 10 middle points and is solved exactly. A list of 13 has 11 and
        // goes through the approximate order plus optimisation.
        if (original.size - 2 <= 10) return optimizeVisitOrder(bruteOrder)
        return optimizeRouteOrder(computeVisitOrder(bruteOrder), bruteOrder)
    }

    private fun startMeasureMode() {
        pointCount = 0
        resetDrawingState()
        setupMapListeners()
        setupMarkerListener()
        applyPoiTouchState()
        setUiState(
            uiState.copy(
                measureFinished = false,
                measurePointCount = 0,
                measureSummary = "点击地图添加测量点",
                measureClosed = false,
                measureUnit = measureUnit,
                measureDistanceText = "",
                measureUndoEnabled = false,
                measureClearEnabled = false,
            )
        )
    }

    private fun handleMapTap(point: LatLng, name: String) {
        // Taps are rejected while a route is being planned, so route points cannot change
        // mid-calculation.
        if (uiState.routePlanningLoading) {
            setUiState(
                uiState.copy(
                    routePlanningStatusText = "正在计算高德驾车距离并规划路线，请稍候",
                )
            )
            Toast.makeText(this, "正在规划路线，请稍候", Toast.LENGTH_SHORT).show()
            return
        }

        // The default name numbers the tap after the current route points. For example, with 3
        // points the tap becomes "选点4".
        val pointName = if (name.isBlank()) "选点${captureUndoState2().size + 1}" else name
        when (pickMode) {
            RoutePointType.START -> setStartPoint(point, pointName)
            RoutePointType.END -> addViaPoint2(point, pointName)
            RoutePointType.VIA_TAP -> addViaPoint(point, pointName)
            RoutePointType.VIA_AREA -> {
                setTitleAndRefresh("当前为圈选途经点模式，请长按地图后拖动画范围")
                Toast.makeText(this, "当前为圈选途经点模式，请长按地图", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun matchesSearch(keyword: String, vararg texts: String?): Boolean {
        val locale = Locale.getDefault()
        val normalizedKeyword = keyword.trim().lowercase(locale)
        // Tokens are ANDed together and matched case-insensitively in the default locale. A blank
        // keyword matches everything.
        val tokens = normalizedKeyword.split(Regex("\\s+")).filterNot { it.isBlank() }
        if (tokens.isEmpty()) return true
        val text = texts.mapNotNull { value -> value?.trim()?.takeIf { !it.isBlank() } }
            .joinToString(" ")
            .lowercase(locale)
        if (text.isBlank()) return false
        return tokens.all { token -> text.contains(token) }
    }

    private fun clearRouteOverlay() {
        routeLayer?.clear()
    }

    private fun onViaPointTapped(latLng: LatLng) {
        val map = aMap ?: return
        isTapTracking = true
        // Stored so the screen-gap check in addViaPointAtScreen measures from this tap.
        lastTapScreenPoint = map.projection.toScreenLocation(latLng)
        updateMapGestures()
        addTappedViaPoint(latLng)
    }

    private fun appendFreehandPoint(x: Float, y: Float, force: Boolean) {
        val map = aMap ?: return
        val point = Point(x.roundToInt(), y.roundToInt())
        val last = lastFreehandScreenPoint
        // Skip points closer than 14dp to the previous one unless forced
        val minGap = resources.displayMetrics.density * 14.0f
        // At density 2.75 the gap is 38.5 px. A distance exactly equal to the gap is accepted.
        if (force || last == null || !(pixelDistance(last, point) < minGap)) {
            lastFreehandScreenPoint = point
            freehandPoints.add(map.projection.fromScreenLocation(point))
            drawFreehandPath(freehandPoints, false)
        }
    }

    private fun getViaCount(): Int {
        if (startPoint == null) return 0
        // The 2 counts start and end, and it is added even when endPoint is not set yet.
        return viaPoints.size + 2
    }

    private fun finishAreaSelection(apply: Boolean) {
        // Normalize before areaTracePoints is cleared below, because clearing first would leave an
        // empty trace.
        val points = normalizeAreaTrace(areaTracePoints)
        isAreaSelecting = false
        var snapshot: RoutePlanningUndoSnapshot? = null
        lastAreaScreenPoint = null
        areaTracePoints.clear()
        if (apply && points.size >= 3) {
            drawAreaOutline(points, true)
            val polygon = points.map { p -> GeoPoint().apply { latitude = p.latitude; longitude = p.longitude } }
            val candidates = collectMapPoints()
            // The undo snapshot is taken before any point is added, and only when at least one
            // candidate lies inside. It is pushed only if something was actually added.
            if (candidates.any { isPointInPolygon(it.first, polygon) }) {
                snapshot = captureRouteUndoSnapshot()
            }
            var added = 0
            var overLimit = 0
            var duplicates = 0
            for ((latLng, name) in candidates) {
                if (isPointInPolygon(latLng, polygon)) {
                    // Once the limit is hit, every later point inside the area is counted as over
                    // the limit and is not tried.
                    if (isPointLimitReached()) {
                        overLimit++
                        continue
                    }
                    // A false result from addViaPoint is counted as a duplicate.
                    if (addRoutePoint2(latLng, name)) {
                        added++
                        continue
                    }
                    duplicates++
                }
            }
            clearAreaOutline()
            updateMapGestures()
            if (added > 0) {
                if (snapshot != null) {
                    pushUndoState(snapshot)
                }
                pickMode = RoutePointType.VIA_AREA
                updateRoutePickHint()
                setTitleAndRefresh(
                    when {
                        overLimit > 0 && duplicates > 0 ->
                            "圈选完成，已新增${added}个途经点，跳过${duplicates}个重复点位，另有${overLimit}个因超过15点上限未加入"
                        overLimit > 0 ->
                            "圈选完成，已新增${added}个途经点，另有${overLimit}个因超过15点上限未加入"
                        duplicates > 0 ->
                            "圈选完成，已新增${added}个途经点，跳过${duplicates}个已在规划中的点位"
                        else ->
                            "圈选完成，已新增${added}个途经点，可继续长按圈选或点击单个补点"
                    }
                )
                val message = if (overLimit > 0) {
                    "已新增${added}个途经点，达到15点上限"
                } else {
                    "已新增${added}个途经点"
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                return
            }
            if (overLimit > 0) {
                setTitleAndRefresh("当前已达到15个点上限，请删减后再圈选")
                Toast.makeText(this, "已达到15个点上限", Toast.LENGTH_SHORT).show()
                return
            }
            if (duplicates > 0) {
                setTitleAndRefresh("圈选完成，但范围内点位均已在当前规划中")
                Toast.makeText(this, "范围内点位均已添加", Toast.LENGTH_SHORT).show()
                return
            }
            setTitleAndRefresh("圈选完成，范围内没有可加入的地图点位")
            Toast.makeText(this, "范围内没有可加入的地图点位", Toast.LENGTH_SHORT).show()
            return
        }
        clearAreaOutline()
        updateMapGestures()
        // With apply false this is a silent cancel. The too-few-points message only shows when
        // applying.
        if (apply) {
            setTitleAndRefresh("圈选范围至少需要 3 个有效点，请重新长按绘制")
            Toast.makeText(this, "圈选范围至少需要 3 个有效点", Toast.LENGTH_SHORT).show()
        }
    }

    private fun hasActivityRecognitionPermission(): Boolean {
        // ACTIVITY_RECOGNITION became a runtime permission in Android 10 (Q); earlier versions
        // need no grant.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
            hasPermission("android.permission.ACTIVITY_RECOGNITION")
    }

    private fun matchesFilter(point: RoomPoint, filter: MainMapDataFilter, selectedIds: Set<Long>): Boolean {
        if (!matchesFilterIds(filter, point.fileId, point.olFileId)) {
            return false
        }
        // The filter date falls back from update time to create time to record time.
        val date = point.updateTime ?: point.createTime ?: point.date
        if (!matchesDate(filter, date)) {
            return false
        }
        var latLng: LatLng? = null
        if (filter.useAreaFilter) {
            // Coordinates are only converted when the area filter is on. A point whose conversion
            // throws or yields null is excluded.
            latLng = runCatching { CoordConverter.toLatLngFromModel(point, coordSystem) }.getOrNull()
                ?: return false
        }
        if (!matchesSearch(
                filter.keyword,
                point.name,
                point.address,
                point.describe,
                point.phone,
                point.mailbox,
                point.website,
                point.fileName,
                point.data1,
                point.data2,
                point.data3,
                point.data4,
                point.data5,
                point.data6,
                point.data7,
                point.data8,
                point.data9,
                point.data10
            )
        ) {
            return false
        }
        if (filter.useTypeFilter && !filter.types.contains(MarkerIcons2.getMarkerType(point))) {
            return false
        }
        if (filter.useAreaFilter && latLng != null && !isPointInPolygon(latLng, filter.area)) {
            return false
        }
        if (filter.selectedOnly) {
            // A point without an id never passes the selected-only filter.
            val id = point.id
            if (id != null) {
                return selectedIds.contains(id)
            }
            return false
        }
        return true
    }

    private fun openDataServerManager() {
        val intent = Intent().setClassName(this, "com.zalronex.coordinatemap.Activity.datamanager.DataServerManagerComposeActivity")
        intent.putExtra("filename", data.spfOlMapSet.getString(MapIntentKeys.mapNameKey, ""))
        dataServerLauncher.launch(intent)
    }

    // Picks the duration candidate that best fits the path distance
    private fun estimateDriveDuration(path: DrivePathV2): Long {
        // Up to three sources feed the pick: the path total, the cost total and the sum of step
        // costs. The set drops equal values, so 600, 600.4 and 590 leave {600, 590}.
        val candidates = LinkedHashSet<Long>()
        path.duration.takeIf { it > 0L }?.let { candidates.add(it) }
        val cost = path.cost
        if (cost != null) {
            cost.duration.takeIf { it > 0.0f }?.let { candidates.add(it.roundToLong()) }
        }
        val steps = path.steps
        if (steps != null) {
            var stepTotal = 0L
            for (step in steps) {
                val costDetail = step.costDetail
                // A step with no cost detail or a non-positive duration adds 0, so the sum only
                // counts steps that report a time.
                stepTotal += if (costDetail != null) {
                    costDetail.duration.takeIf { it > 0.0f }?.roundToLong() ?: 0L
                } else {
                    0L
                }
            }
            stepTotal.takeIf { it > 0L }?.let { candidates.add(it) }
        }
        if (candidates.isEmpty()) {
            return 0L
        }
        // A negative distance is scored as 0.
        val distance = path.distance.coerceAtLeast(0.0f)
        val expanded = ArrayList<Long>()
        for (candidate in candidates) {
            expanded.addAll(durationCandidates(candidate))
        }
        // Each source is widened by durationCandidates, and the value with the highest
        // durationScore against the distance wins. With no positive source the result is 0.
        val best = expanded.distinct().maxByOrNull { computeSpeedScore(it, distance) }
        return best?.coerceAtLeast(0L) ?: 0L
    }


    @Composable
    private fun BoxScope.GdtBannerAd(adLoaded: MutableState<Boolean>, adVisible: MutableState<Boolean>) {
        // The banner is pinned to the bottom, above the navigation bar, with a white backing
        // behind it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .background(androidx.compose.ui.graphics.Color.White)
        ) {
            // The factory runs once when the view enters composition, so the banner view is not
            // rebuilt on recomposition.
            AndroidView(
                factory = { context -> createBannerView(this@MainMapsComposeActivity, adLoaded, adVisible, context) },
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
            )
        }
    }

    private fun addViaPointAtScreen(x: Float, y: Float, force: Boolean) {
        val map = aMap ?: return
        val point = Point(x.roundToInt(), y.roundToInt())
        // Shares lastTapScreenPoint with onMapTapped, so the gap after a tap is measured from the
        // tapped spot.
        val last = lastTapScreenPoint
        // Skip points closer than 14dp to the previous one unless forced
        val minGap = resources.displayMetrics.density * 14.0f
        if (force || last == null || !(pixelDistance(last, point) < minGap)) {
            lastTapScreenPoint = point
            val latLng = map.projection.fromScreenLocation(point)
            addTappedViaPoint(latLng)
        }
    }

    private fun buildPairSet(size: Int): Set<Pair<Int, Int>> {
        // Fewer than two indices give no pairs.
        if (size <= 1) {
            return emptySet()
        }
        val pairs = LinkedHashSet<Pair<Int, Int>>()
        // The last index is never a source. Pairs keep insertion order, and repeats from
        // pairedIndices are dropped.
        for (from in 0 until size - 1) {
            for (target in candidateNeighbors(size, from)) {
                pairs.add(from to target)
            }
        }
        return pairs
    }

    private fun showDeleteDialog() {
        val circle = selectedCircle ?: return
        val label = circle.address?.takeIf { !it.isBlank() } ?: "该圆"
        AlertDialog.Builder(this)
            .setTitle("删除圆")
            .setMessage("确定删除${label}吗?")
            .setPositiveButton("删除") { _, _ -> deleteSelectedCircle() }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Does nothing for an empty list. A single point cannot form useful bounds, so the camera just
     * moves to it.
     */
    private fun fitCameraToPoints(points: List<LatLng>) {
        if (points.isEmpty()) return
        val map = aMap ?: return
        if (points.size == 1) {
            moveCameraTo(points.first())
            return
        }
        val bounds = LatLngBounds.Builder()
        points.forEach { bounds.include(it) }
        // Any exception from building or animating is swallowed, leaving the camera where it was.
        // The padding is 120 px on each side.
        runCatching {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 120))
        }
    }

    private fun hasBackgroundLocation(): Boolean {
        // Before Android 10 (API 29) background location has no separate permission, so foreground
        // access is enough.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    private fun matchesGroupFilter(g: ExtendedRecord, filter: MainMapDataFilter): Boolean {
        // hidesAll rejects every group before ids, date or keyword are checked. The date test uses
        // updatedAt, or createdAt when it was never updated.
        if (filter.hidesAll) return false
        if (!matchesFilterIds(filter, g.startTime, g.endTime)) return false
        val ts = g.updatedDate ?: g.date
        if (!matchesDate(filter, ts)) return false
        return matchesSearch(filter.keyword, g.label, g.kind)
    }

    private fun openFileManagerAndFinish() {
        startActivity(Intent().setClassName(this, "com.zalronex.coordinatemap.Activity.filemanager.FileManagerComposeActivity"))
        // finish() keeps this screen off the back stack, so leaving the file manager does not
        // return here.
        finish()
    }

    private fun resolveSaveTarget(): PlannedRouteSaveTarget? {
        if (hasOnlineSelection()) {
            // A missing or blank online map name falls back to "在线地图"; a matching online file is
            // created when none exists.
            val online = (data.spfOlMapSet.getString(MapIntentKeys.mapNameKey, null)?.trim()
                ?: "").let { if (it.isBlank()) "在线地图" else it }
            val roomOl = data.findRoomOlByName(online) ?: data.createRoomOlFile(online)
            val id = roomOl?.ownerId ?: 0L
            // A null or non-positive id means nothing can be saved, so the caller gets null
            // instead of a target.
            if (id <= 0L) return null
            return PlannedRouteSaveTarget(id, online, true)
        }

        // Uses the current file, or the default file when there is no current one.
        val roomFile = data.getCurrentRoomFile() ?: data.getDefaultRoomFile()
        val id = roomFile?.id ?: 0L
        if (id <= 0L) return null
        return PlannedRouteSaveTarget(
            id, roomFile?.title?.takeIf { !it.isBlank() } ?: "默认文件", false
        )
    }

    private fun renderRouteDraft() {
        val draft = selectedShape ?: return
        // Other panels, tools and overlays are cleared first so the draft is not drawn on top of
        // leftover drawing state.
        panelController?.commit()
        activeDrawTool?.deactivate()
        resetDrawingState()
        arrowHelper?.reset()
        // Only type 1 (a line) gets a polyline bound for vertex editing.
        arrowPainter?.startEdit(draft)
        val state = getUiState()
        val shapeType = draft.getType()
        val mode = drawMode
        val areaTextTmp = circleOverlay?.getMeasurementText(draft) ?: ""
        setUiState(
            state.copy(
                showBasemapPanel = false,
                showToolPanel = false,
                geometryActionPanelVisible = true,
                selectedShapeType = shapeType,
                selectedGeometrySubtitle = if (areaTextTmp.isBlank()) getAddedCountText() else areaTextTmp,
                selectThisEnable = true,
                drawMode = mode,
                selectionStage = getSelectionStage(forEditing = true),
                isDrawing = false,
                isAreaSelecting = false,
                isMeasuring = false,
            )
        )
        updateMapGestures()
        applyPoiTouchState()
        Toast.makeText(
            this,
            if (draft.getType() == 1) "可拖动顶点或点击地图增删线点" else "可拖动顶点或点击地图增删面点",
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun addPointFromScreen(x: Float, y: Float, force: Boolean) {
        val map = aMap ?: return
        // Sample points are spaced at least 14dp apart on screen. On a density-3.0 display the gap
        // is 42 px, so a touch 30 px from the last sample is dropped.
        val point = Point(x.roundToInt(), y.roundToInt())
        val last = lastAreaScreenPoint
        // minimum spacing between sampled points: 14dp
        val minGap = resources.displayMetrics.density * 14.0f
        // force bypasses the spacing check. A distance equal to the gap is accepted.
        if (force || last == null || !(pixelDistance(last, point) < minGap)) {
            lastAreaScreenPoint = point
            areaTracePoints.add(map.projection.fromScreenLocation(point))
            drawAreaOverlay(areaTracePoints, false)
        }
    }

    private fun getModeHint(): String {
        return when (pickMode) {
            RoutePointType.START -> "点击地图或地图图标设置起点（最多15个点）"
            RoutePointType.END -> {
                if (startPoint == null) {
                    "请先设置起点，再设置终点"
                } else {
                    "点击地图或地图图标设置终点；若点回起点则终点恢复为同起点（最多15个点）"
                }
            }
            RoutePointType.VIA_TAP -> {
                if (startPoint == null) {
                    "请先设置起点，再添加途经点"
                } else {
                    "点击地图空白处、POI 或地图图标，逐个添加途经点（最多15个点）"
                }
            }
            RoutePointType.VIA_AREA -> {
                if (startPoint == null) {
                    "请先设置起点，再长按圈选途经点"
                } else {
                    "长按地图后拖动画范围，松手后自动把范围内点位加入途经点（最多15个点）"
                }
            }
        }
    }

    private fun resetCameraAndMode() {
        val map = aMap ?: return
        // The current target is converted from the source code 0 into GCJ-02 before the flag is
        // set to 2; reversing the order would skip the conversion.
        if (coordSystem != 2) {
            map.cameraPosition?.target?.let { target ->
                val converted = CoordConverter.toGcj02(target.latitude, target.longitude, 0)
                moveCameraTo(converted)
            }
        }
        coordSystem = 2
        currentPage = 1
        cameraController2?.updateSettings(1)
        cameraController2?.scheduleMapStyle(1)
        val state = getUiState()
        val page = currentPage
        setUiState(
            state.copy(
                searchKeyword = "",
                currentPage = page,
                mapTypeLabel = mapTypeName(page),
                isSearching = false,
                showSearchResults = false,
            )
        )
    }

    private fun canUseLocation(): Boolean {
        return hasLocationPermission()
    }

    private fun matchesFileFilter(h: SummaryRecord, filter: MainMapDataFilter): Boolean {
        if (filter.hidesAll) return false
        if (!matchesFilterIds(filter, h.createdTime, h.modifiedTime)) return false
        val ts = h.lastDate ?: h.occurredDate
        if (!matchesDate(filter, ts)) return false
        return matchesSearch(filter.keyword, h.url, h.title)
    }

    private fun openPictureActivity() {
        startActivity(Intent().setClassName(this, "com.zalronex.coordinatemap.Activity.camera.PicktureActivity"))
    }

    // Fills in whichever of the WGS-84 / GCJ-02 / BD-09 coordinate pairs is missing from the others.
    private fun convertCoordinates(point: MapInfo, record: RoomPoint?): PointExportCoordinates {
        // A stored record takes priority over the point, and a missing value becomes an empty
        // string.
        var wgsLat = record?.wgsLatitude ?: point.mapName ?: ""
        var wgsLng = record?.wgsLongitude ?: point.mapType ?: ""
        var gcjLat = record?.gcjLatitude ?: point.contact ?: ""
        var gcjLng = record?.gcjLongitude ?: point.tag ?: ""
        var bdLat = record?.baiduLatitude ?: point.location ?: ""
        var bdLng = record?.baiduLongitude ?: point.owner ?: ""
        // The last converter argument gives the source system: 0 for WGS-84, 1 for BD-09, 2 for
        // GCJ-02. WGS-84 is filled first because the GCJ-02 step below can rely on it.
        if (wgsLat.isBlank() || wgsLng.isBlank()) {
            val gcj = parseLatLng(gcjLat, gcjLng)
            if (gcj != null) {
                val wgs = CoordConverter.toWgs84(gcj.latitude, gcj.longitude, 2)
                wgsLat = formatCoordinate(wgs.latitude)
                wgsLng = formatCoordinate(wgs.longitude)
            } else {
                val bd = parseLatLng(bdLat, bdLng)
                if (bd != null) {
                    val wgs = CoordConverter.toWgs84(bd.latitude, bd.longitude, 1)
                    wgsLat = formatCoordinate(wgs.latitude)
                    wgsLng = formatCoordinate(wgs.longitude)
                }
            }
        }
        // WGS-84 may have just been derived above, so BD-09 is used only when neither pair parses.
        if (gcjLat.isBlank() || gcjLng.isBlank()) {
            val wgs = parseLatLng(wgsLat, wgsLng)
            if (wgs != null) {
                val gcj = CoordConverter.toGcj02(wgs.latitude, wgs.longitude, 0)
                gcjLat = formatCoordinate(gcj.latitude)
                gcjLng = formatCoordinate(gcj.longitude)
            } else {
                val bd = parseLatLng(bdLat, bdLng)
                if (bd != null) {
                    val gcj = CoordConverter.toGcj02(bd.latitude, bd.longitude, 1)
                    gcjLat = formatCoordinate(gcj.latitude)
                    gcjLng = formatCoordinate(gcj.longitude)
                }
            }
        }
        // Runs last so it can use a GCJ-02 pair that was derived above. If no pair parses, all six
        // values stay blank.
        if (bdLat.isBlank() || bdLng.isBlank()) {
            val gcj = parseLatLng(gcjLat, gcjLng)
            if (gcj != null) {
                val bd = CoordConverter.toBd09(gcj.latitude, gcj.longitude, 2)
                bdLat = formatCoordinate(bd.latitude)
                bdLng = formatCoordinate(bd.longitude)
            } else {
                val wgs = parseLatLng(wgsLat, wgsLng)
                if (wgs != null) {
                    val bd = CoordConverter.toBd09(wgs.latitude, wgs.longitude, 0)
                    bdLat = formatCoordinate(bd.latitude)
                    bdLng = formatCoordinate(bd.longitude)
                }
            }
        }
        return PointExportCoordinates(wgsLat, wgsLng, gcjLat, gcjLng, bdLat, bdLng)
    }

    private fun startAreaSelection(start: LatLng) {
        val map = aMap ?: return
        // Only the VIA_AREA mode starts a selection. Any earlier via samples are replaced by the
        // press point.
        if (!isViaAreaMode()) return

        isAreaSelecting = true
        areaTracePoints.clear()
        areaTracePoints.add(start)
        // The press position becomes the first sample, so the first drag sample still respects the
        // spacing rule.
        lastAreaScreenPoint = map.projection.toScreenLocation(start)
        drawAreaOverlay(areaTracePoints, false)
        updateMapGestures()
        setTitleAndRefresh("正在圈选途经点，松手后自动加入范围内地图点位")
    }

    private fun refreshMarkers() {
        reloadMapData(true)
    }

    private fun getRouteSummaryLines(): List<String> {
        // With no start point there is no route to summarise, so an empty list is returned.
        if (startPoint == null) {
            return emptyList()
        }
        return buildList {
            add("起点：${if (startName.isBlank()) "地图选点" else startName}")
            // Without a custom end the route returns to the start. Blank names show as "地图选点", and
            // via points are numbered from 1.
            val end = if (autoLocate) {
                if (endName.isBlank()) "地图选点" else endName
            } else {
                "同起点"
            }
            add("终点：$end")
            routePointNames.forEachIndexed { index, name ->
                add("途经${index + 1}：${if (name.isBlank()) "地图选点" else name}")
            }
        }
    }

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
    private fun matchesFilter(item: LogRecord, room: MainMapDataFilter): Boolean {

      if(room.isEmpty) return false
      if (!matchesFilterIds(room, item.startedAt, item.finishedAt)) {
            return false
        }
        if (!matchesDate(room, item.expiresDate ?: item.eventDate)) {
            return false
        }
        if (!matchesSearch(room.keyword, item.source, item.message)) {
            return false
        }
        return true
    }

    private fun openHelp() {
        startActivity(Intent().setClassName(this, "com.zalronex.coordinatemap.Activity.ZalleRaActivity"))
    }

    private fun resetAll2() {
        setSelectedRoom(MainMapDataFilter())
        setDataFilter(MainMapDataFilter())
        setVisibilityState(false)
        setLoadingState(false)
        setLoadingState2(false)
        setSelectedTabOff(false)
        setFilterResultVisible(false)
        applyPolygonPoints()
        reloadMapData()
    }

    private fun restartTracking() {
        // The record state is read before reset() so that the prompt decision reflects the state
        // before the restart.
        val shouldPrompt = getUiState().trackState == 0 || getUiState().trackState == 2
        bottomBarController?.reset()
        // With no map view, a throwaway View is attached so attach() always receives a non-null
        // view.
        bottomBarController?.attach(mapView ?: View(this))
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
                return coordinateFormat.format(number)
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
        if (Build.VERSION.SDK_INT >= 29 && !hasBackgroundLocation() && !backgroundPromptShown) {
            backgroundPromptShown = true
            val message = "\u4e3a\u4e86\u5728\u5207\u5230\u540e\u53f0\u3001\u9501\u5c4f\u540e\u7ee7\u7eed\u7a33\u5b9a\u8bb0\u5f55\u8f68\u8ff9\uff0c\u9700\u8981\u5f00\u542f\u540e\u53f0\u5b9a\u4f4d\u6743\u9650\u3002\u8bf7\u5728\u63a5\u4e0b\u6765\u7684\u7cfb\u7edf\u6388\u6743\u754c\u9762\u4e2d\u9009\u62e9\u201c" +
                backgroundPermissionLabel() + "\u201d\uff0c\u662f\u5426\u7acb\u5373\u6388\u6743"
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
        if (isDrawing) {
            return "\u6700\u77ed\u8def\u5f84"
        }
        return mapProvider.label
    }

    private fun resetRoutePlanning() {
        clearRouteMarkers()
        clearRouteOverlays()
        // This is cleared before routeModeName() is called, so the label is always the provider
        // label.
        isDrawing = false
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
                routePlanningVisible = false,
                routePlanningLoading = false,
                routePlanningProviderKey = providerCode,
                routePlanningProviderLabel = modeName,
                routePlanningStatusText = statusText,
                routeComplete = false,
                routeEditing = false,
                areaSelecting = false,
                shortestRouteSelectedPointLabels = emptyList(),
                routePlanningCanSave = false,
                shortestRouteStartLabel = "",
                shortestRouteEndLabel = "\u672a\u8bbe\u7f6e",
                shortestRouteViaPointLabels = emptyList(),
                shortestRouteSelectionModeKey = pointType.code,
                shortestRouteSelectionModeLabel = pointType.label,
                shortestRouteSelectionHint = "\u70b9\u51fb\u5730\u56fe\u6216\u5730\u56fe\u56fe\u6807\u8bbe\u7f6e\u8d77\u70b9"
            )
        )
    }

    private fun applyRouteState(routeMode: MainMapDataFilter, resetMode: Boolean) {
        // The normalized state feeds both the selected room and the center info. resetMode only
        // affects the tab.
        val normalized = routeMode.normalized()
        setSelectedRoom(normalized)
        setDataFilter(normalized)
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
                deleteMarkerItem(item)
                selectedItem = null
                setUiState(getUiState().copy(pointActionPanelVisible = false))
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
        val wgsCenter = CoordConverter.toWgs84(center.latitude, center.longitude, coordSystem)
        val intent = Intent().setClassName(this, "com.zalronex.coordinatemap.Activity.tools.CircleSaveActivity")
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
        if (isDrawing) {
            mapProvider = MapProvider.AMAP
            setUiState(
                getUiState().copy(
                    routePlanningVisible = getUiState().routePlanningVisible,
                    routePlanningLoading = false,
                    routePlanningProviderKey = mapProvider.code,
                    routePlanningProviderLabel = routeModeName(),
                    routePlanningStatusText = buildStatusText(),
                    routeComplete = hasCompleteRoute(),
                    routeEditing = true,
                    areaSelecting = isAreaSelecting,
                    shortestRouteSelectedPointLabels = getRouteSummaryLines(),
                    routePlanningCanSave = canSaveRoute(),
                    shortestRouteStartLabel = startPointLabel(),
                    shortestRouteEndLabel = routeEndLabel(),
                    shortestRouteViaPointLabels = viaPointLabels(),
                    shortestRouteSelectionModeKey = pickMode.code,
                    shortestRouteSelectionModeLabel = pickMode.label,
                    shortestRouteSelectionHint = getModeHint()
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
                routePlanningVisible = getUiState().routePlanningVisible,
                routePlanningLoading = false,
                routePlanningProviderKey = provider.code,
                routePlanningProviderLabel = routeModeName(),
                routePlanningStatusText = "\u5df2\u5207\u6362\u5230" + routeModeName() + "\uff0c" + (if (isDrawing)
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
            controller.toCoordName(type)
        } else if (type in 3..5) {
            0
        } else {
            2
        }
        val target = map.cameraPosition?.target
        if (target != null) {
            // Keep the camera on the same place when the new layer uses another coordinate system.
            if (oldCoordSystem == 2 && newCoordSystem == 0) {
                val converted: LatLng = CoordConverter.toWgs84(target.latitude, target.longitude, 2)
                moveCameraTo(converted)
            } else if (oldCoordSystem == 0 && newCoordSystem == 2) {
                val converted: LatLng = CoordConverter.toGcj02(target.latitude, target.longitude, 0)
                moveCameraTo(converted)
            }
        }
        // The controller stores the style and its coordinate system and lays the tiles.
        if (controller != null) {
            val change = controller.updateSettings(type)
            coordSystem = change.coordName
            mapType = change.mapStyle
            controller.scheduleMapStyle(mapType)
        } else {
            coordSystem = newCoordSystem
            mapType = type
            // The native layer becomes 2 only for type 1. Every other type uses 1.
            map.mapType = if (type != 1) 1 else 2
        }
        currentPage = mapType
        val current = mapType
        setUiState(getUiState().copy(title = getTitleText(), currentMapType = current, mapTypeLabel = mapTypeName(current), showLayerMenu = false))
        // Stored data is drawn in the map's coordinate system.
        if (oldCoordSystem != coordSystem) {
            reloadMapData()
        }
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
        val total = currentTask.pointCount
        // Mode 2 is the one startAreaDraw() uses, so its points are counted as boundary points.
        return if (pointCount == 2) {
            "\u5df2\u6dfb\u52a0 $total \u4e2a\u8fb9\u754c\u70b9"
        } else {
            "\u5df2\u6dfb\u52a0 $total \u4e2a\u7aef\u70b9"
        }
    }

    private fun openSearch() {
        val intent = Intent().setClassName(this, "com.zalronex.coordinatemap.Activity.search.SearchActivity")
        // The last fix from this screen wins over the controller's cached location.
        val location = lastLocation ?: locationController?.location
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

    private fun saveCurrentLocation() {
        val location = lastLocation
        // Without a location fix, nothing is saved and the counter stays unchanged.
        if (location == null) {
            Toast.makeText(this, "\u6682\u672a\u83b7\u53d6\u5f53\u524d\u4f4d\u7f6e", Toast.LENGTH_SHORT).show()
            return
        }
        pointEditNavigator?.openDefault(buildMapInfo(location))
        locationSaveCount++
        setUiState(getUiState().copy(isActionMenuExpanded = false))
    }

    // Removes overlays of tracks that are no longer visible and shows newly visible ones.
    private fun syncVisibleTracks() {
        // Pending ids count as already shown, so a track that is still loading is not requested a
        // second time. Pending ids are also checked for staleness, so a track hidden while it
        // loads is removed as well.
        val visibleIds = LinkedHashSet<Long>(TrackVisibilityStore.getVisibleTrackIds(this))
        val staleIds = LinkedHashSet<Long>()
        staleIds.addAll(shownTrackIds)
        staleIds.addAll(pendingTrackIds)
        staleIds.removeAll(visibleIds)
        for (trackId in staleIds) {
            routeLayer?.removeTrack(trackId)
            shownTrackIds.remove(trackId)
            pendingTrackIds.remove(trackId)
        }
        for (trackId in visibleIds) {
            if (!shownTrackIds.contains(trackId) && !pendingTrackIds.contains(trackId)) {
                // Tracks brought in by a sync never move the camera. The ids come from a
                // LinkedHashSet, so they are shown in the order the visibility store returns them.
                displayOpenTracksTrack(trackId, null, isRoutePlan = false)
            }
        }
    }

    private fun applySearchKeyword(keyword: String) {
        val normalized = normalizeKeyword(keyword)
        searchKeyword = normalized
        val displayText = normalized
        setUiState(getUiState().copy(searchText = displayText))
    }

    private fun viaPointLabels(): List<String> {
        // Labels are numbered by position starting at 1, so three via points get suffixes 1, 2 and
        // 3. The stored names are ignored.
        return routePointNames.mapIndexed { index, _ -> "\u9014\u5f84" + (index + 1) }
    }


    private fun formatDurationMillis(millis: Long): String {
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
        val point = selectedItem?.markerInfo?.data ?: return
        // When a stored record exists, the point is read again from its file. Otherwise the
        // marker's point is edited as it is.
        val roomPoint = data.findRoomPointDataById(point.startTime)
        val pointData = roomPoint?.fileId?.let { data.getPointDataParcelById(point.startTime, it) } ?: point
        pointData.setActivity("waypointactivity")
        isEditingPoint = true
        pointEditNavigator?.openDefault(pointData)
        setUiState(getUiState().copy(pointActionPanelVisible = false))
    }

    private fun openMeasure() {
        // Nothing is drawn yet, so the method returns without a message.
        if (pointCount <= 0) {
            return
        }
        overlayController?.clearMarkers()
        // The coordinate type is set before any branch, so both the in-place save and the launched
        // activity carry it.
        currentTask.setSmoothLevel(coordSystem)
        val type = currentTask.type
        // Type 1 needs at least 2 points and type 2 needs at least 3. Other types go on without a
        // count check.
        if (type != 1) {
            if (type == 2 && currentTask.pointCount < 3) {
                Toast.makeText(this, "\u70b9\u6570\u5c11\u4e8e3\uff0c\u65e0\u6cd5\u751f\u6210\u9762\u79ef", Toast.LENGTH_SHORT).show()
                return
            }
        } else if (currentTask.pointCount < 2) {
            Toast.makeText(this, "\u70b9\u6570\u5c11\u4e8e2\uff0c\u65e0\u6cd5\u751f\u6210\u7ebf\u6bb5", Toast.LENGTH_SHORT).show()
            return
        }
        // Already stored measurements are updated in place after confirmation.
        if (currentTask.timestamp > 0L) {
            AlertDialog.Builder(this).setTitle("\u63d0\u793a").setMessage("\u786e\u5b9a\u66f4\u6539\u6570\u636e\u5417?")
                .setPositiveButton("\u66f4\u6539") { _, _ ->
                    dragHelper?.saveGeometry(currentTask)
                    refreshMeasureOverlays()
                }
                .setNegativeButton("\u53d6\u6d88", null).show()
            return
        }
        val intent = Intent().setClassName(this, "com.zalronex.coordinatemap.Activity.tools.MeasureActivity")
        intent.putExtra("ACTIVITY", "mainActivity")
        intent.putExtra("parceldata", currentTask)
        measureLauncher.launch(intent)
    }

    private fun rebuildRoute() {
        // Every old result is dropped first, so an empty waypoint list leaves no stale route
        // drawn.
        routeResult = emptyList()
        lastSegments.clear()
        totalDistance = 0f
        totalDuration = 0L
        clearRouteResult()
        pointList.clear()
        pointNameList.clear()
        pointList.addAll(collectRouteWaypoints())
        pointNameList.addAll(collectRouteWaypointNames())
        drawRouteWaypoints()
        // planRoute gets a copy, so clearing routeWaypoints in a later rebuild does not change the
        // list it is working on.
        val points = pointList.toList()
        if (points.isNotEmpty() && shouldShowRoutePreview()) {
            // No route is planned when there are no waypoints. The waypoints are still drawn
            // above.
            planRoute()
        }
    }

    private fun setRouteEnd(position: LatLng, name: String) {
        val start = startPoint
        if (start == null) {
            pickMode = RoutePointType.START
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
            endPoint2 = start
            endName = startName
            autoLocate = false
            pickMode = RoutePointType.VIA_TAP
            rebuildRoute()
            showRouteHint("\u7ec8\u70b9\u5df2\u6062\u590d\u4e3a\u540c\u8d77\u70b9\uff0c\u53ef\u7ee7\u7eed\u6dfb\u52a0\u9014\u7ecf\u70b9")
        } else {
            endPoint2 = position
            endName = name
            autoLocate = true
            pickMode = RoutePointType.VIA_TAP
            rebuildRoute()
            showRouteHint(
                "\u5df2\u8bbe\u7f6e\u7ec8\u70b9\u201c" + name
                        + "\u201d\uff0c\u73b0\u5728\u53ef\u7ee7\u7eed\u6dfb\u52a0\u9014\u7ecf\u70b9"
            )
        }
        setUiState(getUiState().copy(pointActionPanelVisible = false, showRoutePointDialog = false))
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
        if (type == 1 && drawMode == 1) {
            return "\u70b9\u51fb\u6807\u8bb0\u70b9\u5f00\u59cb\u6d4b\u8ddd"
        }
        if (type == 1 && drawMode == 2) {
            return "\u957f\u6309\u5730\u56fe\u5f00\u59cb\u624b\u7ed8\u7ebf\u6bb5"
        }
        if (type == 1) {
            return "\u70b9\u51fb\u5730\u56fe\u5f00\u59cb\u6d4b\u8ddd"
        }
        if (type == 2 && drawMode == 1) {
            return "\u70b9\u51fb\u6807\u8bb0\u70b9\u5f00\u59cb\u6d4b\u9762"
        }
        if (type == 2 && drawMode == 2) {
            return "\u957f\u6309\u5730\u56fe\u5f00\u59cb\u624b\u7ed8\u9762\u8fb9\u754c"
        }
        return "\u70b9\u51fb\u5730\u56fe\u5f00\u59cb\u6d4b\u9762"
    }

    private fun openSettings() {
        startActivity(Intent().setClassName(this, "com.zalronex.coordinatemap.Activity.settings.SettingActivity"))
    }

    private fun setRouteStart(position: LatLng, name: String) {
        if (viaPoints.any { AMapUtils.calculateLineDistance(it, position) <= 1.0f }) {
            showRouteHint("\u8be5\u70b9\u5df2\u662f\u9014\u7ecf\u70b9\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u4f4d\u7f6e\u4f5c\u4e3a\u8d77\u70b9")
            Toast.makeText(this, "\u8be5\u70b9\u5df2\u662f\u9014\u7ecf\u70b9", Toast.LENGTH_SHORT).show()
            return
        }
        clearRouteOverlays()
        startPoint = position
        startName = name
        val end = endPoint2
        // If there is no custom end, the end moves with the start. A custom end is kept unless the
        // new start lands within 1 m of it.
        if (autoLocate && end != null) {
            // A custom end that coincides with the new start falls back to the start.
            if (AMapUtils.calculateLineDistance(end, position) <= 1.0f) {
                endPoint2 = position
                endName = name
                autoLocate = false
            }
        } else {
            endPoint2 = position
            endName = name
            autoLocate = false
        }
        // Only the end is still open when it follows the start, so the next tap sets the end.
        // Otherwise the next tap adds a via point.
        pickMode = if (autoLocate) RoutePointType.VIA_TAP else RoutePointType.END
        rebuildRoute()
        showRouteHint(
            if (autoLocate) "\u5df2\u8bbe\u7f6e\u8d77\u70b9\u201c" + name +
                    "\u201d\uff0c\u53ef\u7ee7\u7eed\u70b9\u51fb\u6dfb\u52a0\u9014\u7ecf\u70b9\uff0c\u6216\u91cd\u65b0\u8bbe\u7f6e\u7ec8\u70b9"
            else "\u5df2\u8bbe\u7f6e\u8d77\u70b9\u201c" + name +
                    "\u201d\uff0c\u7ec8\u70b9\u9ed8\u8ba4\u540c\u8d77\u70b9\uff1b\u8bf7\u7ee7\u7eed\u8bbe\u7f6e\u7ec8\u70b9"
        )
        setUiState(getUiState().copy(pointActionPanelVisible = false, showRoutePointDialog = false))
    }

    /**
     * Builds a pairwise distance matrix, starting from straight-line values and replacing only
     * selected pairs with real route distances. If buildPairSet returns no pairs, the
     * straight-line matrix comes back unchanged.
     */
    private suspend fun computeDistanceMatrix(
        points: List<com.amap.api.maps.model.LatLng>,
        log: (String) -> Unit
    ): Array<FloatArray> {
        val distances = distanceMatrix(points)
        val matrix = copyDistanceMatrix(distances)
        val realDistanceSegments = buildPairSet(points.size)
        if (realDistanceSegments.isEmpty()) {
            log("点位较少，已跳过真实距离矩阵请求")
            return matrix
        }

        // Counts only hits from this first pass. The final log reports this figure, not the
        // per-round cache hits.
        var cachedSegmentCount = 0
        realDistanceSegments.forEach { (i, j) ->
            val cacheKey = buildSegmentKey(points[i], points[j])
            val cachedDistance = routeCache[cacheKey]
            if (cachedDistance != null) {
                matrix[i][j] = cachedDistance
                cachedSegmentCount++
            }
        }
        // Returns before any routing only when every pair in the full set is already cached.
        if (cachedSegmentCount == realDistanceSegments.size) {
            log("已复用缓存真实距离矩阵，正在优化顺序")
            return matrix
        }

        var realSegmentCount = 0
        var maxCandidateSegmentCount = 0
        var simplifiedPath = simplifyPath(points, distances)
        // Each round widens the candidate set (K = 3, then 4, then 5), so at most three rounds
        // run.
        val candidateKs = (3..5).toList()
        for ((round, candidateK) in candidateKs.withIndex()) {
            val previousSimplifiedPath = simplifiedPath
            // Candidates are always chosen from the straight-line `distances`, never from
            // `matrix`. Real distances fetched in earlier rounds therefore change the path passed
            // in, not the base values used to rank candidates.
            val candidatePairs = buildCandidateEdges(distances, simplifiedPath, candidateK)
            maxCandidateSegmentCount = maxOf(maxCandidateSegmentCount, candidatePairs.size)
            val uncachedPairs = candidatePairs.filter { (i, j) ->
                val cacheKey = buildSegmentKey(points[i], points[j])
                routeCache[cacheKey] == null
            }
            val cachedPairCount = candidatePairs.size - uncachedPairs.size
            if (uncachedPairs.isEmpty()) {
                log(
                    "直线预筛后保留${candidatePairs.size}条候选边，" +
                        "裁剪${realDistanceSegments.size - candidatePairs.size}条，" +
                        "第${round + 1}轮候选边已全部命中缓存"
                )
            } else {
                var roundRequestedCount = 0
                log(
                    formatPrefilterProgress(
                        round = round + 1,
                        kept = candidatePairs.size,
                        clipped = realDistanceSegments.size - candidatePairs.size,
                        done = roundRequestedCount,
                        total = uncachedPairs.size,
                        cached = cachedPairCount
                    )
                )
                // Requests go out five pairs at a time. coroutineScope waits for every child
                // before returning, so one chunk finishes before the next starts. For example, 12
                // uncached pairs become chunks of 5, 5 and 2.
                uncachedPairs.chunked(5).forEach { chunk ->
                    coroutineScope {
                        buildDistanceMatrixCoroutine(chunk, points, matrix)
                    }.forEach { segment ->
                        matrix[segment.fromIndex][segment.toIndex] = segment.distanceMeters
                        // Results are cached under the same key used for lookups, so later rounds
                        // and later calls skip these pairs.
                        routeCache[buildSegmentKey(points[segment.fromIndex], points[segment.toIndex])] = segment.distanceMeters
                        roundRequestedCount++
                        realSegmentCount++
                    }
                    log(
                        formatPrefilterProgress(
                            round = round + 1,
                            kept = candidatePairs.size,
                            clipped = realDistanceSegments.size - candidatePairs.size,
                            done = roundRequestedCount,
                            total = uncachedPairs.size,
                            cached = cachedPairCount
                        )
                    )
                }
            }

            // The path is recomputed on `matrix`, which now includes real distances. Comparing it
            // with the previous path decides whether another round is worth it.
            simplifiedPath = simplifyPath(points, matrix)
            // 已是最后一轮或路径顺序不再变化时停止
            if (round >= candidateKs.lastIndex || simplifiedPath == previousSimplifiedPath) {
                break
            }
        }

        log(
            "真实距离矩阵已完成：保留${maxCandidateSegmentCount}条候选边，" +
                "裁剪${(realDistanceSegments.size - maxCandidateSegmentCount).coerceAtLeast(0)}条，" +
                "请求${realSegmentCount}条，缓存${cachedSegmentCount}条"
        )
        return matrix
    }

    /**
     * If both isStart and isEnd are set, isStart wins. Other markers with a negative index show
     * "?", and the rest show index + 1.
     */
    private fun createMarkerIcon(
        isStart: Boolean,
        isEnd: Boolean,
        index: Int,
        caption: String
    ): BitmapDescriptor {
        val bgColor = when {
            isStart -> -0xd182ce // 绿色
            isEnd -> -0x39d7d8     // 红色
            else -> colorForIndex(index)
        }
        val markerText = when {
            isStart -> "起"
            isEnd -> "终"
            index >= 0 -> (index + 1).toString()
            else -> "?"
        }
        val sizePx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            34f,
            resources.displayMetrics
        ).toInt()
        val markerView = TextView(this).apply {
            layoutParams = FrameLayout.LayoutParams(sizePx, sizePx)
            gravity = Gravity.CENTER
            text = markerText
            setTextColor(android.graphics.Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTypeface(typeface, android.graphics.Typeface.BOLD)
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(bgColor)
                setStroke(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        2f,
                        resources.displayMetrics
                    ).toInt(),
                    android.graphics.Color.WHITE
                )
            }
        }
        val labelView = android.widget.TextView(this).apply {
            layoutParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    android.view.Gravity.BOTTOM or android.view.Gravity.CENTER_HORIZONTAL
                ).apply {
                    // The top margin pushes the caption below the 34dp circle, with a 4dp gap.
                    topMargin = sizePx + TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        4f,
                        resources.displayMetrics
                    ).toInt()
                }
            text = caption
            setTextColor(android.graphics.Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            setTypeface(typeface, android.graphics.Typeface.BOLD)
            setPadding(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    6f,
                    resources.displayMetrics
                ).toInt(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    2f,
                    resources.displayMetrics
                ).toInt(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    6f,
                    resources.displayMetrics
                ).toInt(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    2f,
                    resources.displayMetrics
                ).toInt()
            )
            background = GradientDrawable().apply {
                cornerRadius =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10f,
                        resources.displayMetrics
                    )
                setColor(android.graphics.Color.argb(215, 33, 33, 33))
            }
        }
        val contentView = FrameLayout(this).apply {
            layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            addView(markerView)
            addView(labelView)
            contentDescription = caption
        }
        // The views are rendered into a bitmap here, so later changes to them do not affect the
        // returned icon.
        return BitmapDescriptorFactory.fromView(contentView)
    }

    private fun currentFilterState(): MainMapDataFilter {
        // Reads the current value of the Compose state, so callers get a snapshot rather than a
        // live reference.
        return appliedFilterState.value
    }

    /**
     * When the filter matches nothing, a toast is shown and no transaction runs.
     */
    private fun hideFilteredPoints() {
        val points = filterRoomPoints(getDataFilter().normalized())
        if (points.isEmpty()) {
            Toast.makeText(this, "当前筛选结果没有可隐藏的点位", Toast.LENGTH_SHORT).show()
            return
        }
        // All matching points are hidden inside one Room transaction. resetAll2 runs only after it
        // returns.
        data.runInRoomTransaction {
            hideAllPoints(points)
        }
        resetAll2()
        Toast.makeText(this, "已隐藏 ${points.size} 个点位", Toast.LENGTH_SHORT).show()
    }

    /**
     * Flattens the segments in order and drops a point only when it exactly equals the last point
     * kept. This removes shared joints between segments but keeps repeats that are not adjacent.
     * Empty input gives an empty list.
     */
    private fun removeConsecutiveDuplicates(groups: List<List<com.amap.api.maps.model.LatLng>>): List<com.amap.api.maps.model.LatLng> {
        return buildList {
            for (segment in groups) {
                for (point in segment) {
                    val previous = lastOrNull()
                    if (previous?.latitude == point.latitude && previous.longitude == point.longitude) continue
                    add(point)
                }
            }
        }
    }

    private fun openToolBox() {
        startActivity(Intent().setClassName(this, "com.zalronex.coordinatemap.Activity.tools.ToolBoxActivity"))
    }

    /**
     * A blank or whitespace-only name falls back to a name built from draft.autoName.
     */
    private fun saveRouteRecord(draft: PlannedRouteSaveSnapshot, name: String) {
        val trimmedName = name.trim()
        val finalName = if (trimmedName.isBlank()) routeFileName(draft.shortestMode) else trimmedName
        runCatching {
            // The route's points and its line go to the file or online map named in the dialog.
            val target = draft.target
            val pointIds = draft.waypoints.mapIndexedNotNull { i, p ->
                val wgs = CoordConverter.toWgs84(p.latitude, p.longitude, 2)
                val point = RoomPoint().apply {
                    this.name = draft.waypointLabels.getOrNull(i)?.takeIf { it.isNotBlank() } ?: "点位${i + 1}"
                    gcjLatitude = p.latitude.toString(); gcjLongitude = p.longitude.toString()
                    wgsLatitude = wgs.latitude.toString(); wgsLongitude = wgs.longitude.toString(); show = true
                }
                (if (target.online) data.createOnlineRoomPointData(target.id, point) else data.createRoomPointData(target.id, point))?.id
            }
            val line = SummaryRecord().apply {
                url = finalName; host = CoordinateCodec.formatLatLngs(draft.routePoints, 2); amount = draft.distanceMeters.toDouble()
                code = colorForIndex(0); position = 10; visible = true
            }
            val lineId = (if (target.online) data.createOnlineRoomPolyline(target.id, line) else data.createRoomPolyline(target.id, line))?.sourceId
            PlannedRouteDatabase(this).saveRoute(
                buildTrack(
                    segment = draft,
                    id = finalName,
                    savedPointIds = pointIds,
                    savedPolylineId = lineId ?: 0L
                )
            )
        }.onFailure {
            // If saving fails, the method returns before the status is updated, the start point is
            // reset or the list screen is opened.
            Toast.makeText(this, "路线记录保存失败，请稍后重试", Toast.LENGTH_SHORT).show()
            return
        }

        setUiState(
            getUiState().copy(
                routePlanningStatusText = "$finalName 已保存：${draft.waypoints.size}个点，${formatDistance(draft.distanceMeters)}",
                statusVisible = true
            )
        )
        Toast.makeText(this, "路线规划已保存", Toast.LENGTH_SHORT).show()
        resetStartPoint()
        startActivity(Intent().setClassName(this, "com.zalronex.coordinatemap.Activity.routeplan.PlannedRouteListActivity"))
        // The activity finishes after opening the list only when `dirty` is set. Otherwise it
        // stays on the back stack.
        if (dirty) {
            finish()
        }
    }

    private fun launchPickedUri() {
        // backupDirectoryUri is lateinit. Calling this before it is assigned throws
        // UninitializedPropertyAccessException.
        pickImageLauncher.launch(backupDirectoryUri)
    }

    /**
     * Initial great-circle bearing from start to end. atan2 gives -180..180, and the +360 then %
     * 360 step maps it into [0, 360). For example, (0,0)→(0,1) gives 90, (1,0)→(0,0) gives 180,
     * and (0,1)→(0,0) gives -90, which becomes 270.
     */
    private fun calculateBearing(start: LatLng, end: LatLng): Float {
        val lat1 = Math.toRadians(start.latitude)
        val lat2 = Math.toRadians(end.latitude)
        val deltaLon = Math.toRadians(end.longitude - start.longitude)

        val y = sin(deltaLon) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(deltaLon)

        var bearing = Math.toDegrees(atan2(y, x))
        return ((bearing + 360) % 360).toFloat()
    }

    private fun createLocationController(): LocationHelper {
        val map = aMap
        // Must be called only after aMap is assigned; otherwise this throws.
        if (map == null) {
            throw IllegalStateException("AMap should be ready before location controller initialization")
        }
        return LocationHelper(this, map, object : LocationHelper.LocationHost {
            // The helper converts the fix into the system the map shows.
            override fun getMode(): Int {
                return coordSystem
            }

            override fun setLocating(locating: Boolean) {
                setFollowMode(locating)
            }

            override fun showLocation() {
                updateLocationMarker(lastLocation ?: locationController?.location, locationController?.getLatLng(coordSystem))
            }

            override fun onLocationResult(
                location: AMapLocation?,
                latLng: LatLng?,
                convertedLatLng: LatLng?,
                point: CoordTransform.Point2
            ) {
                lastLocation = location
                updateLocationMarker(location, convertedLatLng)
                // The track point is recorded before the early return below, so tracking continues
                // while the list is hidden.
                if (getUiState().isTracking && location != null) {
                    recordTrackPoint(location)
                }
                // A hidden, empty list is not refreshed on each location fix.
                if (!getUiState().isListVisible && getUiState().listCount == 0) {
                    return
                }
                refreshList()
            }

            override fun moveCamera(latLng: LatLng) {
                moveCameraTo(latLng)
            }

            // Fixes reach the map while the screen is in front.
            override fun isFollowing(): Boolean {
                return lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)
            }

            override fun onLocationRefreshed() {
                val location = locationController?.location ?: return
                lastLocation = location
                if (getUiState().isTracking) {
                    recordTrackPoint(location)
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
        val converted = points.map { CoordConverter.toWgs84(it.latitude, it.longitude, 0) }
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
        startActivity(Intent().setClassName(this, "com.zalronex.coordinatemap.Activity.track.TrackListComposeActivity"))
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
                    val key = point.guid
                    if (key != null) {
                        // Putting null under the cache key clears the point's cached entry.
                        editDialog?.put(key, null)
                    }
                }
                // The point is hidden and its marker removed even when no stored record or cache
                // key is found.
                data.hideRoomPointDataById(id)
                markerLayer?.removeMarkerItem(item)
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
                        picker.showMapChooser(pointData)
                        setUiState(getUiState().copy(pointActionPanelVisible = false))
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
            setUiState(getUiState().copy(showToolSheet = false))
            startActivity(Intent(this, VipUpgradeActivity::class.java))
            return
        }
        selectTab(index)
    }

    private fun toggleList() {
        refreshList(visible = !getUiState().isListVisible)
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
        val id = circle.timestamp
        if (id != null) {
            // The stored record is reloaded so that only the visibility changes and other fields
            // are not overwritten with the selected copy.
            val stored = data.findRoomSqlCircleById(id)
            if (stored != null) {
                circle = stored
            }
            circle.active = false
            data.updateRoomSqlCircle(circle)
            resetSelectedNode()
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
        if (isDrawing && !getUiState().isRouteLocked) {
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
        path.setStrokeColor(-14498466)
        path.setStrokeWidth(5)
        return path
    }

    private fun preferences(): SharedPreferences {
        return data.getDefaultSharedPreferences(this)
    }

    private fun hideSelectedShape() {
        val shape = selectedShape ?: return
        // Type 1 is treated as a polyline; any other type is treated as a polygon.
        if (shape.type == 1) {
            val polyline = data.findRoomSqlPolylineById(shape.timestamp)
            if (polyline != null) {
                polyline.visible = false
            }
            if (polyline != null) {
                data.updateRoomSqlPolyline(polyline)
            }
        } else {
            val polygon = data.findRoomSqlPolygonById(shape.timestamp)
            if (polygon != null) {
                polygon.enabled = false
            }
            if (polygon != null) {
                data.updateRoomSqlPolygon(polygon)
            }
        }
        // The shape is removed from the map even if no stored record was found.
        markerLayer?.removeShape(shape.type, shape.timestamp)
        reloadShapes()
        setUiState(getUiState().copy(geometryActionPanelVisible = false))
        Toast.makeText(this, "已隐藏", 0).show()
    }

    private fun formatLatLng(latLng: LatLng): String {
        // Locale.US forces a dot as the decimal separator. Five decimals are about 1 m of
        // latitude.
        return String.format(Locale.US, "%.5f,%.5f", latLng.latitude, latLng.longitude)
    }

    private fun planRoute() {
        // Re-entry guard: nothing is planned outside drawing mode or while a plan is still
        // loading.
        if (!isDrawing || getUiState().routePlanningLoading) return
        val startPoint = startPoint
        // Without a chosen end point, the start point is used as the end.
        val endPoint = endPoint2 ?: startPoint
        val totalPoints = getViaCount()
        // More than 15 points is rejected before any state or undo snapshot changes.
        if (totalPoints > 15) {
            setTitleAndRefresh("\u5f53\u524d\u5171${totalPoints}\u4e2a\u70b9\uff0c\u6700\u591a\u652f\u630115\u4e2a\u70b9\uff0c\u8bf7\u5220\u51cf\u540e\u518d\u89c4\u5212")
            Toast.makeText(this, "\u70b9\u4f4d\u6570\u91cf\u8d85\u6807\uff0c\u6700\u591a\u652f\u630115\u4e2a\u70b9", Toast.LENGTH_SHORT).show()
            return
        }
        if (startPoint == null || endPoint == null || !shouldShowRoutePreview()) {
            setUiState(getUiState().copy(routePlanningStatusText = "\u8bf7\u5148\u9009\u62e9\u8d77\u70b9\u3001\u7ec8\u70b9\u548c\u81f3\u5c11\u4e00\u4e2a\u53ef\u89c4\u5212\u76ee\u6807\u70b9"))
            Toast.makeText(this, "\u8bf7\u5148\u9009\u62e9\u8d77\u70b9\u3001\u7ec8\u70b9\u548c\u81f3\u5c11\u4e00\u4e2a\u53ef\u89c4\u5212\u76ee\u6807\u70b9", Toast.LENGTH_SHORT).show()
            return
        }
        val routePoints = buildPathPoints()
        val routeLabels = buildRouteLabels()
        // Fewer than two points cannot form a route, and a size mismatch would break the label
        // lookup by index after ordering.
        if (routePoints.size < 2 || routeLabels.size != routePoints.size) {
            setUiState(getUiState().copy(routePlanningStatusText = "\u6700\u77ed\u8def\u5f84\u70b9\u4f4d\u4e0d\u8db3\uff0c\u8bf7\u7ee7\u7eed\u9009\u62e9"))
            Toast.makeText(this, "\u6700\u77ed\u8def\u5f84\u70b9\u4f4d\u4e0d\u8db3", Toast.LENGTH_SHORT).show()
            return
        }
        // The snapshot is taken before the loading state is set and before clearRouteState runs,
        // so it holds the route as it was before this planning attempt.
        val snapshotBeforeRoute = captureRouteUndoSnapshot()
        setUiState(
            getUiState().copy(
                routePlanningLoading = true,
                routePlanningProviderKey = MapProvider.AMAP.code,
                routePlanningProviderLabel = routeModeName(),
                routePlanningStatusText = if (routePoints.size <= 12) {
                    "\u6b63\u5728\u51c6\u5907\u6700\u77ed\u8def\u5f84\u8ddd\u79bb\u77e9\u9635\uff08\u7cbe\u786e\u6700\u4f18\uff09"
                } else {
                    "\u6b63\u5728\u51c6\u5907\u6700\u77ed\u8def\u5f84\u8ddd\u79bb\u77e9\u9635\uff08\u771f\u5b9e\u8ddd\u79bb + \u542f\u53d1\u5f0f\uff09"
                },
                routePlanningCanSave = false
            )
        )
        lifecycleScope.launch {
            val routeTitle = buildRouteTitle(routePoints)
            val cachedMatrix = distanceMatrix
            // Unchanged points reuse the previously computed distance matrix
            val visitOrder: Array<FloatArray> = if (routeTitle == getCurrentTitle() && cachedMatrix != null) {
                setUiState(
                    getUiState().copy(
                        routePlanningStatusText = if (routePoints.size <= 12) {
                            "\u70b9\u4f4d\u672a\u53d8\u5316\uff0c\u5df2\u590d\u7528\u4e0a\u6b21\u771f\u5b9e\u8ddd\u79bb\u77e9\u9635\uff0c\u6b63\u5728\u8fdb\u884c\u7cbe\u786e\u6700\u4f18\u8ba1\u7b97"
                        } else {
                            "\u70b9\u4f4d\u672a\u53d8\u5316\uff0c\u5df2\u590d\u7528\u4e0a\u6b21\u771f\u5b9e\u8ddd\u79bb\u77e9\u9635\uff0c\u6b63\u5728\u8fdb\u884c\u542f\u53d1\u5f0f\u4f18\u5316"
                        }
                    )
                )
                copyDistanceMatrix(cachedMatrix)
            } else {
                computeDistanceMatrix(routePoints) { progressMessage ->
                    setUiState(
                        getUiState().copy(
                            routePlanningStatusText = progressMessage
                        )
                    )
                }
            }
            setPendingTitle(routeTitle)
            distanceMatrix = copyDistanceMatrix(visitOrder)
            val bestOrder = simplifyPath(routePoints, visitOrder)
            // The order holds indices into routePoints, and the same indices pick labels, which is
            // why the two lists were required to have equal sizes.
            val orderedPoints = bestOrder.map { routePoints[it] }
            val orderedLabels = bestOrder.map { routeLabels[it] }
            pushUndoState(snapshotBeforeRoute)
            clearRouteState(false)
            mapProvider = MapProvider.AMAP
            setUiState(
                getUiState().copy(
                    routePlanningLoading = true,
                    routePlanningProviderKey = mapProvider.code,
                    routePlanningProviderLabel = routeModeName(),
                    routePlanningStatusText = "\u5df2\u8ba1\u7b97\u6700\u77ed\u8bbf\u95ee\u987a\u5e8f\uff0c\u6b63\u5728\u8bf7\u6c42\u9ad8\u5fb7\u771f\u5b9e\u8def\u7ebf"
                )
            )
            // If the check fails, endpoints and pendingRouteId are cleared and planning is
            // cancelled, so no half-built route stays pending.
            if (!sameLists(orderedPoints, orderedLabels)) {
                clearEndpoints()
                activeRouteId = -1L
                setUiState(getUiState().copy(routePlanningStatusText = "\u9ad8\u5fb7\u6700\u77ed\u8def\u5f84\u8def\u7ebf\u670d\u52a1\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"))
                cancelRoutePlanning()
                Toast.makeText(this@MainMapsComposeActivity, "\u9ad8\u5fb7\u6700\u77ed\u8def\u5f84\u8def\u7ebf\u670d\u52a1\u521d\u59cb\u5316\u5931\u8d25", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun startPick() {
        // Picking is blocked outside drawing mode and while a route is loading, just as in
        // planRoute.
        if (!isDrawing || getUiState().routePlanningLoading) return
        resetRouteState()
        pickMode = RoutePointType.START
        setTitleAndRefresh(
            if (startPoint == null) "\u8bf7\u70b9\u51fb\u5730\u56fe\u6216\u5730\u56fe\u56fe\u6807\u8bbe\u7f6e\u8d77\u70b9" else "\u8d77\u70b9\u5df2\u5c31\u7eea\uff0c\u53ef\u91cd\u65b0\u70b9\u9009\u5730\u56fe\u6216\u56fe\u6807\u4fee\u6539"
        )
    }

    private fun undo() {
        // Undo is refused while planning runs, so a restored snapshot cannot be mixed with the
        // results of the running coroutine.
        if (getUiState().routePlanningLoading) {
            Toast.makeText(this, "\u6b63\u5728\u89c4\u5212\u8def\u7ebf\uff0c\u8bf7\u7a0d\u5019\u540e\u518d\u64a4\u9500", Toast.LENGTH_SHORT).show()
            return
        }
        // ArrayDeque.removeLast throws on an empty deque, so emptiness is checked first, and
        // canUndo is then turned off.
        val snapshot = if (undoStack.isEmpty()) null else undoStack.removeLast()
        if (snapshot == null) {
            setUiState(getUiState().copy(routePlanningCanUndo = false))
            Toast.makeText(this, "\u5f53\u524d\u6ca1\u6709\u53ef\u64a4\u9500\u7684\u64cd\u4f5c", Toast.LENGTH_SHORT).show()
            return
        }
        // Pending endpoints and route state are dropped before the snapshot fields are written
        // over them.
        clearEndpoints()
        activeRouteId = -1L
        resetRouteState()

        mapProvider = snapshot.drivingRouteProvider
        pointList.clear()
        pointList.addAll(snapshot.drivingRouteWaypoints)
        pointNameList.clear()
        pointNameList.addAll(snapshot.drivingRouteWaypointLabels)
        lastSegments.clear()
        // Each segment is copied with toList, so later changes to the restored lists leave the
        // snapshot unchanged.
        lastSegments.addAll(snapshot.drivingRouteLegPoints.map { it.toList() })
        routeResult = snapshot.drivingRoutePoints.toList()
        totalDistance = snapshot.drivingRouteTotalDistanceMeters
        totalDuration = snapshot.drivingRouteTotalDurationSeconds
        pickMode = snapshot.shortestRouteSelectionMode
        startPoint = snapshot.shortestRouteStartPoint
        startName = snapshot.shortestRouteStartLabel
        endPoint2 = snapshot.shortestRouteEndPoint
        endName = snapshot.shortestRouteEndLabel
        autoLocate = snapshot.shortestRouteEndExplicit
        viaPoints.clear()
        viaPoints.addAll(snapshot.shortestRouteViaWaypoints)
        routePointNames.clear()
        routePointNames.addAll(snapshot.shortestRouteViaLabels)

        // Overlays are always cleared, but redrawn only when there are points or a route. The
        // camera fits the route when one exists, otherwise the points.
        clearOverlays()
        if (pointList.isNotEmpty() || routeResult.isNotEmpty()) {
            drawTrackOverlays()
            fitCameraToPoints(if (routeResult.isNotEmpty()) routeResult else pointList)
        }

        setUiState(
            getUiState().copy(
                routePlanningVisible = true,
                routePlanningLoading = false,
                routePlanningProviderKey = mapProvider.code,
                routePlanningProviderLabel = routeModeName(),
                routePlanningStatusText = snapshot.routePlanningStatusText,
                routePlanningCanSave = hasCompleteRoute(),
                routePlanningCanUndo = undoStack.isNotEmpty(),
                isDrawing = isDrawing,
                isDirty = dirty,
                shortestRouteSelectedPointLabels = getRouteSummaryLines(),
                shortestRouteCanPlan = shouldShowRoutePreview(),
                shortestRouteStartLabel = startPointLabel(),
                shortestRouteEndLabel = routeEndLabel(),
                shortestRouteViaPointLabels = viaPointLabels(),
                shortestRouteSelectionModeKey = pickMode.code,
                shortestRouteSelectionModeLabel = pickMode.label,
                shortestRouteSelectionHint = getModeHint(),
                isRouteMenuVisible = false,
                isPointMenuVisible = false
            )
        )
        Toast.makeText(this, "\u5df2\u64a4\u9500\u4e0a\u4e00\u6b65\u64cd\u4f5c", Toast.LENGTH_SHORT).show()
    }

    private fun formatCoordinate(point: LatLng): String {
        // Points are converted from coordSystem to WGS84 before formatting, so the text always
        // shows WGS84 values.
        val wgs84 = CoordConverter.toWgs84(point.latitude, point.longitude, coordSystem)
        return formatCoordinates(wgs84.latitude, wgs84.longitude)
    }

    private fun hasCompleteRoute(): Boolean {
        // A route counts as complete only with at least two named points, one name per point, and
        // a result of at least two positions.
        return pointList.size >= 2 && pointNameList.size == pointList.size && routeResult.size >= 2
    }

    private fun createOnlineHelper(): OnlineMapHelper {
        return OnlineMapHelper(object : OnlineMapHelper.Callback {
            override fun createApi(): BaseApi {
                // The Retrofit instance is obtained with the application context rather than the
                // activity.
                val retrofit = HttpControl.getInstance(this@MainMapsComposeActivity.applicationContext).retrofit
                return retrofit.create(BaseApi::class.java)
            }

            override fun hideLoading() {
                setUiState(getUiState().copy(renderLoading = false))
            }

            override fun showPointData(id: Long) {
                data.showPointDataById(id)
            }

            override fun refreshModeState() {
                setUiState(
                    getUiState().copy(
                        modeAddressText = currentAddressText(),
                        measureMode = pointCount
                    )
                )
            }

            // Returns null when no online file has this name.
            override fun findOnlineFileId(name: String?): Long? {
                val file = data.findRoomOlByName(name)
                if (file != null) {
                    return file.ownerId
                }
                return null
            }

            override fun showLoading() {
                setUiState(getUiState().copy(renderLoading = true))
            }

            override fun createPolyline(fileId: Long, sqlPolyline: SummaryRecord): SummaryRecord? {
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
                return data.spfOlMapSet.getString(MapIntentKeys.mapIdKey, null)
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
                    return file.ownerId
                }
                return null
            }

            override fun onFollowModeChanged(enabled: Boolean) {
                applyFollowMode(enabled)
            }

            override fun deleteOnlineFile(id: Long) {
                data.deleteRoomOlFileById(id)
            }

            override fun showPolyline(sqlPolyline: SummaryRecord) {
                data.showRoomSqlPolyline(sqlPolyline)
            }
        })
    }

    private fun getDataFilter(): MainMapDataFilter {
        return appliedFilterState.value
    }

    private fun clearSelectedPoint() {
        // No-op when nothing is selected. The UI flag is only cleared after the item is hidden.
        val item = selectedItem ?: return
        hidePoint(item)
        selectedItem = null
        setUiState(getUiState().copy(pointActionPanelVisible = false))
    }

    // Removes every whitespace character, not only the leading and trailing ones.
    private fun trimWhitespace(text: String): String {
        return Regex("\\s+").replace(text, "").trim()
    }

    private fun getRoomPoints(filter: MainMapDataFilter): List<RoomPoint> {
        // If the filter selects a hidden local file, all points are loaded instead of only shown
        // ones, so that file's points are included.
        val hasSelectedHiddenLocalFile = filter.hasSelectedHiddenLocalFileIds
        val pointList: List<RoomPoint> = if (hasSelectedHiddenLocalFile) {
            data.getAllRoomPoints()
        } else {
            data.getShowRoomPoints()
        }
        return pointList
    }

    private fun startAreaViaMode() {
        // Both via modes are ignored while route planning is off or a route search is running.
        if (isDrawing && !getUiState().routePlanningLoading) {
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
        overlayController?.clearMarkers()
        bottomBarController?.clear()
        // The route card stays, refreshed with the planning status, while the current task still
        // has points. Otherwise it is hidden.
        if (pointCount > 0 && currentTask.points.isNotEmpty()) {
            updateRouteCard(getRoutePlanningStatusText())
            return
        }
        hideRouteCard()
    }

    private fun formatCircleCenter(latitude: Double, longitude: Double): String {
        val format = coordinateDisplayFormat()
        // Display format "1" uses coordinateFormat decimals. Any other value uses
        // degrees-minutes-seconds via DmsConverter.
        return "圆心：" + (if (format == "1") coordinateFormat.format(latitude) else DmsConverter.toDms(latitude)) + ", " +
            (if (format == "1") coordinateFormat.format(longitude) else DmsConverter.toDms(longitude))
    }

    private fun resetCenterInfo() {
        areaLayer2?.dismiss()
        selectedItem = null
        currentName = ""
        // Incremented on every reset, so a value read before the reset no longer matches
        // afterwards.
        editVersion++
        setUiState(
            getUiState().copy(
                pointActionPanelVisible = false,
                pointMovePanelVisible = false,
                addPointPanelVisible = false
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

    private fun formatLatLngPrecise(latLng: LatLng): String {
        // Locale.US keeps the decimal separator a dot whatever the device locale. Example:
        // 39.9042, 116.4074 gives "39.904200,116.407400".
        return String.format(Locale.US, "%.6f,%.6f", latLng.latitude, latLng.longitude)
    }

    private fun getRoomPolygons(filter: MainMapDataFilter): List<ExtendedRecord> {
        val hasSelectedHiddenLocalFile = filter.hasSelectedHiddenLocalFileIds
        // Same rule as getRoomPoints, applied to polygons.
        val polygonList: List<ExtendedRecord> = if (hasSelectedHiddenLocalFile) {
            data.getAllRoomPolygons()
        } else {
            data.getShowRoomPolygons()
        }
        return polygonList
    }

    private fun startTapViaMode() {
        if (isDrawing && !getUiState().routePlanningLoading) {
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
        val data = convertCoordinates(LatLng(location.latitude, location.longitude), 2)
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
                addPointPanelVisible = true,
                addPointAddress = if (note.isBlank()) cleanAddress else note,
                addPointCoordinateText = this.coordinateFormat.format(data.wgs.latitude) + ", " + this.coordinateFormat.format(
                    data.wgs.longitude
                ),
                addPointAccuracyText = info
            )
        )
        updateAddress(LatLng(location.latitude, location.longitude), cleanAddress)
    }

    private fun buildMapInfo(location: AMapLocation): MapInfo {
        val data = convertCoordinates(LatLng(location.latitude, location.longitude), 2)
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
        mapInfo.setContact(this.coordinateFormat.format(data.gcj.latitude))
        mapInfo.setTag(this.coordinateFormat.format(data.gcj.longitude))
        mapInfo.setMapName(this.coordinateFormat.format(data.wgs.latitude))
        mapInfo.setMapType(this.coordinateFormat.format(data.wgs.longitude))
        mapInfo.setLocation(this.coordinateFormat.format(data.baidu.latitude))
        mapInfo.setOwner(this.coordinateFormat.format(data.baidu.longitude))
        if (location.altitude > 0.0) {
            // Url carries the altitude only when it is above zero. Otherwise it stays unset.
            mapInfo.setUrl(DecimalFormat("0.0").format(location.altitude))
        }
        mapInfo.setImagePath(null)
        mapInfo.setActivity("mainactivity")
        return mapInfo
    }

    private fun captureRouteUndoSnapshot(): RoutePlanningUndoSnapshot {
        // Every list is copied with toList or map, so later changes to the activity's lists do not
        // show up in the snapshot.
        return RoutePlanningUndoSnapshot(
            drivingRouteProvider = this.mapProvider,
            drivingRouteWaypoints = this.pointList.toList(),
            drivingRouteWaypointLabels = this.pointNameList.toList(),
            drivingRouteLegPoints = this.lastSegments.map { it.toList() },
            drivingRoutePoints = this.routeResult.toList(),
            drivingRouteTotalDistanceMeters = this.totalDistance,
            drivingRouteTotalDurationSeconds = this.totalDuration,
            shortestRouteSelectionMode = this.pickMode,
            shortestRouteStartPoint = this.startPoint,
            shortestRouteStartLabel = this.startName,
            shortestRouteEndPoint = this.endPoint2,
            shortestRouteEndLabel = this.endName,
            shortestRouteEndExplicit = this.autoLocate,
            shortestRouteViaWaypoints = this.viaPoints.toList(),
            shortestRouteViaLabels = this.routePointNames.toList(),
            routePlanningStatusText = getUiState().routePlanningStatusText
        )
    }

    private fun getOnlineMapLabel(): String {
        // Returns an empty label unless Tianditu is selected. A missing or blank stored map name
        // falls back to "在线地图".
        if (!isTiandituMap()) {
            return ""
        }
        val spfOlMapSet = data.spfOlMapSet
        return spfOlMapSet.getString(MapIntentKeys.mapNameKey, null)?.takeIf { it.isNotBlank() } ?: "在线地图"
    }

    private fun isLoading(): Boolean {
        return loadingState.value
    }

    fun handleMarkerClickLambda(activity: MainMapsComposeActivity, given0: MarkerItem): Boolean {
        return handleMarkerClick(activity, given0)
    }

    private fun describePointText(latLng: LatLng): CharSequence? {
        return describePoint(latLng)
    }

    private fun getRoomPolylinesFor(filter: MainMapDataFilter): List<SummaryRecord> {
        // When the filter has hidden local files selected, polylines come from all records;
        // otherwise only from those marked shown.
        return if (filter.hasSelectedHiddenLocalFileIds) data.getAllRoomPolylines() else data.getShowRoomPolylines()
    }

    private fun forwardLocationPoint(location: AMapLocation, latLng: LatLng) {
        refreshToolbarLocationUi(location, latLng)
    }

    private fun getAddress(): String {
        return currentAddressText()
    }

    private fun setRoomPolylinesFor(filter: MainMapDataFilter) {
        draftFilterState.value = filter
    }

    /** 列出所有本地文件来源，并标记其中当前显示的文件。 */
    private fun buildRoomSelectionItems(): List<MainMapFileSourceOption> {
        // LinkedHashSet drops ids repeated across record kinds and keeps the order they were first
        // seen.
        val shownIds = LinkedHashSet<Long>()
        val hiddenOnlyIds = LinkedHashSet<Long>()
        data.getShowRoomPoints().forEach { addPositiveId(shownIds, it.fileId) }
        data.getShowRoomPolylines().forEach { addPositiveId(shownIds, it.createdTime) }
        data.getShowRoomPolygons().forEach { addPositiveId(shownIds, it.startTime) }
        data.getShowRoomCircles().forEach { addPositiveId(shownIds, it.parentId) }
        data.getShowRoomText().forEach { addPositiveId(shownIds, it.startedAt) }
        data.getAllRoomPoints().forEach { addPositiveId(hiddenOnlyIds, it.fileId) }
        data.getAllRoomPolylines().forEach { addPositiveId(hiddenOnlyIds, it.createdTime) }
        data.getAllRoomPolygons().forEach { addPositiveId(hiddenOnlyIds, it.startTime) }
        data.getAllRoomCircles().forEach { addPositiveId(hiddenOnlyIds, it.parentId) }
        data.getAllRoomText().forEach { addPositiveId(hiddenOnlyIds, it.startedAt) }
        // This set takes ids from every stored record, shown or not, so each local file appears
        // once in the result, and its shown flag comes from shownIds.
        return hiddenOnlyIds.toList()
            .map { pointId ->
                val title = data.findRoomFileById(pointId)?.title?.trim()
                    ?.takeIf { it.isNotBlank() }
                    ?: "\u672c\u5730\u6587\u4ef6#$pointId"
                MainMapFileSourceOption(
                    id = pointId,
                    title = title,
                    online = false,
                    currentlyShown = pointId in shownIds
                )
            }
            .sortedWith(compareBy<MainMapFileSourceOption> { !it.currentlyShown }.thenBy { it.title }.thenBy { it.online })
    }

    private fun moveCameraTo(latLng: LatLng, zoom: Float = aMap?.cameraPosition?.zoom ?: 16f) {
        val currentZoom = aMap?.cameraPosition?.zoom ?: zoom
        // The zoom never decreases: at current zoom 15 and requested 12 the camera moves at 15.
        // With no map the animation is skipped but updateCenterInfo still runs.
        aMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, maxOf(currentZoom, zoom)))
        updateCenterInfo(latLng)
    }

    private fun setupMapLayers() {
        val map = aMap ?: return
        editDialog = CacheStore()
        circleOverlay = AreaDistanceFormatter()
        locationClient = ClusterManager(this, map).apply {
            setClusteringEnabled(preferences().getBoolean("pre_iscluster", true))
        }

        // The marker listener is set before the cluster callbacks, so clicks on the cluster markers
        // it adds are already wired.
        setupMarkerListener()
        locationClient?.setOnClusterItemClickListener { handleMarkerClickLambda(this, it as MarkerItem) }
        locationClient?.setOnClusterClickListener { onClusterClick(this, it) }

        // The layer draws what passes the current filter: points (clustered), lines, polygons,
        // circles and texts, in the map's coordinate system.
        markerLayer = MapOverlayManager(
            this, map, locationClient!!, items, polylineMarkers, polygonMarkers,
            endCandidates, circleMarkers, markerById, clusterById,
            object : MapOverlayManager.MapCallback {
                override fun setBounds(bounds: LatLngBounds?) {
                    visibleBounds = bounds
                }

                override fun newBoundsBuilder(): LatLngBounds.Builder {
                    return boundsBuilder
                }

                override fun getCoordType(): Int {
                    return coordSystem
                }

                override fun notifyChanged() {
                    updatePlanList(buildRoomSelectionItems())
                }

                override fun setLoading(loading: Boolean) {
                    setUiState(getUiState().copy(renderLoading = loading))
                }

                override fun applyMapStyle(style: Int) {
                    this@MainMapsComposeActivity.applyMapStyleTo(style)
                }

                override fun zoomTo(latLng: LatLng, zoom: Float) {
                    moveCameraTo(latLng, zoom)
                }

                override fun centerOn(latLng: LatLng) {
                    moveCameraTo(latLng)
                }

                override fun endUpdate() {
                    // A fresh builder means the next batch of bounds starts empty rather than
                    // growing the previous extent.
                    boundsBuilder = LatLngBounds.Builder()
                }

                override fun getLineDataList(): List<SummaryRecord> {
                    return getVisiblePoints()
                }

                override fun getMapStyle(): Int {
                    return currentPage
                }

                override fun clearPointData() {
                    clearMapSelection()
                }

                override fun getPointData(pointId: Long, fileId: Long): MapInfo? {
                    return data.getPointDataParcelById(pointId, fileId)
                }

                override fun getLineData(startOffset: Long): SummaryRecord? {
                    return data.findRoomSqlPolylineById(startOffset)
                }

                override fun getRoomPoint(startOffset: Long): RoomPoint? {
                    return data.findRoomPointDataById(startOffset)
                }

                override fun getShapeData(startOffset: Long): DetailRecord? {
                    return data.findRoomSqlCircleById(startOffset)
                }

                override fun getPolygonData(startOffset: Long): ExtendedRecord? {
                    return data.findRoomSqlPolygonById(startOffset)
                }

                override fun getTextDataList(): List<LogRecord> {
                    return getVisibleCircles()
                }

                override fun getShapeDataList(): List<DetailRecord> {
                    return circleRecords()
                }

                override fun getPolygonDataList(): List<ExtendedRecord> {
                    return getFilteredRoomCircles()
                }

                override fun getPointDataList(): List<RoomPoint> {
                    return filterRoomPoints(getDataFilter())
                }

                override fun clearSelection() {
                    clearMapSelection()
                }

                override fun refreshPoints() {
                    data.closeAllDatas()
                }

                override fun newMarker(latLng: LatLng, mapInfo: MarkerInfo): MarkerItem {
                    val descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.markers)
                    return MarkerItem(this@MainMapsComposeActivity, latLng, mapInfo, descriptor)
                }

                override fun newMarkerItem(latLng: LatLng, mapInfo: MarkerInfo): MarkerItem {
                    return MarkerItem(this@MainMapsComposeActivity, latLng, mapInfo)
                }
            }
        )
    }

    private fun resetToCurrentLocation() {
        // Without any location permission, drawing is marked inactive and paused, and nothing is
        // relocated or cleared.
        if (!hasLocationPermission()) {
            drawingActive = false
            drawingPaused = true
            pauseDrawing()
            return
        }
        locationController?.retryLocating(true, data.vivo, data.inittime)
        locationController?.refresh(data.vivo, data.inittime)
        // The selection is cleared and all three info panels are hidden before the camera moves.
        selectedItem = null
        selectedShape = null
        setUiState(getUiState().copy(pointActionPanelVisible = false, geometryActionPanelVisible = false, showMarkerActions = false))
        // This uses the fix cached in lastLocation when the method runs.
        val location = lastLocation
        // lastLocation can still be null right after relocation is requested above.
        if (location == null) {
            // With no cached fix, a short toast is shown and resetState2 runs instead of moving to
            // a location.
            Toast.makeText(this, "\u6682\u672a\u83b7\u53d6\u5f53\u524d\u4f4d\u7f6e\uff0c\u8bf7\u62d6\u52a8\u5730\u56fe\u9009\u62e9\u70b9\u4f4d", Toast.LENGTH_SHORT).show()
            resetState2()
            return
        }
        applyLocation(location)
    }

    /**
     * Rebuilds the circle panel state from the center, radius and step. Step 0 turns circle mode
     * off, step 2 uses the radius-input texts, and any other non-zero step uses the hand-drawn
     * texts.
     */
    private fun updateCirclePreview() {
        val center = circleCenter
        val radius = circleRadius
        val state = getUiState().copy(
            circlePanelVisible = circleMode != 0,
            circleModeLabel = if (circleMode == 2) "\u8f93\u5165\u534a\u5f84" else "\u624b\u753b\u5706",
            circleSummary = when {
                // The center is checked first, so a set radius never changes the text while no
                // center is chosen.
                center == null && circleMode == 2 -> "\u70b9\u51fb\u5730\u56fe\u9009\u62e9\u5706\u5fc3"
                center == null -> "\u957f\u6309\u5730\u56fe\u5e76\u62d6\u52a8\u8bbe\u7f6e\u5706\u534a\u5f84"
                radius <= 0.0 -> "\u5df2\u9009\u62e9\u5706\u5fc3\uff0c\u8bf7\u8bbe\u7f6e\u534a\u5f84"
                else -> "\u5706\u9884\u89c8\u5df2\u66f4\u65b0\uff0c\u53ef\u7ee7\u7eed\u5fae\u8c03\u540e\u4fdd\u5b58"
            },
            circleHint = when {
                center == null && circleMode == 2 -> "\u5148\u70b9\u5730\u56fe\u786e\u5b9a\u5706\u5fc3\uff0c\u968f\u540e\u8f93\u5165\u534a\u5f84\uff08\u7c73\uff09"
                center == null -> "\u957f\u6309\u5730\u56fe\u5f00\u59cb\u62d6\u52a8\u753b\u5706\uff1b\u4e5f\u53ef\u5148\u70b9\u9009\u5706\u5fc3\u518d\u8f93\u5165\u534a\u5f84"
                radius <= 0.0 && circleMode == 2 -> "\u70b9\u51fb\u201c\u8f93\u5165\u534a\u5f84\u201d\u586b\u5199\u7cbe\u786e\u503c"
                radius <= 0.0 -> "\u957f\u6309\u5e76\u62d6\u52a8\u8bbe\u7f6e\u534a\u5f84\uff0c\u6216\u70b9\u51fb\u201c\u8f93\u5165\u534a\u5f84\u201d\u7cbe\u786e\u586b\u5199"
                else -> "\u53ef\u91cd\u65b0\u70b9\u9009\u5706\u5fc3\uff0c\u6216\u70b9\u51fb\u201c\u8f93\u5165\u534a\u5f84\u201d\u505a\u7cbe\u786e\u5fae\u8c03"
            },
            circleCenterText = center?.let(::formatCoordinate).orEmpty(),
            circleRadiusText = if (radius > 0.0) "${radiusFormat.format(radius)} \u7c73" else "--"
        )
        setUiState(state)
    }

    private fun showCircleRadiusDialog() {
        val center = circleCenter
        // A radius needs a chosen center; without one only a toast is shown.
        if (center == null) {
            Toast.makeText(this, "\u8bf7\u5148\u70b9\u51fb\u5730\u56fe\u9009\u62e9\u5706\u5fc3", Toast.LENGTH_SHORT).show()
            return
        }
        val input = EditText(this)
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        input.hint = "\u8bf7\u8f93\u5165\u534a\u5f84\uff08\u7c73\uff09"
        val radius = circleRadius
        // The field is prefilled only when a positive radius already exists.
        input.setText(if (radius > 0.0) radiusFormat.format(radius) else "")
        // Puts the cursor after any prefilled text.
        input.setSelection(input.text?.length ?: 0)
        // 20 dp in pixels, e.g. density 3.0 gives 60 px of side padding.
        val padding = (20 * resources.displayMetrics.density).roundToInt()
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(padding, 0, padding, 0)
        layout.addView(input, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT))
        AlertDialog.Builder(this).setTitle("\u8bbe\u7f6e\u5706\u534a\u5f84")
                .setMessage("\u5706\u5fc3\u5df2\u9009\u5b9a\uff0c\u8bf7\u8f93\u5165\u534a\u5f84\uff08\u5355\u4f4d\uff1a\u7c73\uff09")
                .setView(layout)
                .setPositiveButton("\u786e\u5b9a") { dialog, which -> applyCircleRadius(input, this, center, dialog, which) }
                .setNegativeButton("\u53d6\u6d88", null)
                .show()
    }

    private fun setDisplayedItems(list: List<*>) {
        displayedItemsState.value = list
    }

    /** 以圆心到屏幕坐标点的距离作为新半径。 */
    private fun updateCircleRadiusFromScreen(x: Float, y: Float) {
        // Does nothing until both the map and a circle center exist.
        val map = aMap ?: return
        val center = circleCenter ?: return
        // The rounded screen point is projected to map coordinates, and its straight-line distance
        // in meters from the center becomes the radius, never below 0.5.
        circleRadius = AMapUtils.calculateLineDistance(center,
                map.projection.fromScreenLocation(Point(x.roundToInt(), y.roundToInt()))).toDouble().coerceAtLeast(0.5)
        refreshCircleOverlay()
        refreshCirclePanel()
    }

    /**
     * Defaults read the current mode and editing flag at call time.
     */
    private fun defaultMeasureSelectionHint(
        mode: Int = pointCount,
        editing: Boolean = getUiState().measureEditingExisting
    ): String {
        // Zero or negative mode means no measuring, so there is no hint.
        if (mode <= 0) {
            return ""
        }
        // Vertex editing takes precedence over every input mode.
        if (editing) {
            return "\u70b9\u51fb\u7aef\u70b9\u53ef\u62d6\u52a8\uff0c\u70b9\u51fb\u4e2d\u70b9\u540e\u53ef\u62d6\u52a8\u56fe\u6807\u6216\u70b9\u201c\u63d2\u5165\u70b9\u201d\u65b0\u589e\u9876\u70b9"
        }
        if (mode == 1 && drawMode == 1) {
            return "\u70b9\u51fb\u56fe\u4e0a\u6807\u8bb0\u70b9\u4f9d\u6b21\u8fde\u7ebf\uff1b\u4e5f\u53ef\u62d6\u52a8\u7aef\u70b9\uff0c\u9009\u4e2d\u4e2d\u70b9\u540e\u62d6\u56fe\u6807\u63d2\u5165"
        }
        if (mode == 1 && drawMode == 2) {
            return "\u5148\u957f\u6309\u5730\u56fe\uff0c\u518d\u62d6\u52a8\u753b\u7ebf\uff1b\u53cc\u6307\u53ef\u79fb\u52a8\u7f29\u653e\uff0c\u677e\u624b\u540e\u53ef\u7ee7\u7eed\u8865\u753b"
        }
        // Mode 1 with any input mode other than 1 or 2.
        if (mode == 1) {
            return "\u70b9\u51fb\u5730\u56fe\u6216\u6807\u8bb0\u6dfb\u52a0\u7aef\u70b9\uff1b\u4e5f\u53ef\u62d6\u52a8\u7aef\u70b9\uff0c\u9009\u4e2d\u4e2d\u70b9\u540e\u62d6\u56fe\u6807\u63d2\u5165"
        }
        if (mode == 2 && drawMode == 1) {
            return "\u70b9\u51fb\u56fe\u4e0a\u6807\u8bb0\u70b9\u4f9d\u6b21\u63cf\u8fb9\u6210\u9762\uff1b\u4e5f\u53ef\u62d6\u52a8\u7aef\u70b9\uff0c\u9009\u4e2d\u4e2d\u70b9\u540e\u62d6\u56fe\u6807\u63d2\u5165"
        }
        if (mode == 2 && drawMode == 2) {
            return "\u5148\u957f\u6309\u5730\u56fe\uff0c\u518d\u62d6\u52a8\u753b\u9762\u8fb9\u754c\uff1b\u53cc\u6307\u53ef\u79fb\u52a8\u7f29\u653e\uff0c\u677e\u624b\u540e\u53ef\u7ee7\u7eed\u8865\u753b"
        }
        // Reached for any positive mode other than 1 unless mode 2 with input mode 1 or 2 matched
        // above.
        return "\u70b9\u51fb\u5730\u56fe\u6216\u6807\u8bb0\u6dfb\u52a0\u8fb9\u754c\u70b9\uff1b\u4e5f\u53ef\u62d6\u52a8\u7aef\u70b9\uff0c\u9009\u4e2d\u4e2d\u70b9\u540e\u62d6\u56fe\u6807\u63d2\u5165"
    }

    private fun isBusy(): Boolean {
        return busyState.value
    }

    private fun setDataFilter(filter: MainMapDataFilter) {
        draftFilterState.value = filter
    }

    private fun updateCenterInfo(lng: LatLng) {
        // Map positions are GCJ-02 and are converted to the selected coordSystem before display.
        val converted = CoordConverter.toWgs84(lng.latitude, lng.longitude, coordSystem)
        val format = coordinateDisplayFormat()
        // Format "1" gives decimal degrees; any other value gives degrees-minutes-seconds. Both
        // fields use the same format.
        val lat = if (format == "1") coordinateFormat.format(converted.latitude) else DmsConverter.toDms(converted.latitude)
        val lon = if (format == "1") coordinateFormat.format(converted.longitude) else DmsConverter.toDms(converted.longitude)
        val state = getUiState()
        val text = "\u4e2d\u5fc3\u70b9\uff1a$lat, $lon"
        setUiState(state.copy(coordinateText = text, coordinateLatitudeText = lat, coordinateLongitudeText = lon))
    }

    private fun animateToCoordinate(latitude: Double, longitude: Double) {
        val map = aMap ?: return
        // The input is converted to GCJ-02 from system 0 before the camera moves to zoom 18.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(CoordConverter.toGcj02(latitude, longitude, 0), 18.0f))
    }

    private fun filteredFileEntries(): List<DetailRecord> {
        // The filter is normalized first so that both loading and matching see the same form.
        val filter = getDataFilter().normalized()
        val entries = loadFileEntries(filter)
        // A match-all filter returns the loaded list as is, skipping the per-entry check.
        if (filter.isDefault) {
            return entries
        }
        return entries.filter { matchesFilter(it, filter) }
    }

    private fun setupCoordinateDialog() {
        val sharedPreferences = getSharedPreferences("spfcoor", Context.MODE_PRIVATE)
        areaLayer3 = CoordinateDialog(this, sharedPreferences, object : CoordinateDialog.DataSource {
            override fun findCoordinate(pointId: Long, fileId: Long): MapInfo? {
                return data.getPointDataParcelById(pointId, fileId)
            }

            override fun removeCoordinate(id: Long) {
                data.showPointDataById(id)
            }

            override fun setZone(type: Int) {
                data.setCurrentCoordinate(type)
            }

            override fun updateLocation(gcjLatLng: LatLng, pointDataParcel: MapInfo) {
                var target = gcjLatLng
                // On a WGS-84 map (coordSystem 0) the point is converted from GCJ-02, and both marker
                // and camera use the converted position.
                if (coordSystem == 0) {
                    target = CoordConverter.toWgs84(target.latitude, target.longitude, 2)
                }
                val info = MarkerInfo()
                info.setLabel(pointDataParcel.imagePath)
                info.setPosition(target)
                info.setData(pointDataParcel)
                markerLayer?.addMarkerItem(MarkerItem(this@MainMapsComposeActivity, target, info))
                // Zoom 16, wider than the zoom 18 of animateToCoordinate.
                aMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 16.0f))
            }

            override fun getZoneIndex(): Int {
                return data.currentCoordinate
            }

            override fun getRecord(id: Long): RoomCoordinate? {
                return data.findRoomCoordinateDataById(id)
            }

            override fun updateRecord(fileId: Long, pointData: RoomPoint): RoomPoint? {
                return data.createRoomPointData(fileId, pointData)
            }

            override fun getRecords(): List<RoomCoordinate> {
                return data.getRoomCoordinateDataList()
            }

            override fun setMode(format: Int) {
                data.setCurrentLatFormat(format)
            }

            override fun getSelectedRecordId(): Long? {
                return data.getDefaultRoomFileId()
            }

            override fun getMode(): Int {
                return data.currentLatFormat
            }
        })
    }

    // Screen content set from onCreate: the map screen plus two optional dialogs.
    @Composable
    private fun composeMapContent(
        activity: MainMapsComposeActivity,
        toolbarHeight: Dp,
        upgradeDialogVisible: MutableState<Boolean>,
        mapBottomPadding: Dp
    ) {
        val state = activity.getUiState()
        Box(Modifier.fillMaxSize()) {
            MainMapScreen(
                mapView = activity.mapView,
                uiState = state,
                overlayView = activity.mapContainer,
                topPadding = toolbarHeight,
                bottomPadding = mapBottomPadding,
                loggedIn = !SpUtils.getUserName().isNullOrBlank(),
                mapTypeLabels = (0..6).map { activity.mapTypeName(it) },
                onLocate = { activity.onLocationModeChanged(true) },
                onToggleFollow = { activity.onLocationModeChanged(!state.followLocation) },
                onToggleLayerMenu = { activity.setUiState(activity.getUiState().copy(showLayerMenu = !state.showLayerMenu)) },
                onSelectMapType = { activity.switchMapType(it) },
                onSearch = { activity.openSearch() },
                onLogin = { activity.openLoginPage() },
                onLogout = { activity.logout() },
                onUpgradeVip = { upgradeDialogVisible.value = true },
                toolActions = listOf(
                    MainMapAction("标点") { activity.resetToCurrentLocation() },
                    MainMapAction("测距") { activity.startDraw(1) },
                    MainMapAction("测面") { activity.startDraw(2) },
                    MainMapAction("画圆") { activity.startCircleDrawing(1) },
                    MainMapAction("路线") { activity.startRoutePlanner(false) },
                    MainMapAction("最短路径") { activity.startRoutePlanner(true) }
                ),
                drawerActions = listOf(
                    MainMapAction("文件管理") { activity.openFileManager() },
                    MainMapAction("云端数据") { activity.openDataServerManager() },
                    MainMapAction("在线地图") { activity.openMapManager() },
                    MainMapAction("轨迹列表") { activity.openTrackList() },
                    MainMapAction("记录轨迹") { activity.refreshTrackUi() },
                    MainMapAction("路线列表") { activity.startActivity(Intent().setClassName(activity, "com.zalronex.coordinatemap.Activity.routeplan.PlannedRouteListActivity")) },
                    MainMapAction("工具箱") { activity.openToolBox() },
                    MainMapAction("坐标转换") { activity.openGuassTool() },
                    MainMapAction("指南针") { activity.openCompass() },
                    MainMapAction("GPS状态") { activity.openGpsTest() },
                    MainMapAction("水印相机") { activity.setLoadingState(true) },
                    MainMapAction("导出影像图") { activity.openPictureActivity() },
                    MainMapAction("数据筛选") { activity.refreshAll() },
                    MainMapAction("备份数据") { activity.launchPickedUri() },
                    MainMapAction("设置") { activity.openSettings() },
                    MainMapAction("帮助") { activity.openHelp() },
                    MainMapAction("关于") { activity.openSettingsPage() },
                    MainMapAction("分享") { activity.shareApp() }
                ),
                panelTitle = activity.panelTitle(state),
                panelText = activity.panelText(state),
                panelActions = activity.panelActions(state)
            )
            activity.filterLayer(Modifier.align(Alignment.BottomCenter).padding(bottom = mapBottomPadding + 48.dp))
            // Dismissing or either button hides the upgrade dialog.
            if (upgradeDialogVisible.value) {
                androidx.compose.material3.AlertDialog(
                    onDismissRequest = { upgradeDialogVisible.value = false },
                    confirmButton = {
                        TextButton(onClick = {
                            upgradeDialogVisible.value = false
                            activity.openVipUpgrade()
                        }, content = MainMapsComposables.upgradeNowButtonLambda)
                    },
                    dismissButton = {
                        TextButton(onClick = { upgradeDialogVisible.value = false }, content = MainMapsComposables.laterButtonLambda)
                    },
                    title = MainMapsComposables.upgradeMembershipTextLambda,
                    text = MainMapsComposables.featureListLambda
                )
            }
            // The camera terms dialog stays until one of its buttons is pressed.
            if (activity.isLoading()) {
                androidx.compose.material3.AlertDialog(
                    onDismissRequest = { },
                    confirmButton = {
                        TextButton(onClick = { activity.requestCameraPermission() }, content = MainMapsComposables.agreeButtonLambda)
                    },
                    dismissButton = {
                        TextButton(onClick = { activity.setLoadingState(false) }, content = MainMapsComposables.refuseButtonLambda)
                    },
                    title = MainMapsComposables.requestCameraTextLambda,
                    text = MainMapsComposables.cameraPermissionTextLambda
                )
            }
        }
    }

    // The bottom panel of the current mode: title, text and its buttons.
    private fun panelTitle(state: MainMapUiState): String = when {
        state.routePlanningVisible -> state.routePlanningProviderLabel + "路线规划"
        state.measurePanelVisible -> "测量"
        state.circlePanelVisible -> state.circleModeLabel
        state.pointActionPanelVisible -> state.selectedPointTitle
        state.geometryActionPanelVisible -> state.selectedGeometryTitle
        state.circleActionPanelVisible -> state.selectedCircleTitle
        state.pointMovePanelVisible -> if (panelController?.isArmed() == true) "移动点位" else "地图中心选点"
        state.addPointPanelVisible -> "添加点位"
        state.trackPanelVisible -> state.trackStatusText
        else -> ""
    }

    private fun panelText(state: MainMapUiState): String = when {
        state.routePlanningVisible -> state.routePlanningStatusText
        state.measurePanelVisible -> state.measureSummary + if (state.sheetResultText.isBlank()) "" else "\n" + state.sheetResultText
        state.circlePanelVisible -> state.circleSummary
        state.pointActionPanelVisible -> state.selectedPointSubtitle
        state.geometryActionPanelVisible -> state.selectedGeometrySubtitle
        state.circleActionPanelVisible -> state.selectedCircleSubtitle
        state.pointMovePanelVisible -> state.pointMoveCenterText + "\n" + state.pointMoveAddressText
        state.addPointPanelVisible -> state.addPointCoordinateText + "\n" + state.addPointAddress
        state.trackPanelVisible -> state.trackDistanceText + " km · " + state.trackDurationText + " · " + state.trackPointCountText + " 个点"
        else -> ""
    }

    private fun panelActions(state: MainMapUiState): List<MainMapAction> = when {
        state.routePlanningVisible && state.routePlanningShortestMode -> listOfNotNull(
            MainMapAction("起点") { startPick() },
            MainMapAction("终点") { startEndPointPicking() },
            MainMapAction("点选") { startTapViaMode() },
            MainMapAction("圈选") { startAreaViaMode() },
            if (state.shortestRouteCanPlan) MainMapAction("规划") { planRoute() } else null,
            MainMapAction("撤销") { undo() },
            if (state.routePlanningCanSave) MainMapAction("保存") { showSaveRouteDialog() } else null,
            MainMapAction("退出") { resetRoutePlanning() }
        )
        state.routePlanningVisible -> listOfNotNull(
            MainMapAction(if (mapProvider == MapProvider.AMAP) "天地图" else "高德") {
                if (mapProvider == MapProvider.AMAP) switchMapProvider(MapProvider.TIANDITU) else showVipOrSelectAmap(this)
            },
            MainMapAction("撤销") { undo() },
            if (state.routePlanningCanSave) MainMapAction("保存") { showSaveRouteDialog() } else null,
            MainMapAction("退出") { resetRoutePlanning() }
        )
        state.measurePanelVisible -> listOfNotNull(
            MainMapAction("点选地图") { setDrawMode(0) },
            MainMapAction("点选标记") { setDrawMode(1) },
            MainMapAction("手绘") { setDrawMode(2) },
            if (state.canDeleteSelectedMeasureVertex) MainMapAction("删除点") { deleteSelectedVertex() } else null,
            if (state.canInsertSelectedMeasureEdge) MainMapAction("插入点") { insertPolygonVertex() } else null,
            MainMapAction("保存") { openMeasure() },
            MainMapAction("退出") { finishDrawing() }
        )
        state.circlePanelVisible -> listOf(
            MainMapAction("输入半径") { showCircleRadiusDialog() },
            MainMapAction("保存") { saveCircle() },
            MainMapAction("退出") { confirmDiscardDrawing() }
        )
        state.pointActionPanelVisible -> listOf(
            MainMapAction("详情") { showSelectedPointDetail() },
            MainMapAction("隐藏") { clearSelectedPoint() },
            MainMapAction("编辑") { editSelectedPoint() },
            MainMapAction("导航") { openMapAppForSelected() },
            MainMapAction("删除") { confirmDeleteItem() },
            MainMapAction("移动") { startMoveSelectedPoint() },
            MainMapAction("导出") { chooseSelectedPointExport() },
            MainMapAction("关闭") { resetPendingTrack() }
        )
        state.geometryActionPanelVisible -> listOf(
            MainMapAction("编辑") { openPolylineEditor() },
            MainMapAction("编辑顶点") { editSelectedShapeVertices() },
            MainMapAction("隐藏") { hideSelectedShape() },
            MainMapAction("删除") { confirmDeleteShape() }
        )
        state.circleActionPanelVisible -> listOf(
            MainMapAction("编辑") { openCircleEditor() },
            MainMapAction("隐藏") { hideSelectedCircle() },
            MainMapAction("删除") { deleteSelectedCircle() }
        )
        state.trackPanelVisible -> listOf(
            MainMapAction(if (state.trackState == 2) "继续" else "暂停") { bottomBarController?.togglePause() },
            MainMapAction("保存轨迹") { showSaveTrackDialog() }
        )
        state.addPointPanelVisible -> listOf(
            MainMapAction("保存") { saveCurrentLocation() },
            MainMapAction("地图中心") { resetState2() },
            MainMapAction("输入坐标") { areaLayer3?.show2() },
            MainMapAction("取消") { resetCenterInfo() }
        )
        state.pointMovePanelVisible -> listOf(
            MainMapAction("确定") { saveCenterPoint() },
            MainMapAction("输入坐标") { areaLayer3?.show2() },
            MainMapAction("取消") { cancelCenterPoint() }
        )
        else -> emptyList()
    }

    // The filter sheet, the filter result with its batch actions, and the batch icon picker.
    @Composable
    private fun filterLayer(modifier: Modifier) {
        if (routeVisibleState.value) {
            MainMapFilterSheet(
                filter = draftFilterState.value,
                files = planList().filterIsInstance<MainMapFileSourceOption>(),
                points = getRoomPoints(draftFilterState.value).mapNotNull { p -> p.id?.let { it to (p.name ?: "点位$it") } },
                onChange = ::setDataFilter,
                onPickArea = { startFilterAreaSelection() },
                onReset = { resetFilter() },
                onCancel = { applyDefaultFilter() },
                onApply = {
                    applyRouteState(draftFilterState.value, false)
                    applyDataFilter()
                    reloadMapData()
                },
                modifier = modifier
            )
        } else if (getUiState().isListVisible) {
            MainMapFilterResult(
                count = getUiState().listCount,
                actions = listOf(
                    MainMapAction("删除") { deleteFilteredPoints() },
                    MainMapAction("隐藏") { hideFilteredPoints() },
                    MainMapAction("改图标") { openIconEditor() },
                    MainMapAction("导出XLSX") { exportXlsxWithVipCheck(this) },
                    MainMapAction("导出CSV") { exportCsvWithVipCheck(this) },
                    MainMapAction("导出KML") { exportKmlWithVipCheck(this) },
                    MainMapAction("修改条件") { refreshAll() },
                    MainMapAction("清除筛选") { resetAll2() }
                ),
                modifier = modifier
            )
        }
        if (isBusy()) {
            MainMapIconPicker(
                icons = MarkerIcons2.build1to5().map { Triple(it as Int, MarkerIcons2.getIconResource(it, false), false) } +
                    (MarkerIcons2.build101To136() + MarkerIcons2.build201To248()).map { Triple(it as Int, MarkerIcons2.getIconResource(it, false), true) },
                onPick = { icon, vipOnly -> applyBatchIcon(icon, vipOnly) },
                onDismiss = { setLoadingState2(false) }
            )
        }
    }

    private fun recordIfReady() {
        val uiState = getUiState()
        // Snapshots are recorded only while the route planning panel is shown and not loading, so
        // states from mid-load are never pushed.
        if (!uiState.routePlanningVisible || uiState.routePlanningLoading) return
        pushUndoState(captureRouteUndoSnapshot())
    }

    private fun setSelectedMode(mode: Int) {
        modeState.value = mode
    }

    private fun updateUserInfo() {
        // A blank stored name counts as no name, so the login/register label is shown.
        val cleanedName = SpUtils.getUserName()?.takeUnless { it.isNullOrBlank() }
        val loginName = cleanedName ?: getString(R.string.logOrRegister)
        val vipTitle = if (SpUtils.getVip() > 0) "会员用户" else "普通用户"
        // An active VIP wins over the expired flag; neither set gives an empty string.
        val expiryText = when {
            SpUtils.getVip() > 0 -> SpUtils.getVipCreateTime()
            SpUtils.getISOVER() -> "会员已过期"
            else -> ""
        }
        setUiState(
            getUiState().copy(
                title = getTitleText(),
                drawerUserName = loginName,
                drawerVipLabel = vipTitle,
                drawerVipTime = expiryText ?: "",
                isTilesSourceActive = isTiandituMap()
            )
        )
    }

    private fun getRoomCircles(filter: MainMapDataFilter): List<DetailRecord> = run {
        // Selected hidden local files switch the source to all circles instead of only the shown
        // ones.
        if (filter.hasSelectedHiddenLocalFileIds) data.getAllRoomCircles() else data.getShowRoomCircles()
    }

    private fun getMeasurementHint(
        points: Int = pointCount,
        isFreehand: Boolean = getUiState().measureEditingExisting
    ): String {
        // Zero points gives the start prompt. Otherwise 1 point gives line hints and 2 or more
        // give area-boundary hints.
        if (points <= 0) return "点击地图添加测量点"
        return if (isFreehand) {
            when (points) {
                1 -> "可继续编辑线段形状"
                else -> "可继续编辑面边界"
            }
        } else {
            // drawMode 1 and 2 pick their own prompts for 1 and 2 points. Any other mode, and any
            // count above 2, falls to the plain tap prompts.
            when {
                points == 1 && drawMode == 1 -> "点击图上标记点添加线段端点"
                points == 1 && drawMode == 2 -> "长按地图开始手绘线段"
                points == 1 -> "点击地图添加线段端点"
                points == 2 && drawMode == 1 -> "点击图上标记点添加面边界点"
                points == 2 && drawMode == 2 -> "长按地图开始手绘面边界"
                else -> "点击地图添加面边界点"
            }
        }
    }

    private fun getCurrentRoomCircles(): List<RoomPoint> = filterRoomPoints(getDataFilter().normalized())

    private fun loadMapStyle() {
        // Without a map nothing is loaded and cameraController2 stays null.
        val map = aMap ?: return
        val controller = MapStyleController(
            map,
            getSharedPreferences("spfmaps", Context.MODE_PRIVATE),
            AssetUtils.readAssetBytes(this, "style.data"),
            AssetUtils.readAssetBytes(this, "style_extra.data")
        )
        cameraController2 = controller
        val restoredStyle = controller.getSettings()
        // With no saved settings, coordSystem (2) and currentPage (0) keep their defaults and the
        // UI state is left unchanged.
        if (restoredStyle != null) {
            coordSystem = restoredStyle.coordName
            currentPage = restoredStyle.mapStyle
            setUiState(
                getUiState().copy(
                    title = getTitleText(),
                    currentMapType = currentPage,
                    mapTypeLabel = mapTypeName(currentPage),
                    isTilesSourceActive = isTiandituMap()
                )
            )
        }
    }

    private fun pushUndoState(state: RoutePlanningUndoSnapshot) {
        undoStack.addLast(state)
        // Caps undo history at 20 entries by dropping the oldest from the front, so canUndo is
        // always true right after a push.
        while (undoStack.size > 20) undoStack.removeFirst()
        setUiState(
            getUiState().copy(
                routePlanningCanUndo = undoStack.isNotEmpty()
            )
        )
    }

    private fun setLoadingState(value: Boolean) {
        loadingState.value = value
    }

    private fun applyFlagState(value: Boolean) {
        setUiState(
            getUiState().copy(isBottomSheetExpanded = value)
        )
    }

    private fun getFilteredRoomCircles(): List<ExtendedRecord> {
        val currentFilter = getDataFilter().normalized()
        val baseRecords = getRecords(currentFilter)
        // A default filter returns the records unfiltered, skipping the per-record group check.
        if (currentFilter.isDefault) return baseRecords
        return baseRecords.filter { record ->
            matchesGroupFilter(record, currentFilter)
        }
    }

    private fun initMeasureTools() {
        // Without a map, no tool is built. Each early return below leaves the later tools null.
        val map = aMap ?: return
        // The formatter and the center layout are built only once, but the icons are rebuilt on
        // every call.
        if (circleOverlay == null) circleOverlay = AreaDistanceFormatter()
        if (mapContainer == null) mapContainer = createOverlayLayout()
        markerIcon = createIconDescriptor(R.drawable.mainmap_measure_vertex_handle)
        endIcon = createIconDescriptor(R.drawable.mainmap_measure_insert_handle)

        overlayController = DistanceLabelOverlay(
            map,
            preferences().getBoolean("pre_isshow_distance", true)
        )
        // With no marker layer, routeCache2 is null, so saveRoute and prepareRoute below do
        // nothing.
        val dispatcher = markerLayer?.let { TranslateDispatcher(it) }
        routeCache2 = dispatcher
        dragHelper = GeometrySaver(
            dispatcher,
            object : GeometrySaver.GeometryView {

                override fun getApi(): BaseApi =
                    HttpControl.getInstance(applicationContext).retrofit.create(BaseApi::class.java)

                override fun getArea(id: Long): ExtendedRecord? {
                    return data.findRoomSqlPolygonById(id)
                }

                override fun getLine(id: Long): SummaryRecord? {
                    return data.findRoomSqlPolylineById(id)
                }

                override fun updateArea(sqlPolygon: ExtendedRecord) {
                    data.updateRoomSqlPolygon(sqlPolygon)
                }

                override fun updateLine(sqlPolyline: SummaryRecord) {
                    data.updateRoomSqlPolyline(sqlPolyline)
                }

                override fun isOnline(): Boolean {
                    // Online only when the stored map type is optionTwo. An unset value reads as
                    // optionOne, so it counts as offline.
                    return data.spfOlMapSet.getInt(MapIntentKeys.mapTypeKey, MapIntentKeys.optionOne) == MapIntentKeys.optionTwo
                }

                override fun showLoading() {
                    setUiState(getUiState().copy(isGeometrySaveLoading = true))
                }

                override fun hideLoading() {
                    setUiState(getUiState().copy(isGeometrySaveLoading = false))
                }

                override fun showError(throwable: Throwable) {
                    Toast.makeText(this@MainMapsComposeActivity, throwable.message ?: "线面形状保存失败", Toast.LENGTH_SHORT).show()
                }

                override fun showMessage(message: String) {
                    Toast.makeText(this@MainMapsComposeActivity, message, Toast.LENGTH_LONG).show()
                }
            },
        )

        val markerIconNonNull = markerIcon ?: return
        val endIconNonNull = endIcon ?: return
        val overlayControllerNonNull = overlayController ?: return
        val circleOverlayNonNull = circleOverlay ?: return
        val overlayRenderer = MapOverlayRenderer(this, map, circleById, markerIconNonNull, endIconNonNull, overlayControllerNonNull)
        // arrowHelper is set before the drag handler exists, because its setSelection callback
        // highlights through it.
        arrowHelper = overlayRenderer
        arrowPainter = MarkerEditor(
            map,
            overlayRenderer,
            circleOverlayNonNull,
            object : MarkerEditor.EditHost {
                override fun getMode(): Int = pointCount

                override fun getRoute(): DrawPath = currentTask

                override fun isPointEnabled(polygon: DrawPath, index: Int): Boolean {
                    // Every index other than 1 is enabled. Index 1 is disabled only in mode 2 when
                    // not editing an existing shape.
                    return index != 1 || getUiState().measureEditingExisting || drawMode != 2
                }

                override fun isEdgeEnabled(polygon: DrawPath, index: Int): Boolean = false

                override fun isVertexEnabled(polygon: DrawPath, index: Int): Boolean {
                    // Only index 1 counts as a vertex, and only once the path has more than one
                    // point.
                    return index == 1 && polygon.pointCount > 1
                }

                override fun selectMarker(marker: Marker) {
                    // The drag tool gets the marker first. If it takes it, the tap adds no point.
                    if (activeDrawTool?.beginDrag(marker) == true) {
                        return
                    }
                    // A tap adds a point only while drawing a new shape in mode 0 or 1.
                    if (pointCount > 0 &&
                        !getUiState().measureEditingExisting &&
                        (drawMode == 0 || drawMode == 1)
                    ) {
                        addPointFromMarker(marker.position)
                    }
                }

                override fun clearEditState() {
                    activeDrawTool?.deactivate()
                }

                override fun setMode(mode: Int) {
                    setSelectedIndex(mode)
                    setUiState(
                        getUiState().copy(
                            canUndoDraw = mode > 0,
                            sheetDrawingMode = mode,
                            canUpdateSavedDraw = mode > 0 && currentTask.timestamp > 0L,
                        ),
                    )
                }

                override fun resetRoute() {
                    setUiState(getUiState().copy(canUndoDraw = pointCount > 0))
                }

                override fun hideHandles() {
                    clearMeasurePoints()
                }

                override fun loadRoute(newMeasureDistance: DrawPath) {
                    setMapState(newMeasureDistance)
                }

                override fun persistRoute(summary: String) {
                    // A blank summary falls back to getSummaryText().
                    setUiState(getUiState().copy(sheetResultText = if (summary.isBlank()) getSummaryText() else summary))
                }

                override fun saveRoute(newMeasureDistance: DrawPath) {
                    routeCache2?.save(newMeasureDistance)
                }

                override fun prepareRoute(newMeasureDistance: DrawPath) {
                    routeCache2?.prepare(newMeasureDistance)
                }
            },
        )

        val dragHandleViewNonNull = dragView ?: return
        val dragHandleNonNull = dragHandleView ?: return
        val dragHandler = MarkerDragHandler(
            this,
            map,
            dragHandleViewNonNull,
            dragHandleNonNull,
            circleById,
            object : MarkerDragHandler.DragHost {
                override fun getRoute(): DrawPath = currentTask

                override fun setSelection(mode: Int, index: Int) {
                    // Only mode 2 highlights a midpoint. Every other mode clears it.
                    when (mode) {
                        0 -> arrowHelper?.clearHighlight()
                        2 -> arrowHelper?.selectVertex(currentTask, pointCount, index)
                        else -> arrowHelper?.clearHighlight()
                    }
                }

                override fun setHighlight(mode: Int, inserted: Boolean) {
                    // Mode 1 is an endpoint and mode 2 a midpoint. Any other mode shows the normal
                    // measure hint.
                    val inEdge = mode == 1
                    val inVertex = mode == 2
                    setUiState(
                        getUiState().copy(
                            measureSelectionHint = when {
                                inVertex -> "已选中中点，拖动图标可直接插入新点，也可点击“插入点”"
                                inEdge -> {
                                    if (inserted) "已插入新点，可继续拖动或删除"
                                    else "已选中端点，可拖动或删除"
                                }
                                else -> measureHintText()
                            },
                            canDeleteSelectedMeasureVertex = inEdge,
                            canInsertSelectedMeasureEdge = inVertex,
                        ),
                    )
                }

                override fun refresh() {
                    arrowPainter?.refreshRoute()
                }

                override fun onDeactivate() {
                    finishMeasure()
                }
            },
        )
        // Assigned before the listener is set up, so selectMarker above can reach the tool.
        activeDrawTool = dragHandler
        dragHandler.setupDragListener()
    }

    // 以递增的请求序号发起地址解析
    private fun updateAddress(bean: LatLng, port:String){
        // Each call takes a new, larger id, so a later request can be told apart from an earlier
        // one.
        val requestId = ++addressRequestId
        lifecycleScope.launch {
            loadAddress(requestId, port, bean)
        }
    }

    private fun setDrawingEnabled(enabled: Boolean) {
        drawingEnabledState.value = enabled
    }

    /**
     * 动态管理高德地图地图滑动，过程锁定
     */
    private fun updateMapGestures() {
        val map = aMap ?: return
        // && binds tighter than ||, so gestures are locked when any one of the four pairs is fully
        // true.
        val canInteract = !(isCircleReady() && cameraMoving ||
                isPlanningStepOne() && dirty2 ||
                circleDrawing && circleSelecting ||
                isViaAreaMode() && isAreaSelecting)
        map.uiSettings.apply {
            isScrollGesturesEnabled = canInteract
            isZoomGesturesEnabled = canInteract
            // Rotation also needs the preference, which is off when unset.
            isRotateGesturesEnabled =
                canInteract && preferences().getBoolean("pre_enable_rotation", false)
        }
    }

    /**
     * 计算高德路线图标的经纬度，用于画路线显示箭头使用
     */
    private fun sampleRouteArrows(points: List<LatLng>, step: Float): List<DrivingRouteArrowSample> {
        // Fewer than two points give no segment, so no arrows. The first arrow sits at 0.6 × step
        // along the route; later ones follow every step metres.
        if (points.size < 2) return emptyList()
        val arrows = mutableListOf<DrivingRouteArrowSample>()
        var remain = step * 0.6f
        points.windowed(2).forEach { (start, end) ->
            val segment = AMapUtils.calculateLineDistance(start, end)
            // Segments of 1 m or less are skipped without reducing remain, so their length is not
            // counted in the spacing.
            if (segment <= 1f) {
                return@forEach
            }
            val bearing = calculateBearing(start, end)
            while (remain < segment) {
                // The clamp keeps interpolation on the segment even if rounding pushes the ratio
                // past 0 or 1.
                val ratio = (remain / segment).coerceIn(0f, 1f)
                arrows += DrivingRouteArrowSample(interpolateLatLng(start, end, ratio), bearing)
                remain += step
            }
            // The leftover distance carries into the next segment, so spacing stays even across
            // vertices. With step 100 and segments of 150 and 200 m, arrows land at 60 m on the
            // first segment, then at 10 m and 110 m on the second, and 10 m carries on.
            remain -= segment
        }
        return arrows
    }

    /**
     * 业务图层清空
     */
    private fun clearBusinessLayer(showToast: Boolean) {
        // The title falls back to defaultTitle() after the layer reloads.
        markerLayer?.reload()
        setUiState(
            getUiState().copy(
                lastAddressText = defaultTitle(),
            ),
        )
        if (showToast) {
            Toast.makeText(this, "业务图层已清空", Toast.LENGTH_SHORT).show()
        }
    }

    private fun deleteMarkerItem(it: MarkerItem) {
        it.markerInfo?.data?.let { info ->
            val id = info.startTime
            // The store key is read from the record before the record is deleted below.
            data.findRoomPointDataById(id)?.guid?.let { rotateText ->
                geoState?.remove(rotateText, null)
            }
            data.deletePointDataById(id)
            data.hideRoomPointDataById(id)
            markerLayer?.removeMarkerItem(it)
        }
    }

    /**
     * With the default filter the repository list is returned as is; otherwise a new list keeps
     * only the matching polylines, in their original order.
     */
    private fun getVisiblePoints(): List<SummaryRecord> {
        val filter: MainMapDataFilter = getDataFilter().normalized()
        val all: List<SummaryRecord> = getRoomPolylinesFor(filter)
        return if (filter.isDefault) {
            all
        } else {
            ArrayList<SummaryRecord>().apply {
                for (item: SummaryRecord in all) {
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
        areaLayer2 = MapAppPicker(this)
        trackLayer = GestureHandler(this)
        geoState = GeoStateStore()

        dialogController = GeometrySyncer(object : GeometrySyncer.SyncView {
            override fun getApi(): BaseApi =
                HttpControl.getInstance(applicationContext).retrofit.create(BaseApi::class.java)

            override fun saveRecord(pointData: RoomPoint) {
                data.updateRoomPointData(pointData)
            }

            // Remote sync is on only when the stored mode equals the online value; a missing key
            // falls back to the default mode.
            override fun isRemoteEnabled(): Boolean =
                data.spfOlMapSet.getInt(MapIntentKeys.mapTypeKey, MapIntentKeys.optionOne) == MapIntentKeys.optionTwo

            override fun applyLocalEdit(moveItem: MarkerItem, targetLatLng: LatLng) {
                // The marker is moved first and then re-added, so the overlay shows it at the new
                // position.
                moveItem.setPosition(targetLatLng)
                markerLayer?.addMarkerItem(moveItem)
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
                markerLayer?.addMarkerItem(moveItem)
            }

            override fun insertPoint(pointDataParcel: MapInfo) {
                pointEditNavigator?.openDefault(pointDataParcel)
            }

            override fun findById(id: Long): RoomPoint? = data.findRoomPointDataById(id)

            override fun updatePoint(
                pointData: RoomPoint,
                moveItem: MarkerItem,
                targetLatLng: LatLng,
                lat: Double,
                lng: Double
            ) {
                dialogController?.sync(pointData, moveItem, targetLatLng, lat, lng)
            }
        })

        circleLayer = MapCenterResolver(
            this,
            map,
            object : MapCenterResolver.MapCenterView {
                override fun getMapType(): Int = coordSystem

                override fun showLocation(gcjLatLng: LatLng) {
                    // Pending text is cleared before the target address is set, so the sheet never
                    // shows both.
                    updatePendingText("")
                    setUiState(
                        getUiState().copy(
                            pointMoveAddressText = "目标位置：${coordinateFormat.format(gcjLatLng.latitude)}, ${coordinateFormat.format(gcjLatLng.longitude)}"
                        )
                    )
                    handleMapTap(gcjLatLng)
                }

                override fun showCoordinate(text: String) {
                    setUiState(
                        getUiState().copy(
                            coordinateText = text
                        )
                    )
                }

                override fun hideAddressProgress() {
                    dismissPanel()
                }

                override fun showAddress(text: String) {
                    setUiState(
                        getUiState().copy(
                            pointMoveAddressText = text
                        )
                    )
                }

                override fun showProgress() {
                    setUiState(
                        getUiState().copy(
                            showTongue = false,
                            progressDialogVisible = true,
                            pointMoveAddressText = "拖动地图到新位置后点击确定",
                            addressProgressVisible = false,
                            showCoordinate = false
                        )
                    )
                }

                override fun clearView() {
                    setUiState(
                        getUiState().copy(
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

    private fun setVisibilityState(visible: Boolean) {
        routeVisibleState.value = visible
    }

    /**
     * Address text wins. For example, address "" and coordinates "39.9, 116.4" give infoText
     * "39.9, 116.4" and currentText = title. A non-blank address gives infoText the default title
     * and currentText the address.
     */
    private fun updateRouteCard(title: String) {
        val first: String = circleOverlay?.getShapeWarning(currentTask) ?: ""
        val second: String = circleOverlay?.getMeasurementText(currentTask) ?: ""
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
        val selected: DetailRecord = selectedCircle ?: return
        val id: Long? = selected.timestamp
        if (id != null) {
            data.deleteRoomSqlCircleById(id)
            resetSelectedNode()
            // Redraws with the current circle visibility, so hidden circles stay hidden after the
            // delete.
            reloadCircles()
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
        val filter: MainMapDataFilter = getDataFilter().normalized()
        val all: List<LogRecord> = getRoomTexts(filter)
        return if (filter.isDefault) {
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
        routeLayer = RouteOverlay(map) { coordSystem }
        areaLayer = TrackRepository(this)

        val editModePanel: RelativeLayout = RelativeLayout(this).apply {
            visibility = View.GONE
        }
        val finishButton = FloatingActionButton(this)
        val undoButton = FloatingActionButton(this).apply {
            hide()
        }

        val manager: TrackRepository = areaLayer ?: return
        val routeLayer2: RouteOverlay? = routeLayer
        if (routeLayer2 == null) return

        val menu: TrackMenu = TrackMenu(this, 80, manager, object : TrackMenu.ResultLauncher {
            override fun startActivityForResult(intent: Intent, requestCode: Int) {
                launchForResult(intent, requestCode)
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
                    applyDrawMode(mode, mode != 0 || getUiState().isEditing)
                }

                override fun showHint(anchor: View, message: String) {
                    Toast.makeText(this@MainMapsComposeActivity, message, Toast.LENGTH_SHORT).show()
                }

                override fun startActivityForResult(intent: Intent, requestCode: Int) {
                    launchForResult(intent, requestCode)
                }
            }
        )

        // Iterates over a copy so the set can change while tracks are restored. Every id gets the
        // same pending text and coordinates.
        if (pendingTrackIds.isNotEmpty()) {
            pendingTrackIds.toList().forEach { id ->
                displayOpenTracksTrack(id, pendingText, pendingLatitude, pendingLongitude)
            }
        }
    }

    private fun releaseLocation() {
        locationController?.destroy()
    }

    private fun onLocationModeChanged(enabled: Boolean) {
        // The mode did not change. If it is on, the camera only re-centres on the last fix, and
        // nothing happens before a first fix.
        if (enabled == getUiState().followLocation) {
            if (enabled) {
                val location = lastLocation
                if (location != null) {
                    // Only style 0 converts the fix through CoordinateConverter; every other style
                    // uses the raw latitude and longitude.
                    val target: LatLng = if (trackPolylineStyle == 0) {
                        CoordConverter.toWgs84(
                            location.latitude,
                            location.longitude, 2)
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

    /**
     * Null results and blank names make loadTapLocation fall back to AMap.
     */
    private suspend fun lookupAddress(point: LatLng): String? =
        TiandituGeocoder.reverseGeocode(point.latitude, point.longitude, ServiceConfig.apiKey())
            ?.formattedAddress

    private suspend fun loadTapLocation(index: Int, point: LatLng, lookupPoint: LatLng) {
        val name = withContext(Dispatchers.IO) { lookupAddress(lookupPoint) }
        // A newer search has started; drop this result
        if (index != searchRequestId) return
        // A null or blank name falls back to AMap regeocoding of point, not lookupPoint, with the
        // same index.
        if (!name.isNullOrBlank()) showSearchedAddress(name)
        else reverseGeocode(point, index)
    }

    private suspend fun requestTiandituDriveRoute(start: LatLng, end: LatLng, mode: Int) =
        listOf(start, end).map { point ->
            val converted = if (mode == 0) {
                TiandituDriveRoute.Point(point.latitude, point.longitude)
            } else {
                val p = CoordConverter.toWgs84(point.latitude, point.longitude, 2)
                TiandituDriveRoute.Point(p.latitude, p.longitude)
            }
            converted
        }.let { TiandituDriveRoute.requestRoute(it, ServiceConfig.apiKey()) }

    private suspend fun CoroutineScope.buildDistanceMatrixCoroutine(
        pairs: List<Pair<Int, Int>>,
        points: List<LatLng>,
        matrix: Array<FloatArray>,
    ): List<ShortestRouteDistanceResult> {
        // Starts every pair at once on IO, as children of the caller's scope.
        val deferred = pairs.map { pair ->
            async(Dispatchers.IO) {
                requestPairDistance(pair, points, matrix)
            }
        }
        // Results keep the order of pairs; any failed request makes awaitAll throw.
        return deferred.awaitAll()
    }

    private suspend fun requestPairDistance(pair: Pair<Int, Int>, points: List<LatLng>, matrix: Array<FloatArray>): ShortestRouteDistanceResult {
        val (start, end) = pair
        // When fetchRouteDistance returns null, matrix[start][end] is used, so every pair gets a
        // distance.
        return ShortestRouteDistanceResult(
            start,
            end,
            requestDrivingDistance(points[start], points[end]) ?: matrix[start][end],
        )
    }

    private suspend fun checkExposure(state: MutableState<Boolean>) {
        // This never clears the flag; a false result leaves it unchanged.
        if (shouldShowDialog()) state.value = true
    }

    private suspend fun loadAddress(index: Int, fallback: String, point: LatLng) {
        // The lookup runs on IO, so results can arrive out of order; hence the request id check.
        val address = withContext(Dispatchers.IO) { lookupAddress(point) }
        // A newer lookup has started; drop this result
        if (index != addressRequestId) return
        addressText = formatAddress(address ?: fallback)
        // Refresh followGps in uiState only while the info panel is shown.
        if (uiState.infoPanelVisible) {
            uiState = uiState.copy(
                followLocation = followMode,
            )
        }
    }

    // ── Glue of the merged parts: location ──────────────────────────────────────────────────

    // Start, the camera follows the fix; stop, it stays where it is.
    private fun setFollowMode(enabled: Boolean) {
        followMode = enabled
        setUiState(getUiState().copy(followLocation = enabled))
    }

    private fun applyFollowMode(enabled: Boolean) {
        setFollowMode(enabled)
        // Both callers come after the data changed (online map loaded, data changed while away): draw it anew.
        reloadMapData()
        if (enabled) {
            locationController?.getLatLng(coordSystem)?.let { moveCameraTo(it) }
        }
    }

    // Follow mode off: the helper leaves its follow mode and reports locating = false.
    private fun stopLocation() {
        locationController?.resetMode()
        setFollowMode(false)
    }

    private fun updateLocationMarker(location: AMapLocation?, latLng: LatLng?) {
        refreshToolbarLocationUi(location, latLng)
    }

    private fun recordTrackPoint(location: AMapLocation) {
        bottomBarController?.addPoint(location.latitude, location.longitude, coordSystem)
    }

    private fun refreshList(visible: Boolean = getUiState().isListVisible) {
        setUiState(getUiState().copy(isListVisible = visible, listCount = items.size))
    }

    // Without a location permission the request is made, and the location is taken once granted.
    private fun pauseDrawing() {
        pendingLocate = true
        requestLocationPermissions()
    }

    private fun applyMapPreferences() {
        locationClient?.setClusteringEnabled(preferences().getBoolean("pre_iscluster", true))
        changeMapLanguage(mapLanguage)
        updateMapGestures()
    }

    private fun changeMapLanguage(language: Int) {
        aMap?.setMapLanguage(if (language == 1) "en" else "zh_cn")
    }

    private fun statusBarHeight(): Int {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    private fun currentZoomLevel(): Float = aMap?.cameraPosition?.zoom ?: 0f

    // ── start-up ───────────────────────────────────────────────────────────────────────────

    private fun initPlanDefaults() {
        mapProvider = MapProvider.TIANDITU
        setUiState(
            getUiState().copy(
                routePlanningProviderKey = mapProvider.code,
                routePlanningProviderLabel = routeModeName(),
                routePlanningStatusText = getRouteModeText()
            )
        )
    }

    // The coordinate dialog, the map listeners and the stored data.
    private fun initPointCoordinator() {
        setupCoordinateDialog()
        initializeMapSettings()
        setupMapListeners()
    }

    // ── stored data on the map ─────────────────────────────────────────────────────────────

    private var visibleBounds: LatLngBounds? = null
    private var boundsBuilder = LatLngBounds.Builder()

    private fun reloadMapData(fitCamera: Boolean = false) {
        markerLayer?.loadAll(fitCamera)
    }

    private fun reloadCircles() = reloadMapData()

    private fun reloadShapes() = reloadMapData()

    private fun refreshShapeList() = reloadMapData()

    private fun refreshOverlays(fitCamera: Boolean) = reloadMapData(fitCamera)

    private fun addCirclesAndRecord() {
        updatePlanList(buildRoomSelectionItems())
    }

    private fun updatePlanList(list: List<Any>) {
        planListState.value = list
    }

    private fun clearMapSelection() {
        selectedItem = null
        selectedShape = null
        selectedCircle = null
        clearHighlight()
    }

    private fun getRoomTexts(filter: MainMapDataFilter): List<LogRecord> =
        if (filter.hasSelectedHiddenLocalFileIds) data.getAllRoomText() else data.getShowRoomText()

    private fun getRecords(filter: MainMapDataFilter): List<ExtendedRecord> = getRoomPolygons(filter)

    private fun loadFileEntries(filter: MainMapDataFilter): List<DetailRecord> = getRoomCircles(filter)

    private fun circleRecords(): List<DetailRecord> = filteredFileEntries()

    private fun matchesSource(filter: MainMapDataFilter, id: Long?, fileId: Long?): Boolean =
        matchesFilterIds(filter, fileId, id)

    private fun hasOnlineSelection(): Boolean =
        data.spfOlMapSet.getInt(MapIntentKeys.mapTypeKey, MapIntentKeys.optionOne) == MapIntentKeys.optionTwo

    private fun getTitleText(): String =
        if (hasOnlineSelection()) data.spfOlMapSet.getString(MapIntentKeys.mapNameKey, null)?.takeIf { it.isNotBlank() } ?: "在线地图"
        else mapTypeName(currentPage)

    private fun getTiandituTrackName(): String = MapProvider.TIANDITU.label + "轨迹"

    // The data layer clears the whole map before it draws: the style's tile layers are laid again with it.
    private fun applyMapStyleTo(style: Int) {
        cameraController2?.scheduleMapStyle(style)
    }

    private fun setSelectedRoom(filter: MainMapDataFilter) {
        appliedFilterState.value = filter
    }

    private fun setCenterInfo(filter: MainMapDataFilter) = setDataFilter(filter)

    private fun setFilterPanelVisible(visible: Boolean) = setVisibilityState(visible)

    private fun setFilterResultVisible(visible: Boolean) {
        setUiState(getUiState().copy(isListVisible = visible))
    }

    private fun setFilteredPointCount(count: Int) {
        setUiState(getUiState().copy(listCount = count))
    }

    private fun setSelectedTabOff(off: Boolean) {
        setUiState(getUiState().copy(showToolSheet = off))
    }

    private fun selectTab(index: Int) = setSelectedMode(index)

    private fun setLoadingState2(value: Boolean) {
        busyState.value = value
    }

    // data = "more": the file manager changed which data is shown.
    private fun setPanelVisible(reload: Boolean) {
        if (reload) reloadMapData()
    }

    private fun closeExportMenu() {
        setUiState(getUiState().copy(showExportMenu = false))
    }

    private fun exportFormat(format: PointExporter.ExportFormat) = exportFilteredPoints(format)

    private fun exportRoute(format: PointExporter2.ExportFormat) = exportSelectedPoint(format)

    // The tapped point waits under the centre pin until the map is dragged and 确定 pressed.
    private fun startMoveSelectedPoint() {
        val item = selectedItem ?: return
        markerLayer?.removeMarkerItem(item)
        aMap?.moveCamera(CameraUpdateFactory.newLatLng(item.position))
        resetState2()
        panelController?.arm(item)
    }

    // The map centre: the armed point moves there, otherwise a new point there opens in the editor.
    private fun saveCenterPoint() {
        val target = aMap?.cameraPosition?.target ?: return
        val snapshot = convertCoordinates(target, coordSystem)
        val mapInfo = MapInfo()
        mapInfo.setContact(coordinateFormat.format(snapshot.gcj.latitude))
        mapInfo.setTag(coordinateFormat.format(snapshot.gcj.longitude))
        mapInfo.setMapName(coordinateFormat.format(snapshot.wgs.latitude))
        mapInfo.setMapType(coordinateFormat.format(snapshot.wgs.longitude))
        mapInfo.setActivity("mainactivity")
        panelController?.saveFrom(mapInfo, target, snapshot.gcj.latitude, snapshot.gcj.longitude)
        endCenterPick()
    }

    // A moved point goes back where it was.
    private fun cancelCenterPoint() {
        panelController?.commit()
        endCenterPick()
    }

    private fun endCenterPick() {
        circleLayer?.stop()
        dragView?.visibility = View.INVISIBLE
        setUiState(getUiState().copy(pointMovePanelVisible = false))
    }

    // The tapped point is exported as CSV or KML and shared.
    private fun chooseSelectedPointExport() {
        AlertDialog.Builder(this).setTitle("导出点位")
            .setItems(arrayOf("CSV", "KML")) { _, which -> if (which == 0) exportCsv() else exportKml() }
            .show()
    }

    private fun handleDrawIntent(intent: Intent) {
        handleOpenTrackIntent(intent)
        handleIncomingIntent2(intent)
    }

    private fun handleLegacyMapResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            switchMapType(result.data?.getIntExtra(MapConstants.mapName, currentPage) ?: currentPage)
        }
    }

    // ── coordinate and address readout ─────────────────────────────────────────────────────

    // The camera stopped: the centre readout follows it.
    private fun onMapLongPress(target: LatLng) {
        updateCenterInfo(target)
    }

    // A tap on the map (or on a POI): its coordinate and, once looked up, its address.
    private fun showPointInfo(latLng: LatLng) {
        val wgs84 = CoordConverter.toWgs84(latLng.latitude, latLng.longitude, coordSystem)
        val format = coordinateDisplayFormat()
        val lat = if (format == "1") coordinateFormat.format(wgs84.latitude) else DmsConverter.toDms(wgs84.latitude)
        val lon = if (format == "1") coordinateFormat.format(wgs84.longitude) else DmsConverter.toDms(wgs84.longitude)
        setUiState(
            getUiState().copy(
                coordinateText = "点击位置：$lat, $lon",
                coordinateLatitudeText = lat,
                coordinateLongitudeText = lon,
                lastAddressText = "正在获取地址…"
            )
        )
        onMapTapped(latLng)
    }

    private fun showClickedLocation(latLng: LatLng) {
        handleMapTap(latLng as LatLng?)
        if (!getUiState().routePlanningVisible && circleMode == 0) {
            showPointInfo(latLng)
        }
    }

    internal fun showSearchedAddress(name: String) {
        addressText = formatAddress(name)
        setUiState(getUiState().copy(lastAddressText = addressText))
    }

    private fun formatAddress(text: String): String = text.trim()

    private fun defaultTitle(): String = ""

    private fun currentAddressText(): String = addressText

    private fun describePoint(latLng: LatLng): CharSequence = formatCoordinate(latLng)

    private fun formatCoordinates(latitude: Double, longitude: Double): String {
        val format = coordinateDisplayFormat()
        val lat = if (format == "1") coordinateFormat.format(latitude) else DmsConverter.toDms(latitude)
        val lon = if (format == "1") coordinateFormat.format(longitude) else DmsConverter.toDms(longitude)
        return "$lat, $lon"
    }

    // Decimal or degrees-minutes-seconds, as the display setting chooses.
    private fun parseCoordinate(text: String?): String =
        text?.trim()?.toDoubleOrNull()?.takeIf { coordinateDisplayFormat() != "1" }?.let { DmsConverter.toDms(it) } ?: formatDecimalText(text)

    private fun pointKey(latLng: LatLng): String = formatLatLng(latLng)

    private fun normalizeKeyword(keyword: String): String = keyword.trim()

    // A point at a tapped POI opens the point editor.
    private fun addPoiPoint(latLng: LatLng, name: String) {
        val snapshot = convertCoordinates(latLng, coordSystem)
        val mapInfo = MapInfo()
        mapInfo.setTitle(name)
        mapInfo.setContact(coordinateFormat.format(snapshot.gcj.latitude))
        mapInfo.setTag(coordinateFormat.format(snapshot.gcj.longitude))
        mapInfo.setMapName(coordinateFormat.format(snapshot.wgs.latitude))
        mapInfo.setMapType(coordinateFormat.format(snapshot.wgs.longitude))
        mapInfo.setLocation(coordinateFormat.format(snapshot.baidu.latitude))
        mapInfo.setOwner(coordinateFormat.format(snapshot.baidu.longitude))
        mapInfo.setActivity("mainactivity")
        pointEditNavigator?.openDefault(mapInfo)
    }

    private fun dismissPopups() {
        setUiState(getUiState().copy(showMoreMenu = false, showExportMenu = false, showLayerMenu = false, isActionMenuExpanded = false))
    }

    private fun dismissPanel() {
        setUiState(getUiState().copy(progressDialogVisible = false, addressProgressVisible = false))
    }

    private fun updatePendingText(text: String) {
        setUiState(getUiState().copy(pointMoveCenterText = text))
    }

    // ── account ────────────────────────────────────────────────────────────────────────────

    private fun setLoggedIn(loggedIn: Boolean) = updateUserInfo()

    private fun defaultAccountLabel(): String = getString(R.string.logOrRegister)

    private fun shouldShowDialog(): Boolean = shouldShowVipPopup()

    private fun resetSavedRouteFlag(saved: Boolean) {
        setUiState(getUiState().copy(isRouteSaved = saved))
    }

    // ── camera / track permissions ─────────────────────────────────────────────────────────

    private fun processPending() = openCamera()

    private fun refreshOverlay() = restartTracking()

    private fun hasStoragePermission(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun applyDrawMode(mode: Int, visible: Boolean) {
        updateRecordingStats(mode, false)
        setUiState(getUiState().copy(trackPanelVisible = visible, isTracking = mode == 1))
    }

    // ── measuring ──────────────────────────────────────────────────────────────────────────

    private fun createDrawPath(): DrawPath = createShapeStyle()

    // type 1 distance (line), 2 area (polygon).
    private fun startDraw(type: Int) {
        pointCount = type
        drawMode = 0
        currentTask = createDrawPath()
        currentTask.setType(type)
        currentTask.setSmoothLevel(coordSystem)
        arrowPainter?.startEdit(currentTask)
        setUiState(
            getUiState().copy(
                measurePanelVisible = true,
                measureMode = type,
                measureEditingExisting = false,
                measureSummary = getMeasurementHint(type, false),
                sheetResultText = "",
                circlePanelVisible = false,
                pointActionPanelVisible = false,
                geometryActionPanelVisible = false
            )
        )
        updateMapGestures()
        applyPoiTouchState()
    }

    private fun startAreaMeasure() = startDraw(2)

    // 0 tap the map, 1 tap markers, 2 freehand (long press and drag).
    private fun setDrawMode(mode: Int) {
        drawMode = mode
        setUiState(getUiState().copy(measureSummary = getMeasurementHint(pointCount, false)))
        if (mode == 2) showFreehandMeasureGuide()
    }

    // The selected line or polygon opens in the measure tools: its vertices can be moved, inserted
    // and deleted, and 保存 stores them in place (openMeasure, timestamp > 0).
    private fun editSelectedShapeVertices() {
        val shape = selectedShape ?: return
        pointCount = shape.type
        drawMode = 0
        currentTask = shape
        arrowPainter?.startEdit(currentTask)
        setUiState(
            getUiState().copy(
                measurePanelVisible = true,
                measureMode = shape.type,
                measureEditingExisting = true,
                measureSummary = getMeasurementHint(shape.type, true),
                geometryActionPanelVisible = false
            )
        )
        updateMapGestures()
        applyPoiTouchState()
    }

    private fun finishDrawing() {
        arrowPainter?.stopEdit()
        activeDrawTool?.deactivate()
        clearMeasureOverlays()
        pointCount = 0
        drawMode = 0
        freehandDrawing = false
        currentTask = createDrawPath()
        setUiState(getUiState().copy(measurePanelVisible = false, measureMode = 0, measureEditingExisting = false))
        updateMapGestures()
        applyPoiTouchState()
    }

    private fun discardDrawing() = finishDrawing()

    // The measure screen saved the line or polygon: leave measuring and show it.
    private fun handleMeasureResult(data: Intent?) {
        finishDrawing()
        reloadMapData()
    }

    private fun clearMeasureOverlays() {
        arrowHelper?.clearShapes()
        overlayController?.clearMarkers()
        clearPreviewOverlaysLocal()
    }

    private fun refreshMeasureOverlays() {
        arrowPainter?.refreshRoute()
    }

    private fun resetDrawingAfterClear() = clearMeasureOverlays()

    private fun formatMeasureDistance(): String = circleOverlay?.getMeasurementText(currentTask) ?: ""

    private fun formatMeasureArea(): String = circleOverlay?.getMeasurementText(currentTask) ?: ""

    private fun getSummaryText(): String = circleOverlay?.getMeasurementText(currentTask) ?: ""

    private fun showStatusMessage(message: String) = updateRouteCard(message)

    private fun addDrawPoint(latLng: LatLng) = addMeasurePoint(latLng)

    private fun addPointFromMarker(position: LatLng) = addMeasurePoint(position)

    private fun handleVertexTap(latLng: LatLng) = addMeasurePoint(latLng)

    // The drag handle was let go: the card follows the edited shape.
    private fun finishMeasure() {
        // Outside measuring (e.g. the circle tool stops the editor) there is no shape to follow.
        if (!isMeasureMode()) return
        refreshMeasureOverlays()
        updateRouteCard(getMeasurementHint())
    }

    private fun clearDrawnPolygon() = clearPreviewOverlaysLocal()

    private fun drawPolygon(points: List<LatLng>, isArea: Boolean) = drawMeasureLine(points, isArea)

    private fun setSelectedIndex(mode: Int) {
        selectionStage = mode
    }

    private fun getSelectionStage(forEditing: Boolean): Int = selectionStage

    private fun setMapState(path: DrawPath) {
        currentTask = path
    }

    private fun clearMeasurePoints() {
        arrowHelper?.clearHighlight()
    }

    private fun measureHintText(): String = defaultMeasureSelectionHint()

    private fun routeCardText(): String = getAddedCountText()

    private fun getRoutePlanningStatusText(): String = getMeasurementHint()

    private fun getDefaultRouteTitle(): String = circleOverlay?.getDefaultText(pointCount) ?: ""

    private fun hideRouteCard() {
        setUiState(getUiState().copy(currentText = "", infoText = "", showMode = false, bottomHintVisible = false))
    }

    private fun isMeasureMode(): Boolean = pointCount > 0

    private fun isFreehandMode(): Boolean = pointCount > 0 && drawMode == 2

    private fun isDrawingShape(): Boolean = pointCount > 0 && drawMode != 2

    private fun isEditingShapeVertices(): Boolean = activeDrawTool?.isActive() == true

    private fun onShapeEditClick(latLng: LatLng) = handleMapTap(latLng as LatLng?)

    // In freehand mode a tap draws nothing: the guide says how to draw.
    private fun onFreehandClick(latLng: LatLng) = showFreehandMeasureGuide()

    private fun onMeasureTouch(event: MotionEvent) = handleCameraFreehandTouch(event)

    private fun onShapeEditTouch(event: MotionEvent) = handleMapTouch(event)

    private fun moveToScreenPoint(x: Float, y: Float, force: Boolean) {
        val map = aMap ?: return
        val point = Point(x.roundToInt(), y.roundToInt())
        val last = lastTouchPoint
        // Points closer than 14dp to the previous one are skipped unless forced.
        val minGap = resources.displayMetrics.density * 14.0f
        if (force || last == null || !(pixelDistance(last, point) < minGap)) {
            lastTouchPoint = point
            addMeasurePoint(map.projection.fromScreenLocation(point))
        }
    }

    private fun finishFreehandStroke() {
        freehandDrawing = false
        checkCloseToStart()
    }

    // A long press starts a drawn stroke: the filter lasso, the via-point lasso, a freehand
    // measure or a hand-drawn circle.
    private fun onMapLongClick(latLng: LatLng) {
        when {
            filterAreaSelecting -> {
                freehandDrawing = true
                startAreaSelect(latLng)
            }
            isViaAreaMode() -> {
                freehandDrawing = true
                startAreaSelection(latLng)
            }
            isFreehandMode() -> {
                freehandDrawing = true
                lastTouchPoint = null
                addMeasurePoint(latLng)
            }
            isPlanningStepOne() -> {
                setCircleCenter(latLng)
                dirty2 = true
                updateMapGestures()
            }
        }
    }

    // ── circles ────────────────────────────────────────────────────────────────────────────

    private fun canDrawCircle(): Boolean = circleMode != 0

    private fun isPlanningActive(): Boolean = getUiState().circlePanelVisible

    private fun isCircleReady(): Boolean = circleCenter != null

    private fun resetDirty() {
        dirty2 = false
        updateMapGestures()
    }

    private fun resetCircleOverlay() = clearHighlight()

    private fun drawCircleOverlay() = updateAll()

    private fun refreshCircleOverlay() = updateAll()

    private fun updateMarkerAndCircle() = updateAll()

    private fun refreshCirclePanel() = updateCirclePreview()

    private fun updateCircleCard() = updateCirclePreview()

    private fun resetSelectedNode() = closeRecordDetail()

    private fun discardCircle() {
        circleMode = 0
        circleCenter = null
        circleRadius = 0.0
        dirty2 = false
        clearHighlight()
        updateCirclePreview()
        updateMapGestures()
    }

    // ── route planning ─────────────────────────────────────────────────────────────────────

    private var distanceMatrixTitle = ""

    // shortest = true: the shortest visiting order over picked points; false: driving route point by point.
    private fun startRoutePlanner(shortest: Boolean) {
        clearRouteState(true)
        undoStack.clear()
        isDrawing = shortest
        isPickingPoint = shortest
        setUiState(
            getUiState().copy(
                routePlanningVisible = true,
                routePlanningLoading = false,
                routePlanningShortestMode = shortest,
                shortestRouteStandaloneMode = shortestRouteStandalone,
                routePlanningProviderKey = mapProvider.code,
                routePlanningProviderLabel = routeModeName(),
                routePlanningStatusText = getRouteModeText(),
                routePlanningCanSave = false,
                routePlanningCanUndo = false,
                measurePanelVisible = false,
                circlePanelVisible = false,
                pointActionPanelVisible = false
            )
        )
        refreshRoutePoints()
    }

    private fun cancelRoutePlanning() {
        setUiState(getUiState().copy(routePlanningLoading = false))
    }

    private fun clearRouteState(clear: Boolean) {
        resetRoutePlan(true)
        if (clear) {
            clearAllState()
        }
    }

    private fun resetStartPoint() {
        clearRouteState(true)
        refreshRoutePoints()
    }

    private fun resetRoutePreview() = resetRoutePlan(true)

    private fun clearOverlays() {
        polylines.forEach { it.remove() }
        polylines.clear()
        alignedStops.forEach { it.remove() }
        alignedStops.clear()
        infoMarkerList.forEach { it.remove() }
        infoMarkerList.clear()
        clearRouteLegs()
    }

    private fun clearRouteOverlays() {
        clearOverlays()
        routePolylines.forEach { it.remove() }
        routePolylines.clear()
    }

    private fun clearRouteMarkers() {
        routeLegMarkers.forEach { it.remove() }
        routeLegMarkers.clear()
    }

    private fun clearEndpoints() {
        pendingNodes.clear()
        endPoints.clear()
    }

    private fun drawPlannedRoute() = drawTrackOverlays()

    private fun drawRouteWaypoints() = drawTrackOverlays()

    private fun applyPolygonPoints(points: List<LatLng>) = drawTrackOverlays()

    // The drawn filter area.
    private fun applyPolygonPoints() {
        val area = getDataFilter().area
        if (area.size >= 3) {
            drawMeasureLine(area.map { LatLng(it.latitude, it.longitude) }, true)
        } else {
            clearPreviewOverlaysLocal()
        }
    }

    private fun drawRouteResult(
        routeId: Long,
        waypoints: List<LatLng>,
        names: List<String>,
        polyline: List<LatLng>,
        distance: Float,
        duration: Long
    ) = onDrivingRouteResult(routeId, waypoints, names, polyline, distance, duration)

    private fun onRouteResult(routeId: Long, route: List<LatLng>?) =
        onDrivingRouteResult(routeId, emptyList(), emptyList(), route ?: emptyList(), 0f, 0L)

    private fun canSavePlannedRoute(): Boolean = hasCompleteRoute()

    private fun canSaveRoute(): Boolean = hasCompleteRoute()

    private fun getCurrentSegmentNumber(): Int = pointList.size

    private fun countViaPoints(): Int = pointList.size

    private fun getRouteProviderName(): String = mapProvider.label

    private fun buildStatusText(): String = getRouteModeText()

    // One Tianditu driving leg from the last point to the new one.
    private fun checkSegmentByTianditu(start: LatLng, end: LatLng, name: String): Boolean {
        requestCounter += 1L
        val requestId = requestCounter
        activeRouteId = requestId
        routeStart = start
        endPoint = end
        lastPointName = name
        lifecycleScope.launch {
            val route = withContext(Dispatchers.IO) { requestTiandituDriveRoute(start, end, coordSystem) }
            onRouteResultTdt(requestId, route)
        }
        return true
    }

    private fun setStartPoint(point: LatLng, name: String) = setRouteStart(point, name)

    private fun addViaPoint2(point: LatLng, name: String) = setRouteEnd(point, name)

    private fun addTappedViaPoint(latLng: LatLng) = addViaPoint(latLng, "地图选点")

    private fun onPickPointClick(latLng: LatLng) = handleMapTap(latLng, "地图选点")

    private fun onPickPointTouch(event: MotionEvent) {
        if (filterAreaSelecting) handleAreaTouch(event) else handleFreehandTouch(event)
    }

    private fun addRoutePointFromScreen(x: Float, y: Float, force: Boolean) = addPointFromScreen(x, y, force)

    private fun normalizeAreaTrace(points: List<LatLng>): List<LatLng> = dedupeRoutePoints(points)

    private fun drawAreaOutline(points: List<LatLng>, closed: Boolean) = drawAreaOverlay(points, closed)

    private fun drawFreehandPath(points: List<LatLng>, closed: Boolean) = drawAreaOverlay(points, closed)

    private fun clearAreaOutline() = clearGuideOverlays()

    private fun collectMapPoints(): List<Pair<LatLng, String>> = collectFilteredRouteStops()

    private fun collectRouteWaypoints(): List<LatLng> = buildPathPoints()

    private fun collectRouteWaypointNames(): List<String> = buildRouteLabels()

    private fun captureUndoState2(): List<LatLng> = buildPathPoints()

    private fun waypointCount(): Int = getViaCount()

    // Fifteen points at most.
    private fun isRouteFull(): Boolean = waypointCount() >= 15

    private fun isPointLimitReached(): Boolean = isRouteFull()

    private fun shouldShowRoutePreview(): Boolean = shouldPlanRoute()

    private fun refreshRoutePoints() {
        setUiState(
            getUiState().copy(
                shortestRouteSelectedPointLabels = getRouteSummaryLines(),
                shortestRouteCanPlan = shouldShowRoutePreview(),
                shortestRouteStartLabel = startPointLabel(),
                shortestRouteEndLabel = routeEndLabel(),
                shortestRouteViaPointLabels = viaPointLabels(),
                shortestRouteSelectionModeKey = pickMode.code,
                shortestRouteSelectionModeLabel = pickMode.label,
                shortestRouteSelectionHint = getModeHint(),
                routePlanningCanUndo = undoStack.isNotEmpty()
            )
        )
    }

    private fun setTitleAndRefresh(message: String) {
        setUiState(getUiState().copy(routePlanningStatusText = message))
        refreshRoutePoints()
    }

    private fun showRouteHint(message: String) = setTitleAndRefresh(message)

    private fun updateRoutePickHint() = refreshRoutePoints()

    // The distance matrix is kept for the points it was computed for.
    private fun setPendingTitle(title: String) {
        distanceMatrixTitle = title
    }

    private fun getCurrentTitle(): String = distanceMatrixTitle

    private fun buildRouteTitle(points: List<LatLng>): String = joinPointNames(points)

    private fun formatPointLabel(point: LatLng): String = formatLatLng(point)

    // The real route for the optimised order; false when the route search cannot start.
    private fun sameLists(points: List<LatLng>, labels: List<String>): Boolean = searchDriveRoute(points, labels)
}
