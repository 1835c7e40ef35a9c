/*
 * Shows one stored track on an AMap MapView embedded in a Compose screen. onCreate builds the
 * MapView, turns off its controls and gestures, and reads the track id from the intent. It then
 * passes the view, a loader and a preview callback to TrackDetailComposables.TrackMapView. The
 * loader reads the track, its statistics, points and segment points from TrackRepository. Each
 * preview change redraws the polylines and markers through CoordConverter.toGcj02 and moves the
 * camera, while the lifecycle overrides forward every event to the MapView.
 */
package com.zalronex.coordinatemap.Activity.track

import android.graphics.Color
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import app.export2.TrackRepository
import app.track.TrackDetail
import de.mivabex.opentracks.data.models.Track
import de.mivabex.opentracks.data.models.TrackPoint
import geo.CoordConverter

class TrackDetailComposeActivity : ComponentActivity() {

    /**
     * Owned by this activity: it is created in onCreate, receives each lifecycle callback below,
     * and is destroyed and cleared in onDestroy.
     */
    private var mapView: MapView? = null
    private var aMap: AMap? = null
    /**
     * Handles to the overlays from the last drawTrackOverlays call. Each one is removed at the
     * start of the next call so redraws do not stack overlays. A null handle means nothing of that
     * kind was drawn.
     */
    private var trackPolyline: Polyline? = null
    private var highlightPolyline: Polyline? = null
    private var currentMarker: Marker? = null
    private var startMarker: Marker? = null
    private var endMarker: Marker? = null

    /**
     * Lazy, so the repository is built on the first loadTrackDetail call and not during onCreate.
     */
    private val repository by lazy { TrackRepository(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the system bars, with a transparent status bar over the map.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT

        val createdMapView = MapView(this).apply {
            // The MapView must get onCreate with the saved state before its map is read or
            // configured.
            onCreate(savedInstanceState)
        }
        aMap = createdMapView.map
        configureMap(createdMapView.map)
        mapView = createdMapView

        // A missing extra yields -1, so any id that is zero or less is rejected. The MapView is
        // already created at this point, and onDestroy still releases it.
        val trackId = intent.getLongExtra("extra_track_id", -1L)
        if (trackId <= 0L) {
            Toast.makeText(this, "轨迹不存在", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        setContent {
            // Replaces the default back behaviour with an explicit finish.
            BackHandler {
                onBackClicked()
            }
            TrackDetailComposables.trackTheme {
                TrackDetailComposables.TrackMapView(
                    trackId = trackId,
                    mapView = mapView,
                    loadDetail = { loadTrackDetail(trackId) },
                    onBack = { onDetailBackClicked() },
                    onPreviewChanged = { detail, preview ->
                        onDetailPreview(detail, preview)
                    }
                )
            }
        }
    }

    override fun onDestroy() {
        mapView?.onDestroy()
        mapView = null
        aMap = null
        trackPolyline = null
        highlightPolyline = null
        currentMarker = null
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    private fun onBackClicked() {
        finish()
    }

    private fun onDetailBackClicked() {
        finish()
    }

    private fun onDetailPreview(detail: TrackDetail, preview: TrackMapPreviewState) {
        drawTrackOverlays(detail.points, preview.focusedPoint, preview.highlightedSegmentPoints)
    }

    /**
     * A null map is skipped. With every gesture disabled, the user cannot pan or zoom, so the
     * camera moves only through animateCamera calls in drawTrackOverlays.
     */
    private fun configureMap(map: AMap?) {
        if (map == null) return
        map.uiSettings.apply {
            isZoomControlsEnabled = false
            isCompassEnabled = false
            isRotateGesturesEnabled = false
            isTiltGesturesEnabled = false
            isScrollGesturesEnabled = false
            isZoomGesturesEnabled = false
            isMyLocationButtonEnabled = false
        }
        map.mapType = AMap.MAP_TYPE_NORMAL
    }

    /**
     * Throws IllegalStateException when the track is absent; otherwise it makes three more
     * repository reads for the same id.
     */
    private fun loadTrackDetail(trackId: Long): TrackDetail {
        val id = Track.Id(trackId)
        val track = repository.getTrack(id) ?: throw IllegalStateException("轨迹不存在")
        return TrackDetail(
            track = track,
            statistics = repository.getStatistics(id),
            points = repository.getTrackPoints(id),
            segmentPoints = repository.getSegmentPoints(id)
        )
    }

    private fun drawTrackOverlays(
        points: List<TrackPoint>,
        focusedPoint: TrackPoint?,
        highlightedSegmentPoints: List<TrackPoint>
    ) {
        // Ignores preview callbacks that arrive once the activity is finishing or destroyed, or
        // before a map exists.
        if (isFinishing || isDestroyed) return
        val map = aMap ?: return
        // Points without a location are dropped. For example, 5 points with 2 unlocated give 3
        // LatLngs, which is enough for a polyline.
        val latLngs = points.filter { it.hasLocation() }
            .map { CoordConverter.toGcj02(it.latitude, it.longitude, 0) }
        val highlightSegmentLatLngs = highlightedSegmentPoints.filter { it.hasLocation() }
            .map { CoordConverter.toGcj02(it.latitude, it.longitude, 0) }
        // Every old overlay is removed before new ones are added, so each call fully replaces the
        // drawing.
        trackPolyline?.remove()
        highlightPolyline?.remove()
        currentMarker?.remove()
        startMarker?.remove()
        endMarker?.remove()

        // A polyline needs at least two points; a single located point gets only the start and end
        // markers.
        trackPolyline = if (latLngs.size >= 2) {
            map.addPolyline(
                PolylineOptions()
                    .addAll(latLngs)
                    .width(12f)
                    .color(Color.argb(140, 21, 101, 192))
            )
        } else {
            null
        }

        // The highlighted segment is wider (16 versus 12) and more opaque than the full track.
        highlightPolyline = if (highlightSegmentLatLngs.size >= 2) {
            map.addPolyline(
                PolylineOptions()
                    .addAll(highlightSegmentLatLngs)
                    .width(16f)
                    .color(Color.argb(230, 255, 111, 0))
            )
        } else {
            null
        }

        // A focused point without a location gives null, so there is no focus marker and the
        // camera does not centre on it.
        val focusedLatLng = focusedPoint?.takeIf { it.hasLocation() }?.let {
            CoordConverter.toGcj02(it.latitude, it.longitude, 0)
        }
        currentMarker = focusedLatLng?.let {
            map.addMarker(
                MarkerOptions()
                    .position(it)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.defaultMarker(210f))
            )
        }

        // With exactly one located point, the start and end markers sit at the same position.
        if (latLngs.isNotEmpty()) {
            startMarker = map.addMarker(
                MarkerOptions()
                    .position(latLngs.first())
                    .anchor(0.5f, 0.5f)
                    .title("起点")
                    .icon(BitmapDescriptorFactory.defaultMarker(120f))
            )
            endMarker = map.addMarker(
                MarkerOptions()
                    .position(latLngs.last())
                    .anchor(0.5f, 0.5f)
                    .title("终点")
                    .icon(BitmapDescriptorFactory.defaultMarker(0f))
            )
        } else {
            startMarker = null
            endMarker = null
        }

        when {
            highlightSegmentLatLngs.size >= 2 -> zoomToPoints(map, highlightSegmentLatLngs, padding = 64)
            focusedLatLng != null -> map.animateCamera(CameraUpdateFactory.newLatLngZoom(focusedLatLng, 17f))
            latLngs.size >= 2 -> zoomToPoints(map, latLngs, padding = 72)
            latLngs.size == 1 -> map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngs.first(), 16f))
        }
    }

    /**
     * Also handles empty and single-point lists, because a bounds fit needs at least two points to
     * span an area.
     */
    private fun zoomToPoints(map: AMap, points: List<LatLng>, padding: Int) {
        if (points.isEmpty()) return
        if (points.size == 1) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(points.first(), 16f))
            return
        }
        val builder = LatLngBounds.Builder()
        points.forEach { builder.include(it) }
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding))
    }

    companion object
}
