/*
 * Immutable snapshot handed to the waypoint screen. The constructor copies references only, so the
 * three lists stay shared with whoever built them. Nothing is checked, so any field may be null;
 * the boxed ids and numbers let null mean absent rather than 0.
 */
package dto;

import java.util.List;

/** A point loaded (or built from the map) for the waypoint screen. Latitude/longitude are GCJ-02. */
public final class PointInfo {
    public final List<FileSummary> files;
    public final FileSummary selectedFile;
    public final Long editingPointId;
    public final String pointName;
    public final String description;
    public final String address;
    /**
     * altitude and editTimeText are plain strings, so any number formatting happens before
     * construction.
     */
    public final String altitude;
    public final String editTimeText;
    public final String displayLocation;
    public final Integer markerId;
    /**
     * Boxed so a missing coordinate is null rather than 0, which would be a real position on the
     * map.
     */
    public final Double latitude;
    public final Double longitude;
    public final List<FieldEntry> fields;
    public final List<String> imagePaths;
    public final String errorMessage;

    public PointInfo(List<FileSummary> files, FileSummary selectedFile, Long editingPointId,
                     String pointName, String description, String address, String altitude,
                     String editTimeText, String displayLocation, Integer markerId,
                     Double latitude, Double longitude,
                     List<FieldEntry> fields, List<String> imagePaths,
                     String errorMessage) {
        this.files = files;
        this.selectedFile = selectedFile;
        this.editingPointId = editingPointId;
        this.pointName = pointName;
        this.description = description;
        this.address = address;
        this.altitude = altitude;
        this.editTimeText = editTimeText;
        this.displayLocation = displayLocation;
        this.markerId = markerId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.fields = fields;
        this.imagePaths = imagePaths;
        this.errorMessage = errorMessage;
    }
}
