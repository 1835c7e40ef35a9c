/*
 * Reads a GPX, KML or KMZ file from a stream, stores it through the repository as a new finished
 * track with points and markers, and returns the new track's id. importTrack buffers the whole
 * stream, picks the format from the given name's suffix, unzips KMZ to its first KML entry, and
 * then hands the bytes to the GPX or KML path. Both paths write in the same order: create the
 * track, add a manual segment start, insert each point with stats updates, insert markers, add the
 * segment end, finish the track and recalculate its stats. Any failure along the way reaches the
 * caller as an IllegalStateException wrapping the cause.
 */
package de.mivabex.opentracks.io.file;

import de.mivabex.opentracks.data.OpenTracksRepository;
import de.mivabex.opentracks.data.models.Track;
import de.mivabex.opentracks.data.models.TrackMarker;
import de.mivabex.opentracks.data.models.TrackPoint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Instant;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class TrackFileImporter {
    private TrackFileImporter() {
    }

    /**
     * fallbackName serves twice: its suffix picks the format, and it names the track when the file
     * has no name. Formats other than KML and KMZ, CSV included, go to the GPX parser. The input
     * stream is read to its end but not closed here.
     */
    public static Track.Id importTrack(OpenTracksRepository repository, String fallbackName, InputStream input) {
        try {
            byte[] bytes = readAllBytes(input);
            TrackFileFormat format = TrackFileFormat.fromFileName(fallbackName);
            if (format == TrackFileFormat.KMZ) {
                bytes = extractFirstKml(bytes);
                format = TrackFileFormat.KML;
            }
            if (format == TrackFileFormat.KML) {
                return importKml(repository, fallbackName, bytes);
            }
            return importGpx(repository, fallbackName, bytes);
        } catch (Exception exception) {
            throw new IllegalStateException("Failed to import OpenTracks file", exception);
        }
    }

    private static Track.Id importGpx(OpenTracksRepository repository, String fallbackName, byte[] bytes) throws Exception {
        Document document = parse(bytes);
        // The first name element inside the track (waypoints come before it with names of their
        // own); without a trk element, the first one in the document.
        Element track = (Element) document.getElementsByTagName("trk").item(0);
        String name = firstText((track != null ? track : document.getDocumentElement()).getElementsByTagName("name"));
        // The start time is the first track point time that parses to a positive value; if none
        // does, the current clock time is used.
        NodeList trkPoints = document.getElementsByTagName("trkpt");
        long startTime = 0;
        for (int i = 0; i < trkPoints.getLength(); i++) {
            Element element = (Element) trkPoints.item(i);
            long time = parseTime(firstText(element.getElementsByTagName("time")));
            if (time > 0) {
                startTime = time;
                break;
            }
        }
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
        }

        Track.Id trackId = repository.insertTrack(cleanName(name, fallbackName), "", startTime);
        repository.insertTrackSegmentPoint(trackId, TrackPoint.Type.SEGMENT_START_MANUAL, startTime);
        long finalTime = startTime;
        for (int i = 0; i < trkPoints.getLength(); i++) {
            Element element = (Element) trkPoints.item(i);
            // A missing lat or lon attribute reads as an empty string, and Double.parseDouble then
            // throws, which aborts the import.
            double latitude = parseDouble(element.getAttribute("lat"));
            double longitude = parseDouble(element.getAttribute("lon"));
            long time = parseTime(firstText(element.getElementsByTagName("time")));
            // A point without a usable time is placed one second per position after the start,
            // counting all trkpt elements: the point at index 3 gets startTime + 3000.
            if (time <= 0) {
                time = startTime + i * 1000L;
            }
            // The end time is the latest point time seen, not the last one, so out-of-order times
            // still give an end at or after every point.
            finalTime = Math.max(finalTime, time);
            Double altitude = parseNullableDouble(firstText(element.getElementsByTagName("ele")));
            repository.insertTrackPointAndUpdateStats(new TrackPoint(
                    0L,
                    trackId,
                    TrackPoint.Type.TRACKPOINT,
                    latitude,
                    longitude,
                    time,
                    altitude,
                    null,
                    null,
                    null
            ));
        }

        // Markers are inserted after the points but before the segment end and finish calls.
        importGpxMarkers(repository, trackId, document);
        repository.insertTrackSegmentPoint(trackId, TrackPoint.Type.SEGMENT_END_MANUAL, finalTime);
        repository.finishTrack(trackId, finalTime);
        repository.recalculateTrackStats(trackId);
        return trackId;
    }

    /**
     * Every wpt becomes a marker; a missing name or description becomes an empty string, and a
     * missing or unparseable time becomes 0.
     */
    private static void importGpxMarkers(OpenTracksRepository repository, Track.Id trackId, Document document) {
        NodeList waypoints = document.getElementsByTagName("wpt");
        for (int i = 0; i < waypoints.getLength(); i++) {
            Element element = (Element) waypoints.item(i);
            double latitude = parseDouble(element.getAttribute("lat"));
            double longitude = parseDouble(element.getAttribute("lon"));
            String name = firstText(element.getElementsByTagName("name"));
            String description = firstText(element.getElementsByTagName("desc"));
            long time = parseTime(firstText(element.getElementsByTagName("time")));
            repository.insertMarker(new TrackMarker(0L, trackId, name, description, latitude, longitude, time));
        }
    }

    private static Track.Id importKml(OpenTracksRepository repository, String fallbackName, byte[] bytes) throws Exception {
        Document document = parse(bytes);
        // Takes the first name and the first coordinates element in the whole document; in the
        // exporter's layout these are the Document name and the track LineString, which comes
        // before the marker Points.
        String name = firstText(document.getElementsByTagName("name"));
        String coordinates = firstText(document.getElementsByTagName("coordinates"));
        // Line coordinates carry no times, so the track starts at the current time and points are
        // spaced one second apart.
        long startTime = System.currentTimeMillis();
        Track.Id trackId = repository.insertTrack(cleanName(name, fallbackName), "", startTime);
        repository.insertTrackSegmentPoint(trackId, TrackPoint.Type.SEGMENT_START_MANUAL, startTime);

        // Splits on whitespace into lon,lat[,alt] tuples. With no coordinates element the text is
        // empty, splitting gives one empty token that is skipped, and the track ends up with no
        // points and an end time equal to its start.
        String[] pairs = coordinates.trim().split("\\s+");
        long finalTime = startTime;
        for (int i = 0; i < pairs.length; i++) {
            String[] values = pairs[i].split(",");
            if (values.length < 2) {
                continue;
            }
            double longitude = parseDouble(values[0]);
            double latitude = parseDouble(values[1]);
            Double altitude = values.length > 2 ? parseNullableDouble(values[2]) : null;
            // The index also counts skipped tokens, so a malformed tuple leaves a one-second gap.
            long time = startTime + i * 1000L;
            finalTime = time;
            repository.insertTrackPointAndUpdateStats(new TrackPoint(
                    0L,
                    trackId,
                    TrackPoint.Type.TRACKPOINT,
                    latitude,
                    longitude,
                    time,
                    altitude,
                    null,
                    null,
                    null
            ));
        }

        importKmlMarkers(repository, trackId, document, startTime);
        repository.insertTrackSegmentPoint(trackId, TrackPoint.Type.SEGMENT_END_MANUAL, finalTime);
        repository.finishTrack(trackId, finalTime);
        repository.recalculateTrackStats(trackId);
        return trackId;
    }

    /**
     * Only placemarks that contain a Point become markers, which skips the track's LineString
     * placemark. Each marker gets the import's start time, passed in as time.
     */
    private static void importKmlMarkers(OpenTracksRepository repository, Track.Id trackId, Document document, long time) {
        NodeList placemarks = document.getElementsByTagName("Placemark");
        for (int i = 0; i < placemarks.getLength(); i++) {
            Element placemark = (Element) placemarks.item(i);
            NodeList points = placemark.getElementsByTagName("Point");
            if (points.getLength() == 0) {
                continue;
            }
            Element point = (Element) points.item(0);
            String coordinates = firstText(point.getElementsByTagName("coordinates"));
            // Point coordinates are lon,lat[,alt]; any altitude is ignored.
            String[] values = coordinates.trim().split(",");
            if (values.length < 2) {
                continue;
            }
            double longitude = parseDouble(values[0]);
            double latitude = parseDouble(values[1]);
            String name = firstText(placemark.getElementsByTagName("name"));
            String description = firstText(placemark.getElementsByTagName("description"));
            repository.insertMarker(new TrackMarker(0L, trackId, name, description, latitude, longitude, time));
        }
    }

    /**
     * Returns the bytes of the first non-directory entry whose name ends in .kml, ignoring case.
     * Reading the ZipInputStream stops at the end of that entry, so later entries are left out. A
     * zip with no such entry fails with IllegalArgumentException.
     */
    private static byte[] extractFirstKml(byte[] bytes) throws Exception {
        try (ZipInputStream zipInput = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            ZipEntry entry;
            while ((entry = zipInput.getNextEntry()) != null) {
                if (!entry.isDirectory() && entry.getName().toLowerCase(Locale.US).endsWith(".kml")) {
                    return readAllBytes(zipInput);
                }
            }
        }
        throw new IllegalArgumentException("KMZ does not contain a KML file");
    }

    private static Document parse(byte[] bytes) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Parsing is namespace-unaware, so tag lookups match element names exactly as written,
        // prefix included.
        factory.setNamespaceAware(false);
        try {
            // Rejects any document with a DOCTYPE declaration when the parser supports this
            // feature; a parser that lacks it throws here, and the builder is then created without
            // it.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception ignored) {
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(new ByteArrayInputStream(bytes));
        // normalize merges adjacent text nodes, so text lookups see whole values.
        document.getDocumentElement().normalize();
        return document;
    }

    /**
     * Returns the trimmed text of the first node, including the text of its descendants, or an
     * empty string when there is none, so callers never get null.
     */
    private static String firstText(NodeList nodes) {
        if (nodes.getLength() == 0 || nodes.item(0) == null || nodes.item(0).getTextContent() == null) {
            return "";
        }
        return nodes.item(0).getTextContent().trim();
    }

    /**
     * Uses the file name when the parsed name is blank, and strips a lowercase .gpx, .kml or .kmz
     * suffix; ride.gpx becomes ride, while ride.GPX and ride.csv stay as they are.
     */
    private static String cleanName(String name, String fallbackName) {
        String result = name.isBlank() ? fallbackName : name;
        return result.replaceAll("\\.(gpx|kml|kmz)$", "");
    }

    /**
     * Throws NumberFormatException on blank or non-numeric text, which aborts the import.
     */
    private static double parseDouble(String value) {
        return Double.parseDouble(value.trim());
    }

    /**
     * Blank means absent, so a missing ele element yields a null altitude rather than an error;
     * non-blank, non-numeric text still throws.
     */
    private static Double parseNullableDouble(String value) {
        if (value.isBlank()) return null;
        return Double.parseDouble(value.trim());
    }

    /**
     * Expects an ISO-8601 instant. Blank or unparseable text gives 0, which callers treat as no
     * time; an instant at or before the epoch gives 0 or less and is likewise treated as missing
     * in the GPX path.
     */
    private static long parseTime(String value) {
        if (value.isBlank()) return 0;
        try {
            return Instant.parse(value).toEpochMilli();
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Copies in 8192-byte chunks until read returns -1, and leaves the stream open.
     */
    private static byte[] readAllBytes(InputStream input) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) >= 0) {
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }
}
