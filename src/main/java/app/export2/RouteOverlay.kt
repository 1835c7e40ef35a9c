/*
 * Keeps the map polylines for tracks. Saved tracks are held by track id so each one can be
 * replaced or removed on its own. One separate line follows the live recording; it is created once
 * and then updated in place.
 */
package app.export2

import android.graphics.Color
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import geo.CoordConverter

/**
 * Draws tracks on the main map: saved tracks by id, and the line of the track being recorded.
 * coordSystem gives the map's coordinate system (0 WGS84, 2 GCJ02); recorded fixes are GCJ02.
 */
class RouteOverlay(private val map: AMap, private val coordSystem: () -> Int) {
    private val tracks = HashMap<Long, Polyline>()
    private var recording: Polyline? = null

    /** Points are already in the map's coordinates; an earlier drawing of the same track is replaced. */
    fun showTrack(id: Long, points: List<LatLng>) {
        removeTrack(id)
        tracks[id] = map.addPolyline(PolylineOptions().addAll(points).width(8f).color(Color.rgb(244, 67, 54)))
    }

    fun removeTrack(id: Long) {
        tracks.remove(id)?.remove()
    }

    fun clearTracks() {
        tracks.values.forEach { it.remove() }
        tracks.clear()
    }

    fun drawRecording(gcj02Points: List<LatLng>) {
        // The coordinate system is read on every redraw, so a switch takes effect at the next fix.
        // On a WGS84 map every recorded point is converted again each time, so the cost grows with
        // the track length.
        val points = if (coordSystem() == 0) {
            gcj02Points.map { CoordConverter.toWgs84(it.latitude, it.longitude, 2) }
        } else {
            gcj02Points
        }
        val line = recording
        if (line == null) {
            recording = map.addPolyline(PolylineOptions().addAll(points).width(8f).color(Color.rgb(33, 150, 243)))
        } else {
            line.setPoints(points)
        }
    }

    /** Removes the recording line. */
    fun clear() {
        recording?.remove()
        recording = null
    }
}
