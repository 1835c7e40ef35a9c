/*
 * Holds an immutable summary of a recorded track: point count, distance, times, speeds, and
 * altitude range with gain and loss. Values are fixed at construction, where most are clamped so
 * none is negative, and are read back through getters. A single shared instance with every value
 * zero stands for a track with no points.
 */
package de.mivabex.opentracks.data.statistics;

public final class TrackStatistics {
    /**
     * Shared by every call to empty(); it cannot change because every field is final.
     */
    private static final TrackStatistics EMPTY = new TrackStatistics(
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            false,
            0,
            0,
            0,
            0);

    private final int numPoints;
    private final double totalDistanceMeters;
    private final long startTimeMillis;
    private final long stopTimeMillis;
    private final long totalTimeMillis;
    private final long movingTimeMillis;
    private final double maxSpeedMetersPerSecond;
    private final double averageMovingSpeedMetersPerSecond;
    private final boolean hasAltitude;
    private final double minAltitudeMeters;
    private final double maxAltitudeMeters;
    private final double totalAltitudeGainMeters;
    private final double totalAltitudeLossMeters;

    public TrackStatistics(int numPoints, double totalDistanceMeters, long startTimeMillis, long stopTimeMillis, long totalTimeMillis, long movingTimeMillis, double maxSpeedMetersPerSecond, double averageMovingSpeedMetersPerSecond, boolean hasAltitude, double minAltitudeMeters, double maxAltitudeMeters, double totalAltitudeGainMeters, double totalAltitudeLossMeters) {
        // Counts, distances, times, speeds and altitude gain and loss are clamped at zero, so a
        // totalTimeMillis of -500, for example, is stored as 0.
        this.numPoints = Math.max(0, numPoints);
        this.totalDistanceMeters = Math.max(0, totalDistanceMeters);
        this.startTimeMillis = Math.max(0, startTimeMillis);
        this.stopTimeMillis = Math.max(0, stopTimeMillis);
        this.totalTimeMillis = Math.max(0, totalTimeMillis);
        this.movingTimeMillis = Math.max(0, movingTimeMillis);
        this.maxSpeedMetersPerSecond = Math.max(0, maxSpeedMetersPerSecond);
        this.averageMovingSpeedMetersPerSecond = Math.max(0, averageMovingSpeedMetersPerSecond);
        this.hasAltitude = hasAltitude;
        // Minimum and maximum altitude are stored unclamped, so a track below sea level keeps
        // negative values such as -12.5; check hasAltitude() first, since the updater passes 0 for
        // both when no altitude was seen.
        this.minAltitudeMeters = minAltitudeMeters;
        this.maxAltitudeMeters = maxAltitudeMeters;
        this.totalAltitudeGainMeters = Math.max(0, totalAltitudeGainMeters);
        this.totalAltitudeLossMeters = Math.max(0, totalAltitudeLossMeters);
    }

    /**
     * Returns the same instance on every call, so two empty results are the same object.
     */
    public static TrackStatistics empty() {
        return EMPTY;
    }

    public double getAverageMovingSpeedMetersPerSecond() {
        return averageMovingSpeedMetersPerSecond;
    }

    public double getMaxAltitudeMeters() {
        return maxAltitudeMeters;
    }

    public double getMaxSpeedMetersPerSecond() {
        return maxSpeedMetersPerSecond;
    }

    public double getMinAltitudeMeters() {
        return minAltitudeMeters;
    }

    public long getMovingTimeMillis() {
        return movingTimeMillis;
    }

    public int getNumPoints() {
        return numPoints;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public long getStopTimeMillis() {
        return stopTimeMillis;
    }

    public double getTotalAltitudeGainMeters() {
        return totalAltitudeGainMeters;
    }

    public double getTotalAltitudeLossMeters() {
        return totalAltitudeLossMeters;
    }

    public double getTotalDistanceMeters() {
        return totalDistanceMeters;
    }

    public long getTotalTimeMillis() {
        return totalTimeMillis;
    }

    public boolean hasAltitude() {
        return hasAltitude;
    }
}
