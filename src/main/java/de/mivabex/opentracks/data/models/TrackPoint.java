/*
 * Immutable value object for one stored row; the constructor checks nothing. Type maps a stored
 * integer back to its enum with a linear search over values() and throws on an unknown value
 * instead of returning null. hasLocation is the only logic: it separates usable coordinates from
 * out-of-range or zero ones.
 */
package de.mivabex.opentracks.data.models;

/**
 * One row of a track: a GPS fix (TRACKPOINT) or a segment marker. The type values are what the
 * trackpoints table stores; the DAO reads GPS fixes as type 0.
 */
public final class TrackPoint {

    public enum Type {
        SEGMENT_START_MANUAL(-2),
        SEGMENT_START_AUTOMATIC(-1),
        TRACKPOINT(0),
        SEGMENT_END_MANUAL(1);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Example: fromValue(1) gives SEGMENT_END_MANUAL, while fromValue(2) throws
         * IllegalArgumentException.
         */
        public static Type fromValue(int value) {
            for (Type type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown track point type " + value);
        }
    }

    /**
     * TrackRecordingService builds every new fix with 0 here.
     */
    private final long id;
    private final Track.Id trackId;
    private final Type type;
    private final double latitude;
    private final double longitude;
    private final long timeMillis;
    /**
     * Boxed, so a reading the fix lacked can be null rather than 0; the recording service passes
     * null when Location has no such value.
     */
    private final Double altitude;
    private final Float accuracy;
    private final Float speed;
    private final Float bearing;

    public TrackPoint(long id, Track.Id trackId, Type type, double latitude, double longitude, long timeMillis, Double altitude, Float accuracy, Float speed, Float bearing) {
        this.id = id;
        this.trackId = trackId;
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeMillis = timeMillis;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.speed = speed;
        this.bearing = bearing;
    }

    public Track.Id getTrackId() {
        return trackId;
    }

    public Type getType() {
        return type;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public Double getAltitude() {
        return altitude;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public Float getSpeed() {
        return speed;
    }

    public Float getBearing() {
        return bearing;
    }

    /**
     * Example: (0, 0) and (91, 10) give false, while (0, 0.0001) and (-90, 180) give true; NaN
     * gives false because every comparison with NaN fails.
     */
    public boolean hasLocation() {
        // Same rule as TrackMarker: within ±90/±180 and not exactly (0, 0).
        return Math.abs(latitude) <= 90.0 && Math.abs(longitude) <= 180.0 && !(latitude == 0.0 && longitude == 0.0);
    }
}
