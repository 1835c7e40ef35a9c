package app.export2

import android.app.Activity
import android.view.View
import android.widget.RelativeLayout
import com.amap.api.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import de.mivabex.opentracks.data.OpenTracksRepository
import de.mivabex.opentracks.data.models.Track
import de.mivabex.opentracks.data.models.TrackPoint
import track.TrackMenu

/**
 * The main map's track recording: attach starts a new OpenTracks track, every addPoint stores a
 * fix (GCJ02, as the location client delivers it) and extends the drawn line, finishRecording
 * names and closes the track. Mode 1 = recording, 0 = idle (reported through Callback.onModeChanged).
 */
class TrackPainter(
    private val activity: Activity,
    private val panel: RelativeLayout,
    private val finishButton: FloatingActionButton,
    private val undoButton: FloatingActionButton,
    private val overlay: RouteOverlay,
    private val tracks: TrackRepository,
    private val menu: TrackMenu,
    private val callback: Callback
) {
    interface Callback {
        fun onModeChanged(mode: Int)
        fun showHint(anchor: View, message: String)
        fun startActivityForResult(intent: android.content.Intent, requestCode: Int)
    }

    private val store = OpenTracksRepository(activity)
    private val recorded = ArrayList<LatLng>()
    private var trackId: Track.Id? = null

    /** Id of the track being recorded, or null. */
    val recordingTrackId: Long?
        get() = trackId?.id

    fun currentTrackId(): Track.Id? = trackId

    fun trackName(id: Track.Id): String = tracks.getTrack(id)?.name ?: ""

    /** Starts recording a new track unless one is already being recorded. */
    fun attach(anchor: View) {
        if (trackId != null) return
        trackId = store.insertTrack(System.currentTimeMillis())
        recorded.clear()
        panel.visibility = View.VISIBLE
        callback.onModeChanged(1)
        callback.showHint(anchor, "开始记录轨迹")
    }

    fun addPoint(latitude: Double, longitude: Double, coordSystem: Int) {
        val id = trackId ?: return
        store.insertTrackPointAndUpdateStats(
            TrackPoint(0L, id, TrackPoint.Type.TRACKPOINT, latitude, longitude, System.currentTimeMillis(), null, null, null, null)
        )
        recorded.add(LatLng(latitude, longitude))
        overlay.drawRecording(recorded)
    }

    /** Names (a blank name keeps the default) and closes the recorded track. */
    fun finishRecording(name: String?) {
        val id = trackId ?: return
        if (!name.isNullOrBlank()) store.updateTrackName(id, name)
        store.finishTrack(id, System.currentTimeMillis())
        stop()
    }

    fun showTrack(id: Long, points: List<LatLng>) = overlay.showTrack(id, points)

    /** Removes the recording line from the map. */
    fun clear() = overlay.clear()

    /** Hides the recording bar. */
    fun dismiss() {
        panel.visibility = View.GONE
    }

    /** Leaves the current recording (its track stays stored as recorded so far). */
    fun reset() {
        trackId?.let { store.finishTrack(it, System.currentTimeMillis()) }
        stop()
    }

    private fun stop() {
        trackId = null
        recorded.clear()
        overlay.clear()
        panel.visibility = View.GONE
        callback.onModeChanged(0)
    }

    fun onStart() {}

    fun onStop() {}

    fun onDestroy() {
        overlay.clear()
    }
}
