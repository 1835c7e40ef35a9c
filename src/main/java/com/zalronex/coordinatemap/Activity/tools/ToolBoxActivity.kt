/*
 * Shows a catalogue of tool entries in three groups on a Compose screen and turns each tap into an
 * activity launch. handleItemClick maps the entry's ToolType to an intent. The two route planners
 * open the map screen and then close the toolbox. The calculation tools open
 * ToolCalculationComposeActivity preset to a mode and section. Compass and GPS status first go
 * through a location permission gate. The gate checks for fine or coarse location and shows a
 * rationale dialog if neither is granted. It then requests both through PermissionRequest and runs
 * the launch callback only if a check made afterwards succeeds.
 */
package com.zalronex.coordinatemap.Activity.tools

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast

import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material.icons.Icons
import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity
import com.zalronex.coordinatemap.Activity.camera.CameraComposeActivity
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Activity.routeplan.PlannedRouteListActivity
import com.zalronex.coordinatemap.Compass.CompassActivity
import com.zalronex.coordinatemap.R
import com.zalronex.coordinatemap.gpsTest.GpsTestActivity
import com.zalronex.coordinatemap.toolActivity.AstronomyComposeActivity
import com.zalronex.coordinatemap.toolActivity.RulerComposeActivity
import com.zalronex.coordinatemap.toolActivity.ToolCalculationComposeActivity
import com.zalronex.coordinatemap.toolActivity.LatLngSection
import com.zalronex.coordinatemap.toolActivity.InitialMode

import icons.Calculation
import icons.RoutePlanning
import icons.Utility

import theme.AppTheme

import tracking.ActivityTracker

import scheduler.Schedulers2

import permission.PermissionCallback
import permission.PermissionRequest

import permissionui.PermissionFilter
import rationale.RationaleMessage

/**
 * Holds the fixed tool catalogue in groups, which is built once per instance and passed unchanged
 * to ToolBoxScreen.
 */
class ToolBoxActivity : AppCompatActivity() {

    /** 工具箱分组数据。 */
    private val groups: List<ToolCategory> = listOf(
        ToolCategory(
            id = "route",
            title = "路线规划类",
            subtitle = "适合路径规划、行程安排与轨迹辅助场景",
            accent = Color(0xFF1E88E5),
            icon = Icons.Default.RoutePlanning,
            tools = listOf(
                ToolEntry(
                    title = "路径规划",
                    description = "首点设起点，支持多点顺序连线与真实路线规划",
                    iconRes = R.mipmap.computer_distance,
                    action = ToolType.DrivingRoutePlanner,
                ),
                ToolEntry(
                    title = "最短路径规划",
                    description = "适合多点顺序优化与最短访问路径规划",
                    iconRes = R.mipmap.track,
                    action = ToolType.ShortestRoutePlanner,
                ),
                ToolEntry(
                    title = "路线规划记录",
                    description = "查看、管理和复盘已保存的规划路线",
                    iconRes = R.mipmap.fileopen,
                    action = ToolType.PlannedRouteList,
                ),
            ),
        ),
        ToolCategory(
            id = "calc",
            title = "工具计算类",
            subtitle = "适合坐标换算、距离、方位等专业计算",
            accent = Color(0xFF43A047),
            icon = Icons.Default.Calculation,
            tools = listOf(
                ToolEntry(
                    title = "经纬度换算",
                    description = "小数、度分秒等格式互转",
                    iconRes = R.mipmap.computer_transformation,
                    action = ToolType.LatLngConvert,
                ),
                ToolEntry(
                    title = "坐标系转换",
                    description = "WGS84 / GCJ02 / BD09 快捷互转",
                    iconRes = R.mipmap.computer_transformation,
                    action = ToolType.CoordinateSystemConvert,
                ),
                ToolEntry(
                    title = "高斯投影",
                    description = "经纬度与高斯投影正反算",
                    iconRes = R.mipmap.computer_coordinate,
                    action = ToolType.GaussProjection,
                ),
                ToolEntry(
                    title = "坐标正反算",
                    description = "方位角、坐标推算等计算",
                    iconRes = R.mipmap.computer_coordinate,
                    action = ToolType.CoordinateCompute,
                ),
                ToolEntry(
                    title = "距离计算",
                    description = "两点间距离与辅助测算",
                    iconRes = R.mipmap.computer_distance,
                    action = ToolType.DistanceCompute,
                ),
            ),
        ),
        ToolCategory(
            id = "utility",
            title = "工具类",
            subtitle = "适合现场作业中的常用辅助工具集合",
            accent = Color(0xFF8E24AA),
            icon = Icons.Default.Utility,
            tools = listOf(
                ToolEntry(
                    title = "指南针",
                    description = "方向辅助与朝向校准",
                    iconRes = R.mipmap.computer_compass,
                    action = ToolType.Compass,
                ),
                ToolEntry(
                    title = "天文学",
                    description = "日出日落、太阳/月亮高度与月相参考",
                    iconRes = R.mipmap.computer_coordinate,
                    action = ToolType.Astronomy,
                ),
                ToolEntry(
                    title = "尺子",
                    description = "屏幕尺、点击测量与地图比例尺换算",
                    iconRes = R.mipmap.computer_distance,
                    action = ToolType.Ruler,
                ),
                ToolEntry(
                    title = "GPS状态",
                    description = "卫星与定位状态查看",
                    iconRes = R.mipmap.main_gpstest,
                    action = ToolType.GpsStatus,
                ),
                ToolEntry(
                    title = "现场记录",
                    description = "拍照、采集与快速辅助入口",
                    iconRes = R.mipmap.main_photo,
                    action = ToolType.CameraRecord,
                ),
            ),
        ),
    )

    /**
     * Draws edge to edge with a transparent status bar, registers itself with data.get(), and
     * hosts ToolBoxScreen wired to the back and tool click handlers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With decor fitting turned off, content is laid out under the system bars, and the
        // transparent status bar set next lets it show through.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        // false requests light-coloured status bar icons over the transparent bar.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
        window.navigationBarColor = ContextCompat.getColor(this, R.color.windowBackground)
        // Registration happens before setContent, so the activity is handed to
        // data.get().addActivity before any UI exists.
        data.get().addActivity(this)
        setContent {
            // System back closes the toolbox directly, the same as the screen's own onBack action.
            BackHandler { finish() }
            AppTheme {
                // onToolClick receives the tapped ToolEntry and passes it to handleItemClick.
                ToolBoxScreen(
                    list = groups,
                    onBack = { finish() },
                    onToolClick = ::handleItemClick,
                )
            }
        }
    }

    /**
     * The tracker is told before super.onPause here, while onResume notifies it after
     * super.onResume, so both calls sit inside the framework's own lifecycle handling.
     */
    override fun onPause() {
        ActivityTracker.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        ActivityTracker.onResume(this)
    }

    /**
     * Dispatches on item.action with one launch per tool; apart from the two planners, every
     * branch leaves the toolbox open on the back stack.
     */
    private fun handleItemClick(item: ToolEntry) {
        when (item.action) {
            ToolType.PlannedRouteList -> {
                startActivity(Intent(this, PlannedRouteListActivity::class.java))
            }

            // Both planners share this branch. ShortestRoutePlanner opens its own activity, which
            // sets its extras itself. DrivingRoutePlanner opens MainMapsComposeActivity with the
            // driving extra added here.
            ToolType.DrivingRoutePlanner, ToolType.ShortestRoutePlanner -> {
                // Only the two planner actions reach this inner when, so else always means
                // DrivingRoutePlanner.
                val targetClass = when (item.action) {
                    ToolType.ShortestRoutePlanner -> ShortestRoutePlannerActivity::class.java
                    else -> MainMapsComposeActivity::class.java
                }
                val intent = Intent(this, targetClass)
                if (item.action == ToolType.DrivingRoutePlanner) {
                    intent.putExtra("extra_start_driving_route_planner", true)
                }
                startActivity(intent)
                // Finishing after the launch means pressing back on the map screen does not return
                // to the toolbox.
                finish()
            }

            // The three lat/lng tools share InitialMode.LatLng and differ only in latLngSection:
            // Format here, CoordinateSystem and GaussProjection below.
            ToolType.LatLngConvert -> {
                startActivity(
                    ToolCalculationComposeActivity.createIntent(
                        context = this,
                        mode = InitialMode.LatLng,
                        latLngSection = LatLngSection.Format,
                    )
                )
            }

            ToolType.CoordinateSystemConvert -> {
                startActivity(
                    ToolCalculationComposeActivity.createIntent(
                        context = this,
                        mode = InitialMode.LatLng,
                        latLngSection = LatLngSection.CoordinateSystem,
                    )
                )
            }

            ToolType.GaussProjection -> {
                startActivity(
                    ToolCalculationComposeActivity.createIntent(
                        context = this,
                        mode = InitialMode.LatLng,
                        latLngSection = LatLngSection.GaussProjection,
                    )
                )
            }

            // Coordinate and distance tools call createIntent with a mode and no latLngSection
            // argument.
            ToolType.CoordinateCompute -> {
                startActivity(
                    ToolCalculationComposeActivity.createIntent(
                        context = this,
                        mode = InitialMode.Coordinate,
                    )
                )
            }

            ToolType.DistanceCompute -> {
                startActivity(
                    ToolCalculationComposeActivity.createIntent(
                        context = this,
                        mode = InitialMode.Distance,
                    )
                )
            }

            // The compass launch is deferred into the onGranted lambda. It runs at once if
            // location is already granted, and otherwise only after the dialog and the permission
            // request succeed.
            ToolType.Compass -> {
                showPermissionDialog(
                    featureName = "指南针",
                    reason = "我们需要获取GPS使用权限，用于在指南针中显示当前位置、经纬度和方向辅助信息，是否立即授权",
                ) {
                    startActivity(Intent(this, CompassActivity::class.java))
                }
            }

            // Astronomy and the ruler open with no permission step.
            ToolType.Astronomy -> {
                startActivity(Intent(this, AstronomyComposeActivity::class.java))
            }

            ToolType.Ruler -> {
                startActivity(Intent(this, RulerComposeActivity::class.java))
            }

            // GPS status goes through the same permission gate as the compass, with its own
            // rationale text.
            ToolType.GpsStatus -> {
                showPermissionDialog(
                    featureName = "GPS状态",
                    reason = "我们需要获取GPS使用权限，用于查看卫星状态、定位信息和当前经纬度，是否立即授权",
                ) {
                    startActivity(Intent(this, GpsTestActivity::class.java))
                }
            }

            // Field recording starts directly, and this screen checks no permission for it.
            ToolType.CameraRecord -> {
                startActivity(Intent(this, CameraComposeActivity::class.java))
            }

            // Placeholder entries only show a short toast built from the entry title, for example
            // "路径规划 敬请期待"; no activity is started.
            ToolType.NotImplemented -> {
                Toast.makeText(this, "${item.title} 敬请期待", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Either fine or coarse location counts as granted, so a user who allowed only approximate
     * location passes too.
     */
    private fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            android.Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
            this,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Acts as the permission gate. It skips the dialog entirely when location is already granted,
     * and the negative button dismisses the dialog without ever calling onGranted.
     */
    private fun showPermissionDialog(
        featureName: String,
        reason: String,
        onGranted: () -> Unit,
    ) {
        if (hasLocationPermission()) {
            onGranted()
            return
        }
        // The dialog shows reason as its message, and only the positive button goes on to the
        // runtime request; featureName is passed along for the failure toast.
        AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage(reason)
            .setPositiveButton("立刻授权") { _, _ ->
                requestLocationPermission(featureName, reason, onGranted)
            }
            .setNegativeButton("取消授权", null)
            .show()
    }

    /**
     * Checks again before requesting, so a grant that arrived after the dialog appeared launches
     * straight away without a second request.
     */
    private fun requestLocationPermission(
        featureName: String,
        reason: String,
        onGranted: () -> Unit,
    ) {
        if (hasLocationPermission()) {
            onGranted()
            return
        }
        // Asks for fine and coarse location in one request, with PermissionFilter as interceptor
        // and reason wrapped in RationaleMessage as the description.
        PermissionRequest.with(this)
            .permission(Schedulers2.fineLocation())
            .permission(Schedulers2.coarseLocation())
            .interceptor(PermissionFilter())
            .description(RationaleMessage(reason))
            .request(object : PermissionCallback {
                // The granted and denied lists are ignored, and success is decided by a fresh
                // hasLocationPermission call, so a coarse-only grant still launches the tool.
                override fun onResult(grantedList: List<String>, deniedList: List<String>) {
                    if (hasLocationPermission()) {
                        onGranted()
                    } else {
                        // On failure the toast names the feature, for example 需要定位权限才能打开指南针 for
                        // the compass, and onGranted is not called.
                        Toast.makeText(this@ToolBoxActivity, "需要定位权限才能打开${featureName}", Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    private companion object
}
