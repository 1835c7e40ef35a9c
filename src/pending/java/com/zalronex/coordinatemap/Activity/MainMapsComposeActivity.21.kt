package com.zalronex.coordinatemap.Activity

import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import app.coordinate.CoordinateDialog
import app.coordinate.GeometrySyncer
import app.coordinate.MapAppPicker
import app.coordinate.PendingSaveController
import app.drawing.DrawPath
import app.export.GestureHandler
import app.export2.TrackPainter
import app.export2.TrackRepository
import app.geo.CacheStore
import app.geo.GeoState
import app.geo.TranslateDispatcher
import app.zallera.MainMapsComposables
import app.map.MapOverlayManager
import app.map.MarkerItem
import app.map2.MarkerEditor
import app.mainmap.ui.MainMapScreen
import com.amap.api.location.AMapLocation
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptor
import com.zalronex.coordinatemap.widget.DragView
import location2.LocationHelper
import map.cluster.ClusterManager
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet

class MainMapsComposeActivity : AppCompatActivity() {
    companion object {
    }

    /**
     * Each provider pairs a short lowercase code with a display label. The code is separate from
     * the enum name, so renaming an entry does not change the code string.
     */
    private enum class MapProvider(val code: String, val label: String) {
        AMAP("amap", "高德"),
        TIANDITU("tianditu", "天地图")
    }

    /**
     * Each mode pairs a lowercase code with the prompt label shown for it. VIA_TAP and VIA_AREA
     * are two ways of adding via points, by tapping or by a long-press area selection.
     */
    private enum class RoutePointType(val code: String, val label: String) {
        START("start", "设置起点"),
        END("end", "设置终点"),
        VIA_TAP("via_tap", "点击添加途经点"),
        VIA_AREA("via_area", "长按圈选途经点")
    }

    /**
     * As a data class, two targets with the same id, displayName and online flag are equal and
     * hash alike. This matters if they are used as map keys or set members.
     */
    private data class PlannedRouteSaveTarget(
        val id: Long,
        val displayName: String,
        val online: Boolean
    )

    /**
     * Like the other lateinit fields below, this must be assigned before first use. The check is
     * only made at run time, as an exception on access.
     */
    private lateinit var mapView: MapView

    private lateinit var locationController: LocationHelper
    private lateinit var mapContainer: android.widget.FrameLayout
    /**
     * This is null until a location is stored here. Callers must handle the case where no fix has
     * arrived yet.
     */
    private var lastLocation: AMapLocation? = null
    private lateinit var dragView: DragView

    private lateinit var areaLayer: TrackRepository
    private lateinit var locationClient: ClusterManager
    private lateinit var areaLayer2: MapAppPicker
    private lateinit var markerLayer: MapOverlayManager
    private lateinit var bottomBarController: TrackPainter
    private lateinit var trackLayer: GestureHandler
    private lateinit var panelController: PendingSaveController
    private lateinit var dialogController: GeometrySyncer
    private lateinit var areaLayer3: CoordinateDialog
    private lateinit var geoState: GeoState
    private lateinit var routeCache2: TranslateDispatcher
    private lateinit var galleryLauncher: ActivityResultLauncher<String>
    private lateinit var editDialog: CacheStore
    private lateinit var arrowPainter: MarkerEditor
    /**
     * This is lateinit with no default. Reading it before any item has been assigned throws rather
     * than returning null.
     */
    private lateinit var selectedItem: MarkerItem
    /**
     * This starts with a fresh DrawPath instead of being lateinit, so it is never uninitialized.
     * Replacing it drops the old path object from this field.
     */
    private var currentTask: DrawPath = DrawPath()
    /**
     * A LinkedHashSet keeps ids in insertion order, and adding an id that is already present
     * changes nothing. Each pending id therefore appears once, in the order it was first added.
     */
    private val pendingTrackIds = LinkedHashSet<Long>()
    /**
     * The value type is Any?, so get() returning null cannot tell a missing key from a key stored
     * with null. Use containsKey when that difference matters.
     */
    private val routeCache = HashMap<Any, Any?>()

    /**
     * Null means no title is pending. An empty string counts as a set value, not as absent.
     */
    private var pendingTitle: String? = null
    private lateinit var endIcon: BitmapDescriptor
    private lateinit var markerIcon: BitmapDescriptor

    /**
     * The element type is Any?, so null entries are accepted and count toward size.
     */
    private val areaPoints2 = ArrayList<Any?>()

    // Screen content set from onCreate: the map screen plus two optional dialogs.
    @Composable
    private fun composeMapContent(
        activity: MainMapsComposeActivity,
        toolbarHeight: Dp,
        upgradeDialogVisible: MutableState<Boolean>,
        toolbarVisible: Boolean,
        toolbarMenuState: MutableState<Boolean>,
        toolbarPopupState: MutableState<Boolean>
    ) {
        // Box stacks its children, so the map screen is laid out first and the conditional dialogs
        // are declared after it. AlertDialog still opens in its own window above the map.
        Box(Modifier.fillMaxSize()) {
            // mapView and mapContainer are lateinit, so both must be assigned before this runs, or
            // reading them throws UninitializedPropertyAccessException. The other arguments are
            // plain calls that are evaluated again on each recomposition of this function.
            MainMapScreen(
                        mapView = activity.mapView,
                        mapContainer = activity.mapContainer,
                        uiState = activity.getUiState(),
                        topPadding = toolbarHeight,
                        locationToolbar = { scope ->
                            MainMapsComposables.tabletToolbar(
                                toolbarVisible,
                                activity,
                                toolbarMenuState,
                                toolbarPopupState,
                                scope
                            )
                        },

                        routePlanningActive = activity.isRouteVisible(),
                        endpointModeDisplayText = activity.isEndpointModeActive(),
                        drawingEnabled = activity.isDrawingEnabled(),
                        brushOptionsText = activity.getBrushOptions(),
                        currentDrawPoints = activity.getRoutePoints(),
                        routeComparisonActive = activity.getRouteComparisonMode(),
                        qualityVisible = !activity.getRoutePlanRepository().isQualityHidden(),
                        onSetStartMode = { activity.setStartMode() },
                        onSetEndMode = { activity.setEndMode() },
                        onAddViaPointTapMode = { activity.addViaPointTapMode() },
                        onAddViaPointBoxMode = { activity.addViaPointBoxMode() },
                        onConfirm = { activity.confirmRoutePlanning() },
                        onSaveRoute = { activity.saveRoute() },
                        onExitRoutePlanningMode = { activity.exitRoutePlanningMode() },
                        onEnterDrawingMode = { activity.enterDrawingMode() },
                        onClearRequested = { activity.onClearRequested() },
                        onUndoAction = { activity.undoAction() },
                        onBack = { activity.cancelPlanningAction() },
                        onFinish = { activity.finishDrawing() },
                        onCaptureQuality = { activity.captureQuality() },
                        onDrawPolygon = { activity.drawPolygon() },
                        onUndoDrawingPoint = { activity.undoDrawingPoint() },
                        onClearDrawingPoints = { activity.clearDrawingPoints() },
                        onStartTrim = { activity.startTrim() },
                        onTrimSet = { activity.setTrim() },
                        onTrimConfirm = { activity.confirmTrim() },
                        onTrimCancel = { activity.cancelTrim() },
                        onTrimStartDelta = { activity.trimStartDelta() },
                        onTrimMiddleDelta = { activity.trimMiddleDelta() },
                        onTrimEndDelta = { activity.trimEndDelta() },
                        onTrimRealtimeModeToggle = { activity.toggleTrimRealtimeMode() },
                        onTrimResetOriginal = { activity.resetTrimToOriginal() },
                        onTrimConfirmModeToggle = { activity.toggleTrimConfirmMode() },
                        onGetPointListData = { activity.refreshPointList() },
                        onGetClearData = { activity.clearRouteCallback() },
                        onSelectAllMarkers = { isAll ->
                            activity.selectAllMarkers(isAll)
                        },
                        onDeselectAllMarkers = { activity.deselectAllMarkers() },
                        onInvertMarkerSelection = { activity.invertMarkerSelection() },
                        onHideSelectedMarkers = { activity.hideSelectedMarkers() },
                        onClearSelectedMarkers = { activity.clearRouteAction() },
                        onConfirmPickHidden = { activity.runRouteReset() },
                        onRefreshMarkers = { activity.runRefresh() },
                        onOpenPickHubFromList = { activity.openPickHubFromList() },
                        onExportXlsx = { activity.exportXlsxWithVipCheck() },
                        onExportCsv = { activity.exportCsvWithVipCheck() },
                        onExportKml = { activity.exportKmlWithVipCheck() },
                        onRefreshCrowd = { activity.refreshCrowd() },
                        onHideAllMarkers = { activity.hideAllMarkers() },
                        onMarkerTransparencyUpdate = { closeOnly, value ->
                            activity.updateMarkerTransparency(
                                closeOnly,
                                value
                            )
                        },
                        onResetMarkerTransparency = { activity.onUndoRequested() },
                        onConfirmDrawing = { activity.confirmDrawing() },
                        onCancelDrawing = { activity.cancelDrawing() },
                        onClearTrack = { activity.clearTrack() },
                        onTrimTrack = { activity.trimTrack() },
                        onDeleteSelectedTracks = { activity.deleteSelectedTracks() },
                        onTrimConfirm2 = { activity.confirmTrackTrim() },
                        onTrimCancel2 = { activity.cancelTrackTrim() },
                        onResumeDrawing = { activity.resumeRouteUpdate() },
                        onCancelResumeDrawing = { activity.cancelResumeDrawing() },
                        onRefreshShareList = { activity.refreshShareList() },
                        onDownloadOrImportShare = { activity.downloadOrImportShare() },
                        onReturnRouteHome = { activity.clearEditingStateAction() },
                        onSetParking = { activity.setParking() },
                        onTripCommand = { activity.handleTripCommand() },
                        onCancelTripEndpointSelection = { activity.handleCancelAction() },
                        onAreaMode = { activity.finishPlanningAction() },
                        onAreaConfirm = { activity.confirmArea() },
                        onSelectConfirm = { activity.confirmSelection() },
                        onSelectCancel = { activity.cancelSelection() },
                        onOverviewCancel = { activity.cancelOverview() },
                        onTripStartEnd = { activity.tripStartEnd() },
                        onTripStart = { activity.startTrip() },
                        onTripReturn = { activity.returnTrip() },
                        onTripCheckout = { activity.checkoutTrip() },
                        onTripDelete = { activity.deleteTrip() },
                        onAreaStartDelta = { activity.areaStartDelta() },
                        onAreaEndDelta = { activity.areaEndDelta() },
                        onAreaRealtimeModeToggle = { activity.toggleAreaRealtimeMode() },
                        onAreaPickHubToggle = { activity.toggleAreaPickHub() },
                        onAreaResetOriginal = { activity.resetAreaToOriginal() },
                        onGetPointListData2 = { activity.resetPointList() },
                        onGetClearData2 = { activity.resetRouteCallback() },
                        onSelectAll = { activity.refreshRouteCallback() },
                        onDeselectAll = { activity.deselectAll() },
                        onInvertSelection = { activity.invertSelection() },
                        onHideSelected = { activity.hideSelected() },
                        onClearSelected = { activity.resetRouteAction() },
                        onConfirmPickHidden2 = { activity.runCheckAction() },
                        onClearPickHiddenMarkers = { activity.runReload() },
                        onBatchFetch = { activity.batchFetch() },
                        onHelpDir = { activity.openHelpDir() },
                        onUp = { activity.handleUp() },
                        onCoordinateSync = { activity.refreshRoute() },
                        onHex = { activity.handleHex() },
                        onAws = { activity.handleAws() },
                        onCsrfClipboard = { activity.copyCsrfToClipboard() },
                        onBack2 = { activity.handleBack() },
                        onSelectLocal = { activity.selectLocal() },
                        onSelectGoogle = { activity.selectGoogle() },
                        onSwitchToTianDiTu = { activity.switchToTianDiTu() },
                        onAmapClick = { activity.showVipOrSelectAmap() },
                        onGeoLocationFetch = { activity.fetchGeoLocation() },
                        onGeoCoordinateCopy = { activity.copyGeoCoordinate() },
                        onGeoLookup = { activity.lookupGeo() },
                        onGeoResultCopy = { activity.copyGeoResult() },
                        onClearHiddenMarkers = { filter ->
                            activity.clearHiddenMarkers(
                                filter
                            )
                        },
                        onRestoreAllEntries = { activity.restoreAllEntries() },
                        onPeopleStatistics = { activity.showPeopleStatistics() }
                    )
                // Reading upgradeDialogVisible.value here means this block recomposes when the
                // flag changes. Dismissing sets it to false. Both buttons get the same state
                // object so they can hide the dialog too.
                if (upgradeDialogVisible.value) {
                    AlertDialog(
                        onDismissRequest = { upgradeDialogVisible.value = false },
                        confirmButton = {
                            MainMapsComposables.upgradeConfirmButton(activity, upgradeDialogVisible)
                        },
                        dismissButton = {
                            MainMapsComposables.upgradeDismissButton(upgradeDialogVisible)
                        },
                        title = MainMapsComposables.upgradeMembershipTextLambda,
                        text = MainMapsComposables.featureListLambda
                    )
                }
                // While isLoadingValue() is true this dialog is shown. Its empty onDismissRequest
                // means a back press or an outside tap does not close it. Only the two button
                // composables, which get the activity, have any way to change that state.
                if (activity.isLoadingValue()) {
                    AlertDialog(
                        onDismissRequest = { },
                        confirmButton = {
                            MainMapsComposables.cameraTermsConfirmButton(activity)
                        },
                        dismissButton = {
                            MainMapsComposables.cameraTermsDismissButton(activity)
                        },
                        title = MainMapsComposables.requestCameraTextLambda,
                        text = MainMapsComposables.cameraPermissionTextLambda
                    )
                }
            }
    }
}
