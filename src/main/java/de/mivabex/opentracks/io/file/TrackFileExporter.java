/*
 * Turns a track, its points and its markers into GPX, KML, KMZ or CSV file content, and builds a
 * matching file name. export is the byte-level entry point: KMZ wraps the KML text in a zip, and
 * every other format is the UTF-8 encoding of exportText, which hands each format to its own
 * string builder. Each builder skips points and markers that report no location. All numbers and
 * timestamps go through the shared formatters, so output does not depend on the default locale or
 * time zone. The class has only static methods and keeps no state beyond those formatters.
 */
package de.mivabex.opentracks.io.file;

import de.mivabex.opentracks.data.models.Track;
import de.mivabex.opentracks.data.models.TrackMarker;
import de.mivabex.opentracks.data.models.TrackPoint;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class TrackFileExporter {
    /**
     * Seven fixed decimals, so 52.5 is written as 52.5000000; the US symbols keep '.' as the
     * decimal separator under any default locale, which leaves commas free to separate KML and CSV
     * values.
     */
    private static final DecimalFormat COORD_FORMAT = new DecimalFormat("0.0000000", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * At most two decimals with trailing zeros dropped, so 100.0 becomes 100 and 12.3 stays 12.3.
     */
    private static final DecimalFormat METER_FORMAT = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * At most three decimals; the CSV bearing column uses it too.
     */
    private static final DecimalFormat SPEED_FORMAT = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Formats instants as ISO-8601 in UTC with a trailing Z, for GPX time elements and the CSV
     * time column.
     */
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ISO_INSTANT.withZone(ZoneOffset.UTC);

    private TrackFileExporter() {
    }

    /**
     * Each run of whitespace or of the characters \ / : * ? " < > | becomes one underscore, and
     * underscores are then trimmed at both ends, so "My Run: 5/3" gives My_Run_5_3.gpx. A blank
     * name, or one made only of such characters such as "///", falls back to track_ followed by
     * the numeric id.
     */
    public static String buildFileName(Track track, TrackFileFormat format) {
        String rawName = track.getName().isBlank() ? "track_" + track.getId().getId() : track.getName();
        String safeName = rawName.replaceAll("[\\\\/:*?\"<>|\\s]+", "_").replaceAll("^_+|_+$", "");
        if (safeName.isBlank()) {
            safeName = "track_" + track.getId().getId();
        }
        return safeName + "." + format.getExtension();
    }

    /**
     * KMZ is the only format that needs binary output; passing KMZ to exportText instead yields
     * plain KML text.
     */
    public static byte[] export(Track track, List<TrackPoint> trackPoints, List<TrackMarker> markers, TrackFileFormat format) {
        if (format == TrackFileFormat.KMZ) {
            return exportKmz(track, trackPoints, markers);
        }
        return exportText(track, trackPoints, markers, format).getBytes(StandardCharsets.UTF_8);
    }

    public static String exportText(Track track, List<TrackPoint> trackPoints, List<TrackMarker> markers, TrackFileFormat format) {
        return switch (format) {
            case KML, KMZ -> exportKml(track, trackPoints, markers);
            case CSV -> exportCsv(trackPoints);
            case GPX -> exportGpx(track, trackPoints, markers);
        };
    }

    /**
     * The zip stream is closed by try-with-resources before toByteArray runs, so the archive's
     * closing records are in the buffer; reading it inside the block would give an incomplete
     * archive. The single entry is named doc.kml, and any failure is rethrown as
     * IllegalStateException.
     */
    private static byte[] exportKmz(Track track, List<TrackPoint> trackPoints, List<TrackMarker> markers) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (ZipOutputStream zipOutput = new ZipOutputStream(output)) {
                zipOutput.putNextEntry(new ZipEntry("doc.kml"));
                zipOutput.write(exportKml(track, trackPoints, markers).getBytes(StandardCharsets.UTF_8));
                zipOutput.closeEntry();
            }
            return output.toByteArray();
        } catch (Exception exception) {
            throw new IllegalStateException("Failed to export KMZ", exception);
        }
    }

    /**
     * Waypoints are written before the trk element, the order the GPX 1.1 schema requires. A blank
     * track name falls back to a fixed prefix plus the id, the description appears only when
     * non-blank, and all points go into one trkseg.
     */
    private static String exportGpx(Track track, List<TrackPoint> trackPoints, List<TrackMarker> markers) {
        StringBuilder output = new StringBuilder();
        output.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        output.append("<gpx version=\"1.1\" creator=\"CoordinateMap OpenTracks Core\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n");
        appendGpxMarkers(output, markers);
        output.append("  <trk>\n");
        output.append("    <name>").append(xml(track.getName().isBlank() ? "轨迹 #" + track.getId().getId() : track.getName())).append("</name>\n");
        if (!track.getDescription().isBlank()) {
            output.append("    <desc>").append(xml(track.getDescription())).append("</desc>\n");
        }
        output.append("    <trkseg>\n");
        for (TrackPoint point : trackPoints) {
            if (!point.hasLocation()) continue;
            output.append("      <trkpt lat=\"").append(coord(point.getLatitude()))
                    .append("\" lon=\"").append(coord(point.getLongitude())).append("\">\n");
            if (point.getAltitude() != null) {
                output.append("        <ele>").append(meter(point.getAltitude())).append("</ele>\n");
            }
            // Time is written for every point, even when it is zero or negative; time() clamps
            // those to the epoch.
            output.append("        <time>").append(time(point.getTimeMillis())).append("</time>\n");
            output.append("      </trkpt>\n");
        }
        output.append("    </trkseg>\n");
        output.append("  </trk>\n");
        output.append("</gpx>\n");
        return output.toString();
    }

    private static void appendGpxMarkers(StringBuilder output, List<TrackMarker> markers) {
        for (TrackMarker marker : markers) {
            if (!marker.hasLocation()) continue;
            output.append("  <wpt lat=\"").append(coord(marker.getLatitude()))
                    .append("\" lon=\"").append(coord(marker.getLongitude())).append("\">\n");
            // Blank marker names become "Marker"; markers whose time is not positive get no time
            // element.
            output.append("    <name>").append(xml(marker.getName().isBlank() ? "Marker" : marker.getName())).append("</name>\n");
            if (!marker.getDescription().isBlank()) {
                output.append("    <desc>").append(xml(marker.getDescription())).append("</desc>\n");
            }
            if (marker.getTimeMillis() > 0) {
                output.append("    <time>").append(time(marker.getTimeMillis())).append("</time>\n");
            }
            output.append("  </wpt>\n");
        }
    }

    /**
     * Points become one LineString placemark, one lon,lat,alt line each, as KML orders them.
     * Markers follow as separate Point placemarks after it, which lets the importer take the first
     * coordinates element as the track.
     */
    private static String exportKml(Track track, List<TrackPoint> trackPoints, List<TrackMarker> markers) {
        StringBuilder output = new StringBuilder();
        output.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        output.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\">\n");
        output.append("  <Document>\n");
        output.append("    <name>").append(xml(track.getName().isBlank() ? "轨迹 #" + track.getId().getId() : track.getName())).append("</name>\n");
        output.append("    <Placemark>\n");
        // The document name and the line's name use different fallbacks for a blank track name.
        output.append("      <name>").append(xml(track.getName().isBlank() ? "Track" : track.getName())).append("</name>\n");
        output.append("      <LineString><tessellate>1</tessellate><coordinates>\n");
        for (TrackPoint point : trackPoints) {
            if (!point.hasLocation()) continue;
            output.append("        ").append(coord(point.getLongitude())).append(',')
                    .append(coord(point.getLatitude())).append(',')
                    .append(meter(point.getAltitude() != null ? point.getAltitude() : 0)).append("\n");
        }
        output.append("      </coordinates></LineString>\n");
        output.append("    </Placemark>\n");
        appendKmlMarkers(output, markers);
        output.append("  </Document>\n");
        output.append("</kml>\n");
        return output.toString();
    }

    private static void appendKmlMarkers(StringBuilder output, List<TrackMarker> markers) {
        for (TrackMarker marker : markers) {
            if (!marker.hasLocation()) continue;
            output.append("    <Placemark>\n");
            output.append("      <name>").append(xml(marker.getName().isBlank() ? "Marker" : marker.getName())).append("</name>\n");
            if (!marker.getDescription().isBlank()) {
                output.append("      <description>").append(xml(marker.getDescription())).append("</description>\n");
            }
            // Marker points are placed at altitude 0.
            output.append("      <Point><coordinates>")
                    .append(coord(marker.getLongitude())).append(',')
                    .append(coord(marker.getLatitude())).append(",0</coordinates></Point>\n");
            output.append("    </Placemark>\n");
        }
    }

    /**
     * Writes a header plus one row per located point. Only the time field is quoted, since the
     * numeric formatters never produce commas or quotes. A null altitude, accuracy, speed or
     * bearing leaves an empty field, so each row keeps seven columns.
     */
    private static String exportCsv(List<TrackPoint> trackPoints) {
        StringBuilder output = new StringBuilder();
        output.append("time,latitude,longitude,altitude,accuracy,speed,bearing\n");
        for (TrackPoint point : trackPoints) {
            if (!point.hasLocation()) continue;
            output.append(quote(time(point.getTimeMillis()))).append(',')
                    .append(coord(point.getLatitude())).append(',')
                    .append(coord(point.getLongitude())).append(',')
                    .append(point.getAltitude() == null ? "" : meter(point.getAltitude())).append(',')
                    .append(point.getAccuracy() == null ? "" : meter(point.getAccuracy())).append(',')
                    .append(point.getSpeed() == null ? "" : speed(point.getSpeed())).append(',')
                    .append(point.getBearing() == null ? "" : speed(point.getBearing())).append('\n');
        }
        return output.toString();
    }

    private static String coord(double value) {
        return COORD_FORMAT.format(value);
    }

    private static String meter(double value) {
        return METER_FORMAT.format(value);
    }

    private static String speed(double value) {
        return SPEED_FORMAT.format(value);
    }

    /**
     * Ampersand is replaced first so the entities added by the later replacements are not escaped
     * again; for example a<b&c becomes a&lt;b&amp;c. Null yields an empty string.
     */
    private static String xml(String value) {
        if (value == null) return "";
        return value
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * CSV quoting wraps the value in double quotes and doubles any inner quote, so a"b becomes
     * "a""b".
     */
    private static String quote(String value) {
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    /**
     * Negative times are clamped to the epoch, so -5 is written as 1970-01-01T00:00:00Z.
     */
    private static String time(long timeMillis) {
        return TIME_FORMATTER.format(Instant.ofEpochMilli(Math.max(0, timeMillis)));
    }
}
