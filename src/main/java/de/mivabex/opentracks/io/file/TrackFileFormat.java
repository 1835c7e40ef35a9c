/*
 * Lists the supported track file formats with each one's file extension and MIME type, and picks a
 * format from a file name.
 */
package de.mivabex.opentracks.io.file;

import java.util.Locale;

public enum TrackFileFormat {
    GPX("gpx", "application/gpx+xml"),
    KML("kml", "application/vnd.google-earth.kml+xml"),
    KMZ("kmz", "application/vnd.google-earth.kmz"),
    CSV("csv", "text/csv");

    private final String extension;
    private final String mimeType;

    TrackFileFormat(String extension, String mimeType) {
        this.extension = extension;
        this.mimeType = mimeType;
    }

    public String getExtension() {
        return extension;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Matches the suffix ignoring case, so ROUTE.KMZ gives KMZ; .gpx, any other suffix or none
     * gives GPX.
     */
    public static TrackFileFormat fromFileName(String fileName) {
        String lower = fileName.toLowerCase(Locale.US);
        if (lower.endsWith(".kml")) return KML;
        if (lower.endsWith(".kmz")) return KMZ;
        if (lower.endsWith(".csv")) return CSV;
        return GPX;
    }
}
