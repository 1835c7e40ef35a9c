/*
 * Launches the point detail screen for a tapped map point and hands the point over as an extra.
 * The target activity is named by a string, so the compiler does not check that the class exists.
 */
package app.export

import android.app.Activity
import android.content.Intent
import app.map.util.MapInfo
import com.amap.api.maps.AMap

/**
 * Opens the detail screen of a point tapped on the main map (the waypoint screen, which takes the
 * point under "pointdata" as the point editor does). attach keeps the map it belongs to.
 */
class GestureHandler(private val activity: Activity) {
    private var map: AMap? = null

    fun attach(map: AMap?) {
        this.map = map
    }

    fun showPoint(point: MapInfo) {
        val intent = Intent().setClassName(activity, "com.zalronex.coordinatemap.Activity.waypoint.WaypointComposeActivity")
        intent.putExtra("pointdata", point)
        activity.startActivity(intent)
    }
}
