package com.zalronex.coordinatemap.Activity

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.MutableState
import map.cluster.ClusterManager
import com.amap.api.location.AMapLocation
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.zalronex.coordinatemap.Activity.routeplan.PlannedRouteListActivity
import com.zalronex.coordinatemap.Activity.tools.ToolBoxActivity
import app.coordinate.CoordinateDialog
import app.coordinate.GeometrySyncer
import app.coordinate.MapAppPicker
import app.coordinate.PendingSaveController
import app.coordinate.PointEditNavigator
import app.drawing.DrawPath
import geo.CacheStore
import geo.GeoState
import geo.TranslateDispatcher
import app.map2.AreaDistanceFormatter
import app.map2.GeometrySaver
import app.map2.MapOverlayRenderer
import app.map2.MarkerDragHandler
import app.map2.MarkerEditor
import app.export.GestureHandler
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.coroutineScope
import location2.LocationHelper
import app.mainmap.ui.MainMapDataFilter
import app.map.MapOverlayManager
import app.map.MapStyleController
import app.planner.PlannedRouteDatabase
import app.export2.RouteOverlay
import app.export2.TrackPainter
import app.export2.TrackRepository

open class MainMapsComposeActivity : AppCompatActivity() {

    private var currentTask: DrawPath = DrawPath()
    private lateinit var bottomBarController: TrackPainter
    private lateinit var pickImageLauncher: ActivityResultLauncher<Uri>
    private var lastLocation: AMapLocation? = null
    private lateinit var mapView: MapView

    private var endPoint2: com.amap.api.maps.model.LatLng? = null
    private lateinit var routeLayer: RouteOverlay
    private lateinit var trackRepository: TrackRepository
    private val endCandidates = java.util.ArrayList<com.amap.api.maps.model.LatLng>()
    private val markerItems = java.util.ArrayList<Any>()
    private lateinit var locationController: LocationHelper

    private var selectedIndex: Int? = null
    private var circleRadius: Double =0.0
    private var arrowHelper: MapOverlayRenderer? = null
    private lateinit var markerEditor: MarkerEditor
    private lateinit var panelController: PendingSaveController
    private lateinit var geometrySyncer: GeometrySyncer
    private lateinit var pointEditNavigator: PointEditNavigator
    private lateinit var trackLayer: GestureHandler

    private lateinit var routeRepositoryLazy: MutableState<MainMapDataFilter>


    private lateinit var geoState: GeoState
    private lateinit var cacheStore: CacheStore
    private lateinit var translateDispatcher: TranslateDispatcher
    private lateinit var circleOverlay: AreaDistanceFormatter



    private val coordinateFormat = java.text.DecimalFormat("0.000000")
    // 缓存已请求到的真实距离，键由两点坐标生成
    private val routeCache = HashMap<String, Float>()
    private lateinit var locationClient: ClusterManager
    private lateinit var areaLayer2: MapAppPicker
    private lateinit var dragHelper: GeometrySaver
    private lateinit var markerLayer: MapOverlayManager

    private lateinit var areaLayer3: CoordinateDialog
    private var dirty: Boolean = false
    private lateinit var activeDrawTool: MarkerDragHandler

    private data class DrivingRouteArrowSample(
        val position: LatLng,
        // 核心：存储箭头需要旋转的角度（从正北顺时针方向的度数）
        val bearing: Float
    )

    private enum class MapProvider(val code: String, val label: String) {
        AMAP("amap", "高德"),
        TIANDITU("tianditu", "天地图");
    }

    private enum class RoutePointType(
        val code: String,
        val label: String,
    ) {
        START("start", "设置起点"),
        END("end", "设置终点"),
        VIA_TAP("via_tap", "点击添加途经点"),
        VIA_AREA("via_area", "长按圈选途经点"),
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
        val distances = buildDistanceMatrix(points)
        val matrix = copyMatrix(distances)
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
            val candidatePairs = selectCandidatePairs(distances, simplifiedPath, candidateK)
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
                    buildProgressMessage(
                        round = round + 1,
                        candidateSegmentCount = candidatePairs.size,
                        clippedSegmentCount = realDistanceSegments.size - candidatePairs.size,
                        requestedSegmentCount = roundRequestedCount,
                        chunkSize = uncachedPairs.size,
                        cachedPairCount = cachedPairCount
                    )
                )
                // Requests go out five pairs at a time. coroutineScope waits for every child
                // before returning, so one chunk finishes before the next starts. For example, 12
                // uncached pairs become chunks of 5, 5 and 2.
                uncachedPairs.chunked(5).forEach { chunk ->
                    coroutineScope {
                        buildDistanceMatrixCoroutine(chunk, points, matrix)
                    }.forEach { segment ->
                        matrix[segment.from][segment.to] = segment.distance
                        // Results are cached under the same key used for lookups, so later rounds
                        // and later calls skip these pairs.
                        routeCache[buildSegmentKey(points[segment.from], points[segment.to])] = segment.distance
                        roundRequestedCount++
                        realSegmentCount++
                    }
                    log(
                        buildProgressMessage(
                            round = round + 1,
                            candidateSegmentCount = candidatePairs.size,
                            clippedSegmentCount = realDistanceSegments.size - candidatePairs.size,
                            requestedSegmentCount = roundRequestedCount,
                            chunkSize = uncachedPairs.size,
                            cachedPairCount = cachedPairCount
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
        return routeRepositoryLazy.value
    }

    /**
     * When the filter matches nothing, a toast is shown and no transaction runs.
     */
    private fun hideFilteredPoints() {
        val points = filterRouteNodes(getDataFilter().normalized())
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
        startActivity(Intent(this, ToolBoxActivity::class.java))
    }
    /**
     * A blank or whitespace-only name falls back to a name built from draft.autoName.
     */
    private fun saveRouteRecord(draft: RouteDraft, name: String) {
        val trimmedName = name.trim()
        val finalName = if (trimmedName.isBlank()) buildFileName(draft.autoName) else trimmedName
        runCatching {
            PlannedRouteDatabase(this).saveRoute(
                buildTrack(
                    draft = draft,
                    name = finalName,
                    points = emptyList(),
                    id = 0
                )
            )
        }.onFailure {
            // If saving fails, the method returns before the status is updated, the start point is
            // reset or the list screen is opened.
            Toast.makeText(this, "路线记录保存失败，请稍后重试", Toast.LENGTH_SHORT).show()
            return
        }

        setUiState(
            currentUiState().copy(
                status = "$finalName 已保存：${draft.points.size}个点，${formatDistance(draft.totalDistance)}",
                statusVisible = true
            )
        )
        Toast.makeText(this, "路线规划已保存", Toast.LENGTH_SHORT).show()
        resetStartPoint()
        startActivity(Intent(this, PlannedRouteListActivity::class.java))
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
    private lateinit var backupDirectoryUri: Uri
    private lateinit var cameraController2: MapStyleController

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
}
