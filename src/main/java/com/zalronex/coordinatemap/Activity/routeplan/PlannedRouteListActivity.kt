/*
 * Lists saved route plans from PlannedRouteDatabase in a Compose screen. The routes state holds
 * the whole list and is replaced after each reload: in onCreate, in onResume and after a delete. A
 * row can open the detail page by id, be deleted after confirmation along with its linked points
 * and polyline, or be sent to Amap navigation. Navigation is allowed only for VIP users and needs
 * at least two points.
 */
package com.zalronex.coordinatemap.Activity.routeplan

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.R
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity
import app.coordinate.MapAppPicker
import compat.EdgeToEdgeHelper
import insets.SystemBarsController
import app.planner.PlannedRouteDatabase
import app.planner.PlannedRouteList
import app.planner.PlannedRouteRecord
import theme.AppTheme

/**
 * 路线规划管理 - 列表页
 *
 * 展示已保存的规划记录，支持查看详情、删除和调起高德导航。
 */
class PlannedRouteListActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; onResume checks isInitialized before using it.
     */
    private lateinit var store: PlannedRouteDatabase

    /**
     * Assigning a new list to value makes the Compose list recompose.
     */
    private val routes = mutableStateOf<List<PlannedRouteRecord>>(emptyList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EdgeToEdgeHelper.setFitsSystemWindows(window, false)
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        SystemBarsController(window, window.decorView).setLightStatusBars(false)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.windowBackground)

        store = PlannedRouteDatabase(this)
        // Loading before setContent lets the first composition show the saved routes.
        routes.value = store.listRoutes()

        setContent { composeContent(this@PlannedRouteListActivity) }
    }

    override fun onResume() {
        super.onResume()
        // 返回页面时刷新列表
        if (::store.isInitialized) {
            routes.value = store.listRoutes()
        }
    }

    @Composable
    private fun composeContent(activity: PlannedRouteListActivity) {
        BackHandler { activity.finish() }
        AppTheme { composeRouteList(activity) }
    }

    @Composable
    private fun composeRouteList(activity: PlannedRouteListActivity) {
        PlannedRouteList(
            routes = activity.routes.value,
            onBack = { activity.finish() },
            onOpenDetail = { openRouteDetail(activity, it) },
            onDelete = activity::confirmDelete,
            onNavigate = activity::navigateWithAmap
        )
    }

    private fun openRouteDetail(activity: PlannedRouteListActivity, route: PlannedRouteRecord) {
        // The detail page receives only the route id, under "extra_planned_route_id".
        activity.startActivity(
            Intent(activity, PlannedRouteDetailActivity::class.java)
                .putExtra("extra_planned_route_id", route.id)
        )
    }

    /** 列表删除：确认后清掉关联的点位、路线及规划记录 */
    private fun confirmDelete(route: PlannedRouteRecord) {
        // Nothing is removed until the user presses 删除. Then the linked points go first, then the
        // polyline, then the plan record, and finally the list is reloaded.
        AlertDialog.Builder(this)
            .setTitle("删除路线规划")
            .setMessage("确定删除“${route.name}”吗？")
            .setPositiveButton("删除") { _, _ ->
                route.savedPointIds.forEach { id ->
                    data.deletePointDataById(id)
                }
                // A polyline id of 0 or less is skipped, so only a positive id triggers the
                // delete.
                if (route.savedPolylineId > 0) {
                    data.deleteRoomSqlPolylineById(route.savedPolylineId)
                }
                store.delete(route.id)
                routes.value = store.listRoutes()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun navigateWithAmap(route: PlannedRouteRecord) {
        // A VIP value of 0 or below stops navigation and offers the upgrade page instead.
        if (SpUtils.getVip() <= 0) {
            AlertDialog.Builder(this)
                .setTitle("VIP功能")
                .setMessage("导航功能需要会员权限，是否前往升级？")
                .setPositiveButton("升级") { _, _ ->
                    startActivity(Intent(this, VipUpgradeActivity::class.java))
                }
                .setNegativeButton("取消", null)
                .show()
            return
        }
        val points = route.points
        // A route needs a start point and an end point to build the plan URI.
        if (points.size < 2) {
            Toast.makeText(this, "路线点数不足", Toast.LENGTH_SHORT).show()
            return
        }
        if (!MapAppPicker.isAppInstalled(this, "com.autonavi.minimap")) {
            Toast.makeText(this, "未安装高德地图", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            val start = points.first().latLng
            val end = points.last().latLng
            // For points A, B and C, the start fields come from A and the destination fields from
            // C. The via fields are vian=1, vialats=B's latitude, vialons=B's longitude and
            // vianames=B's label. Labels are inserted as they stand.
            val uri = buildString {
                append("amapuri://route/plan/?")
                append("&slat=${start.latitude}&slon=${start.longitude}&sname=${points.first().label}")
                append("&dlat=${end.latitude}&dlon=${end.longitude}&dname=${points.last().label}")
                append("&dev=0&t=0")
                if (points.size > 2) {
                    // subList(1, lastIndex) leaves out the first and last points. With 4 points it
                    // yields indices 1 and 2.
                    val via = points.subList(1, points.lastIndex)
                    append("&vian=${via.size}")
                    append("&vialats=${via.joinToString("|") { "${it.latLng.latitude}" }}")
                    append("&vialons=${via.joinToString("|") { "${it.latLng.longitude}" }}")
                    append("&vianames=${via.joinToString("|") { it.label }}")
                }
            }
            // setPackage makes only the Amap app handle this intent.
            startActivity(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri)).apply {
                setPackage("com.autonavi.minimap")
            })
        } catch (e: Exception) {
            // Any failure to build or launch the intent shows this toast instead of crashing.
            Toast.makeText(this, "调起高德导航失败", Toast.LENGTH_SHORT).show()
        }
    }
}
