/*
 * Owns the state of one recording session on the main map: trackId marks whether a session is
 * open, recorded holds the fixes drawn so far, and mode mirrors the service state. A session opens
 * with attach, takes any number of addPoint and togglePause calls, and closes through
 * finishRecording or reset. Both of those go through stop, which clears every piece of session
 * state together. onStart and onStop follow the host's lifecycle and start or cancel the
 * one-second ticker.
 */
package app.export2

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import com.amap.api.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import de.mivabex.opentracks.data.models.Track
import de.mivabex.opentracks.services.TrackRecordingService
import track.TrackMenu

/**
 * The main map's track bar: attach starts a recording in TrackRecordingService (which stores the
 * device's fixes), every addPoint extends the drawn line (GCJ02, as the location client delivers
 * it), pause/resume and finishRecording go to the service. Mode 1 = recording, 2 = paused, 0 = idle
 * (reported through Callback.onModeChanged, and again every second while started, so the bar's
 * statistics follow the stored fixes).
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

    /**
     * Holds only the drawn copy of the fixes; it is cleared whenever a session opens or closes, so
     * it never mixes two tracks.
     */
    private val recorded = ArrayList<LatLng>()
    private var trackId: Track.Id? = null
    private var mode = 0
    private val ticker = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every second while a track is open; once trackId is null it stops reposting,
     * which ends the loop.
     */
    private val tick = object : Runnable {
        override fun run() {
            if (trackId == null) return
            callback.onModeChanged(mode)
            ticker.postDelayed(this, 1000L)
        }
    }

    /** Id of the track being recorded, or null. */
    val recordingTrackId: Long?
        get() = trackId?.id

    fun currentTrackId(): Track.Id? = trackId

    fun trackName(id: Track.Id): String = tracks.getTrack(id)?.name ?: ""

    /** Starts recording a new track unless one is already being recorded. */
    fun attach(anchor: View) {
        // The guard keeps a second tap from starting a second service recording and losing the
        // first id.
        if (trackId != null) return
        trackId = TrackRecordingService.startRecording(activity)
        recorded.clear()
        panel.visibility = View.VISIBLE
        setMode(1)
        callback.showHint(anchor, "开始记录轨迹")
        // Runs after trackId is set, because onStart posts nothing while trackId is null.
        onStart()
    }

    /** Pauses a running recording, or resumes a paused one. */
    fun togglePause() {
        if (trackId == null) return
        // Any mode other than 2 counts as running, so the first toggle after attach pauses.
        if (mode == 2) {
            TrackRecordingService.resumeRecording(activity)
            setMode(1)
        } else {
            TrackRecordingService.pauseRecording(activity)
            setMode(2)
        }
    }

    private fun setMode(newMode: Int) {
        mode = newMode
        callback.onModeChanged(newMode)
    }

    /** Draws the fix; the recording service stores it. */
    fun addPoint(latitude: Double, longitude: Double, coordSystem: Int) {
        if (trackId == null) return
        recorded.add(LatLng(latitude, longitude))
        // The whole list is passed on every fix, and the overlay replaces the line's points rather
        // than appending.
        overlay.drawRecording(recorded)
    }

    /** Names (a blank name keeps the default) and closes the recorded track. */
    fun finishRecording(name: String?) {
        if (trackId == null) return
        TrackRecordingService.finishRecording(activity, name)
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
        if (trackId != null) TrackRecordingService.finishRecording(activity, null)
        stop()
    }

    /**
     * State is cleared before mode 0 is reported, so a listener reacting to 0 already sees no open
     * track and a hidden bar.
     */
    private fun stop() {
        trackId = null
        recorded.clear()
        overlay.clear()
        panel.visibility = View.GONE
        onStop()
        setMode(0)
    }

    fun onStart() {
        // Removing the pending tick first keeps repeated onStart calls from stacking several
        // tickers.
        ticker.removeCallbacks(tick)
        if (trackId != null) ticker.postDelayed(tick, 1000L)
    }

    fun onStop() {
        ticker.removeCallbacks(tick)
    }

    /**
     * Removes only the recording line; saved tracks stay drawn, and an open session is not
     * finished in the service.
     */
    fun onDestroy() {
        onStop()
        overlay.clear()
    }
}
