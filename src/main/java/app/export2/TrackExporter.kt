/*
 * Maps the local ExportFormat choice one-to-one onto TrackFileFormat and passes both file naming
 * and export straight to TrackFileExporter, so callers never reference TrackFileFormat themselves.
 */
package app.export2

import de.mivabex.opentracks.data.models.TrackMarker
import de.mivabex.opentracks.data.models.Track
import de.mivabex.opentracks.data.models.TrackPoint
import de.mivabex.opentracks.io.file.TrackFileExporter
import de.mivabex.opentracks.io.file.TrackFileFormat

/**
 * Builds file names and exports tracks through TrackFileExporter in one of the supported formats.
 */
object TrackExporter {
    enum class ExportFormat(val extension: String, private val mimeType: String) {
        GPX("gpx", "application/gpx+xml"),
        KML("kml", "application/vnd.google-earth.kml+xml"),
        KMZ("kmz", "application/vnd.google-earth.kmz"),
        CSV("csv", "text/csv")
    }

    /**
     * The when has no else branch, so adding an ExportFormat constant will not compile until it
     * gets a TrackFileFormat here.
     */
    private fun toTrackFileFormat(format: ExportFormat): TrackFileFormat = when (format) {
        ExportFormat.GPX -> TrackFileFormat.GPX
        ExportFormat.KML -> TrackFileFormat.KML
        ExportFormat.KMZ -> TrackFileFormat.KMZ
        ExportFormat.CSV -> TrackFileFormat.CSV
    }

    fun buildFileName2(track: Track, format: ExportFormat): String = TrackFileExporter.buildFileName(track, toTrackFileFormat(format))
    /**
     * Returns whatever bytes TrackFileExporter produces, and passes the point and marker lists on
     * unchanged.
     */
    fun exportTrack( track: Track, points: List<TrackPoint>, markers: List<TrackMarker>, format: ExportFormat): ByteArray = TrackFileExporter.export(track, points, markers, toTrackFileFormat(format))

}
