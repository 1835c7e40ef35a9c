/*
 * Saves planned routes directly through PlannedRouteDatabase, then drives the list screen. The
 * list must show a route's length and time and open its detail. It must also delete the route
 * together with the map point and polyline the route refers to. The navigate action first needs
 * VIP, then sends the route as a URI to an installed package.
 */
package com.zalronex.coordinatemap.tracks

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import androidx.appcompat.app.AlertDialog
import app.circle.model.RoomPoint
import app.circle.model.SummaryRecord
import app.planner.PlannedRouteDatabase
import app.planner.PlannedRoutePoint
import app.planner.PlannedRouteRecord
import app.planner.PlannedRouteSegment
import com.amap.api.maps.model.LatLng
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Activity.routeplan.PlannedRouteDetailActivity
import com.zalronex.coordinatemap.Activity.routeplan.PlannedRouteListActivity
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The planned-route list opens a route, deletes it with its saved points and line, and navigates (VIP only). */
@RunWith(RobolectricTestRunner::class)
class PlannedRouteListTest {
    /**
     * A getter, so each use gets the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Stores a three-point route a → b → c with two segments, 2500 m and 3725 s. pointIds and
     * polylineId tie it to saved map objects that deletion must also remove.
     */
    private fun saveRoute(name: String, pointIds: List<Long> = emptyList(), polylineId: Long = 0): Long {
        val a = LatLng(30.0, 120.0); val b = LatLng(30.01, 120.0); val c = LatLng(30.02, 120.01)
        return PlannedRouteDatabase(app).saveRoute(
            PlannedRouteRecord(
                name = name, shortestMode = true, distanceMeters = 2500f, durationSeconds = 3725, pointCount = 3,
                points = listOf(PlannedRoutePoint("起点", a), PlannedRoutePoint("途经", b), PlannedRoutePoint("终点", c)),
                routePoints = listOf(a, b, c),
                segments = listOf(PlannedRouteSegment("起点", "途经", listOf(a, b), 1200f, 300), PlannedRouteSegment("途经", "终点", listOf(b, c), 1300f, 400)),
                styleJson = "", savedPointIds = pointIds, savedPolylineId = polylineId, createdAt = 1_700_000_000_000L
            )
        )
    }

    private fun positive() { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); Ui.settle() }

    @Test
    fun listOpensDetailAndDeletesRouteWithItsPointsAndLine() {
        val point = data.createRoomPointData(0L, RoomPoint().apply { name = "起点" })!!.id!!
        val line = data.createRoomPolyline(0L, SummaryRecord().apply { title = "路线" })!!.sourceId!!
        saveRoute("周末骑行", listOf(point), line)
        val list = Robolectric.buildActivity(PlannedRouteListActivity::class.java).setup().get()
        // A function rather than a value, so each lookup reads the window's current view tree.
        val root = { list.window.decorView }
        Ui.await(root, "已保存 1 条路线")
        // 2500 m shows as 2.50 km, and 3725 s (1 h 2 min 5 s) shows as 1h2m.
        assertTrue(Ui.find(root(), "长度 2.50km") != null)
        assertTrue(Ui.find(root(), "时间 1h2m") != null)

        Ui.click(root(), "周末骑行")
        val open = shadowOf(app).nextStartedActivity
        assertEquals(PlannedRouteDetailActivity::class.java.name, open.component!!.className)
        val detail = Robolectric.buildActivity(PlannedRouteDetailActivity::class.java, open).setup().get()
        Ui.await({ detail.window.decorView }, "展开路径列表")
        Ui.click(detail.window.decorView, "展开路径列表")
        // The second segment's from and to names appear once the path list is expanded.
        assertTrue(Ui.find(detail.window.decorView, "途经 → 终点") != null)

        // The delete button is on the list screen, and the positive press below confirms it.
        Ui.click(root(), "删除")
        positive()
        Ui.await(root, "暂无保存的路线规划")
        assertNull(data.findRoomPointDataById(point))
        // The linked point and polyline are removed along with the route.
        assertNull(data.findRoomSqlPolylineById(line))
    }

    @Test
    fun navigateNeedsVipThenHandsTheRouteToTheAmapApp() {
        saveRoute("通勤")
        val list = Robolectric.buildActivity(PlannedRouteListActivity::class.java).setup().get()
        val root = { list.window.decorView }
        Ui.await(root, "通勤")

        Ui.click(root(), "导航")
        // Before VIP is set, the navigate dialog's positive button leads to the upgrade screen.
        positive()
        assertEquals(VipUpgradeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        SpUtils.setVip(1)
        // Installing a package with this name lets the app find it, so the navigate click hands
        // the route over at once.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        Ui.click(root(), "导航")
        val nav = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, nav.action)
        assertEquals("com.autonavi.minimap", nav.`package`)
        val uri = nav.data.toString()
        // The URI starts at the first point a, ends at c, and lists b as the one via point. The
        // doubles print as 30.0 and 120.0.
        assertTrue(uri, uri.startsWith("amapuri://route/plan/?&slat=30.0&slon=120.0&sname=起点&dlat=30.02&dlon=120.01&dname=终点"))
        assertTrue(uri, uri.endsWith("&vian=1&vialats=30.01&vialons=120.0&vianames=途经"))
    }
}
