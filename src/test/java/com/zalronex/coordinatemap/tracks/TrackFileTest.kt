/*
 * Round-trips a stored track through TrackExporter and TrackFileImporter against an
 * OpenTracksRepository that TrackDb.reset empties before and after each test. storedTrack records
 * three fixes 10 s apart plus one marker. export pairs the generated file name with the exported
 * bytes, which the tests feed back into the importer. GPX, KML and KMZ must reproduce latitude,
 * altitude, name, marker and point count, while CSV and a truncated GPX must fail with
 * IllegalStateException and add no track.
 */
package com.zalronex.coordinatemap.tracks

import app.export2.TrackExporter
import de.mivabex.opentracks.data.OpenTracksRepository
import de.mivabex.opentracks.data.models.Track
import de.mivabex.opentracks.data.models.TrackMarker
import de.mivabex.opentracks.data.models.TrackPoint
import de.mivabex.opentracks.io.file.TrackFileImporter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A track exported as GPX/KML/KMZ reads back with the same points; CSV and broken files are refused. */
@RunWith(RobolectricTestRunner::class)
class TrackFileTest {
    private lateinit var repository: OpenTracksRepository

    @Before fun setUp() { TrackDb.reset(); repository = OpenTracksRepository(RuntimeEnvironment.getApplication()) }
    @After fun tearDown() = TrackDb.reset()

    private fun storedTrack(): Track.Id {
        val id = repository.insertTrack("江边 <步道>", "", 1_000_000L)
        // Fixes at 1,000,000, 1,010,000 and 1,020,000 ms, all at 120.5°E with altitudes 10, 12.5
        // and 11; the name holds a space and angle brackets, which buildFileName2 turns into
        // 江边_步道.
        listOf(30.0 to 10.0, 30.001 to 12.5, 30.002 to 11.0).forEachIndexed { i, (lat, ele) ->
            repository.insertTrackPointAndUpdateStats(TrackPoint(0L, id, TrackPoint.Type.TRACKPOINT, lat, 120.5, 1_000_000L + i * 10_000L, ele, null, null, null))
        }
        repository.insertMarker(TrackMarker(0L, id, "桥", "", 30.001, 120.501, 1_010_000L))
        repository.finishTrack(id, 1_020_000L)
        return id
    }

    private fun export(id: Track.Id, format: TrackExporter.ExportFormat): Pair<String, ByteArray> {
        val track = repository.readTrack(id)!!
        return TrackExporter.buildFileName2(track, format) to
            TrackExporter.exportTrack(track, repository.getTrackPoints(id), repository.getMarkers(id), format)
    }

    @Test
    fun exportThenImportKeepsPointsNameAndMarkersForGpxKmlKmz() {
        val id = storedTrack()
        val original = repository.getTrackPoints(id)
        for (format in listOf(TrackExporter.ExportFormat.GPX, TrackExporter.ExportFormat.KML, TrackExporter.ExportFormat.KMZ)) {
            val (fileName, bytes) = export(id, format)
            assertEquals("江边_步道.${format.extension}", fileName)
            val imported = TrackFileImporter.importTrack(repository, fileName, bytes.inputStream())
            val points = repository.getTrackPoints(imported)
            // Only latitude and altitude are compared, with the format name as the failure
            // message.
            assertEquals(format.name, original.map { it.latitude to it.altitude }, points.map { it.latitude to it.altitude })
            assertEquals("江边 <步道>", repository.readTrack(imported)!!.name)
            assertEquals("桥", repository.getMarkers(imported).single().name)
            assertEquals(original.size, repository.getTrackStatistics(imported).numPoints)
        }
        // GPX 1.1 puts waypoints before the track.
        val gpxBytes = export(id, TrackExporter.ExportFormat.GPX).second
        val gpxText = String(gpxBytes)
        assertTrue(gpxText.indexOf("<wpt") in 0 until gpxText.indexOf("<trk>"))
        // GPX keeps the fix times, so the imported statistics match the recorded ones.
        val gpx = TrackFileImporter.importTrack(repository, "a.gpx", gpxBytes.inputStream())
        // The first fix is at 1,000,000 ms and the last at 1,020,000 ms, so the total time is
        // 20,000 ms.
        assertEquals(20_000L, repository.getTrackStatistics(gpx).totalTimeMillis)
    }

    @Test
    fun csvExportHasOneRowPerPointAndBrokenFilesAreRefusedWithoutATrack() {
        val id = storedTrack()
        val csv = String(export(id, TrackExporter.ExportFormat.CSV).second)
        val lines = csv.trim().lines()
        assertEquals("time,latitude,longitude,altitude,accuracy,speed,bearing", lines.first())
        // lines[2] is the second fix: 1,010,000 ms is 1010 s, or 00:16:50 UTC on the epoch day;
        // latitude has seven decimals, and accuracy, speed and bearing, stored as null, stay
        // empty.
        assertEquals("\"1970-01-01T00:16:50Z\",30.0010000,120.5000000,12.5,,,", lines[2])
        val before = repository.allTracks.size
        // The CSV is the export from above, so even a well-formed CSV is refused; the GPX breaks
        // off inside a trkpt with a non-numeric lat.
        for ((name, text) in listOf("track.csv" to csv, "broken.gpx" to "<gpx><trk><trkseg><trkpt lat=\"x\"")) {
            val failed = runCatching { TrackFileImporter.importTrack(repository, name, text.byteInputStream()) }
            assertTrue(name, failed.exceptionOrNull() is IllegalStateException)
        }
        // An unchanged count means neither failed import left a partial track behind.
        assertEquals(before, repository.allTracks.size)
    }
}
