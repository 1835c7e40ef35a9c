/*
 * Holds an immutable marker on a track, tying a name, description, coordinates and time to a track
 * ID; null text is stored as an empty string, so the getters never return null.
 */
package de.mivabex.opentracks.data.models;

public final class TrackMarker {
    private final long id;
    private final Track.Id trackId;
    private final String name;
    private final String description;
    private final double latitude;
    private final double longitude;
    private final long timeMillis;

    public TrackMarker(long id, Track.Id trackId, String name, String description, double latitude, double longitude, long timeMillis) {
        this.id = id;
        this.trackId = trackId;
        this.name = name != null ? name : "";
        this.description = description != null ? description : "";
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeMillis = timeMillis;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public Track.Id getTrackId() {
        return trackId;
    }

    /**
     * A location needs both coordinates in range and rejects exactly 0,0, so (0.0, 0.0) or a
     * latitude of 91.0 gives false; a NaN coordinate also fails the comparisons.
     */
    public boolean hasLocation() {
        return Math.abs(latitude) <= 90.0 && Math.abs(longitude) <= 180.0 && !(latitude == 0.0 && longitude == 0.0);
    }
}
