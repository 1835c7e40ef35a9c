/*
 * Shows one saved planned route, chosen by id. onCreate loads the route from PlannedRouteDatabase,
 * builds an AMap MapView by hand and draws on it before any Compose content exists. It then hands
 * that same view to RouteDetail through AndroidView. Because the MapView is created outside
 * Compose, the activity forwards the resume, pause, save-state and destroy calls to it itself. A
 * route that cannot be found shows a toast and closes the screen.
 */
package com.zalronex.coordinatemap.Activity.routeplan

import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.planner.PlannedRouteDatabase
import app.planner.PlannedRouteRecord
import app.planner.formatDistance
import app.planner.formatDuration
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import theme.AppTheme

/**
 * 路线规划详情: the saved route on the map (legs in their saved style, a marker per point) with its
 * figures and the expandable list of points and legs.
 */
class PlannedRouteDetailActivity : AppCompatActivity() {

    /**
     * Held only so the lifecycle callbacks can reach the map; it is cleared in onDestroy.
     */
    private var mapView: MapView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra passes -1 to findRoute; a null result ends the screen just below.
        val route = PlannedRouteDatabase(this).findRoute(intent.getLongExtra("extra_planned_route_id", -1L))
        if (route == null) {
            Toast.makeText(this, "路线不存在", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // onCreate must reach the MapView before its map is used, so it runs as the view is built,
        // ahead of drawRoute.
        val map = MapView(this).apply { onCreate(savedInstanceState) }
        mapView = map
        drawRoute(map, route)
        setContent {
            // Back just finishes, since this screen has no unsaved state.
            BackHandler { finish() }
            AppTheme { RouteDetail(route, map) }
        }
    }

    /**
     * Prefers the saved legs, each drawn in its own width and colour; legs with fewer than two
     * points are skipped because a line needs two. Without legs, the whole routePoints line is
     * drawn in a fixed blue at width 10.
     */
    private fun drawRoute(view: MapView, route: PlannedRouteRecord) {
        val aMap = view.map
        aMap.uiSettings.isZoomControlsEnabled = false
        if (route.segments.isNotEmpty()) {
            route.segments.filter { it.points.size >= 2 }.forEach { segment ->
                aMap.addPolyline(PolylineOptions().addAll(segment.points).width(segment.width).color(segment.color))
            }
        } else if (route.routePoints.size >= 2) {
            aMap.addPolyline(PolylineOptions().addAll(route.routePoints).width(10f).color(0xFF1976D2.toInt()))
        }
        // One marker per route point, titled with that point's label.
        route.points.forEach { point ->
            aMap.addMarker(MarkerOptions().position(point.latLng).title(point.label))
        }
        // The camera aims at the route line, or at the point positions when there is no line. Two
        // or more positions are fitted with 60 px of padding, a single position is centred at zoom
        // 15, and none leaves the camera where it is.
        val all = route.routePoints.ifEmpty { route.points.map { it.latLng } }
        if (all.size >= 2) {
            val bounds = LatLngBounds.Builder()
            all.forEach { bounds.include(it) }
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 60))
        } else if (all.size == 1) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(all.first(), 15f))
        }
    }

    @androidx.compose.runtime.Composable
    private fun RouteDetail(route: PlannedRouteRecord, map: MapView) {
        // Remembered only in this composable, so the list starts collapsed.
        var expanded by remember { mutableStateOf(false) }
        Column(Modifier.fillMaxSize().background(Color(0xFFF4F6FB))) {
            Row(
                Modifier.fillMaxWidth().background(Color(0xFF1565C0)).statusBarsPadding().padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = { finish() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.White)
                }
                Column {
                    Text(route.name, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Text(if (route.shortestMode) "最短路径规划" else "路径规划", color = Color.White.copy(alpha = 0.82f), style = MaterialTheme.typography.bodySmall)
                }
            }
            // The factory returns the view that already exists, so the overlays drawn in onCreate
            // stay on it.
            AndroidView(factory = { map }, modifier = Modifier.fillMaxWidth().height(260.dp))
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The totals come from the record; formatDistance and formatDuration turn metres
                // and seconds into text.
                Text(
                    "长度 ${formatDistance(route.distanceMeters)}  时间 ${formatDuration(route.durationSeconds)}  点位 ${route.pointCount}个",
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    if (expanded) "收起路径列表" else "展开路径列表",
                    color = Color(0xFF1565C0),
                    modifier = Modifier.clickable { expanded = !expanded }.padding(vertical = 6.dp)
                )
                if (expanded) {
                    // Points are numbered from 1 and shown with six decimals; for example, a
                    // latitude of 39.9 prints as 39.900000.
                    route.points.forEachIndexed { index, point ->
                        Text("${index + 1}. ${point.label}  ${"%.6f".format(point.latLng.latitude)}, ${"%.6f".format(point.latLng.longitude)}")
                    }
                    // Each leg gets a card with its end labels, length and time.
                    route.segments.forEach { segment ->
                        Card(Modifier.fillMaxWidth()) {
                            Text(
                                "${segment.fromLabel} → ${segment.toLabel}  ${formatDistance(segment.distanceMeters)}  ${formatDuration(segment.durationSeconds)}",
                                modifier = Modifier.padding(10.dp)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The MapView needs the activity's lifecycle calls forwarded. The null check covers the early
     * finish in onCreate, when no map was made.
     */
    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        // Pauses the map before the activity itself pauses.
        mapView?.onPause()
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets the map add its own state to the bundle that onCreate later passes back to it.
        mapView?.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Destroys the map first and drops the reference, so later callbacks skip it.
        mapView?.onDestroy()
        mapView = null
        super.onDestroy()
    }
}
