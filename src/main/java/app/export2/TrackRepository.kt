/*
 * Wraps the OpenTracks repository and database for the track screens and passes track ids straight
 * through. Its only logic rebuilds the recorded segments from the raw point rows.
 */
package app.export2

import android.content.Context
import de.mivabex.opentracks.data.OpenTracksRepository
import de.mivabex.opentracks.data.OpenTracksRoomDatabase
import de.mivabex.opentracks.data.models.Track
import de.mivabex.opentracks.data.models.TrackPoint
import de.mivabex.opentracks.data.statistics.TrackStatistics

/**
 * The track screens' view of the OpenTracks store. Blocking calls: use off the UI thread.
 */
class TrackRepository(context: Context) {
    private val appContext = context.applicationContext
    private val repository = OpenTracksRepository(appContext)

    fun getTrack(id: Track.Id): Track? = repository.readTrack(id)

    fun getStatistics(id: Track.Id): TrackStatistics = repository.getTrackStatistics(id)

    fun getTrackStatistics(id: Track.Id): TrackStatistics = repository.getTrackStatistics(id)

    fun getTrackPoints(id: Track.Id): List<TrackPoint> = repository.getTrackPoints(id)

    fun loadTrackPoints(id: Track.Id): List<TrackPoint> = repository.getTrackPoints(id)

    /**
     * The located points split into the recorded segments: a segment start or end row closes the
     * running segment. Segments without points are dropped.
     */
    fun getSegmentPoints(id: Track.Id): List<List<TrackPoint>> {
        val dao = OpenTracksRoomDatabase.getInstance(appContext).trackPointDao()
        // Reads the raw rows because their type column carries the segment markers that the loop
        // splits on.
        val rows = dao.getTrackPointsForStatistics(id.id)
        val segments = mutableListOf<List<TrackPoint>>()
        var current = mutableListOf<TrackPoint>()
        for (row in rows) {
            val type = TrackPoint.Type.fromValue(row.type)
            // Any row that is not TRACKPOINT counts as a break, so two markers in a row add no
            // empty segment. A fresh list replaces the closed one rather than clearing it, because
            // segments now holds the closed list.
            if (type != TrackPoint.Type.TRACKPOINT) {
                if (current.isNotEmpty()) segments += current
                current = mutableListOf()
                continue
            }
            // Missing coordinates or time become zero so the constructor gets values; hasLocation
            // then decides whether the point is kept.
            val point = TrackPoint(
                row.id, id, type, row.latitude ?: 0.0, row.longitude ?: 0.0, row.time ?: 0L,
                row.altitude, row.horizontalAccuracy, row.speed, row.bearing
            )
            if (point.hasLocation()) current += point
        }
        // Closes the last segment, since an end marker need not follow it. Example: the rows P, P,
        // end, start, P give two segments, one of two points and one of one point.
        if (current.isNotEmpty()) segments += current
        return segments
    }
}
