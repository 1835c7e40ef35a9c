package app.track

import de.mivabex.opentracks.data.models.Track
import de.mivabex.opentracks.data.models.TrackPoint
import de.mivabex.opentracks.data.statistics.TrackStatistics

/** What the track detail screen shows: the track, its statistics, its points and its recorded segments. */
data class TrackDetail(
    val track: Track,
    val statistics: TrackStatistics,
    val points: List<TrackPoint>,
    val segmentPoints: List<List<TrackPoint>>
)
