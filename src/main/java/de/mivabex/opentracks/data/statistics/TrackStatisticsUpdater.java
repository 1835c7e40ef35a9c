/*
 * Accumulates statistics point by point and turns them into a TrackStatistics snapshot. Each
 * addTrackPoint call first updates start and stop time. For a located trackpoint it then updates
 * the count, altitude range, gain and loss, maximum speed, distance and moving time, all measured
 * against the last located point. Segment starts and manual segment ends clear that point, so
 * nothing is counted across a gap.
 */
package de.mivabex.opentracks.data.statistics;

import de.mivabex.opentracks.data.models.TrackPoint;

import java.util.List;

public final class TrackStatisticsUpdater {
    private int numPoints;
    private double totalDistanceMeters;
    private double maxSpeedMetersPerSecond;
    private long startTimeMillis;
    private long stopTimeMillis;
    private long movingTimeMillis;
    private boolean hasAltitude;
    private double minAltitudeMeters;
    private double maxAltitudeMeters;
    private double totalAltitudeGainMeters;
    private double totalAltitudeLossMeters;
    /**
     * Previous located trackpoint of the current segment, or null at the start and after a segment
     * break; distance, elapsed time and altitude delta are measured from it.
     */
    private TrackPoint lastLocationPoint;

    public TrackStatisticsUpdater() {
    }

    public TrackStatisticsUpdater(TrackPoint point) {
        addTrackPoint(point);
    }

    public TrackStatisticsUpdater(List<TrackPoint> trackPoints) {
        for (TrackPoint trackPoint : trackPoints) {
            addTrackPoint(trackPoint);
        }
    }

    /**
     * Copies every running total from previous and then adds point, so previous keeps its own
     * values.
     */
    public TrackStatisticsUpdater(TrackStatisticsUpdater previous, TrackPoint point) {
        this.numPoints = previous.numPoints;
        this.totalDistanceMeters = previous.totalDistanceMeters;
        this.startTimeMillis = previous.startTimeMillis;
        this.stopTimeMillis = previous.stopTimeMillis;
        this.movingTimeMillis = previous.movingTimeMillis;
        this.maxSpeedMetersPerSecond = previous.maxSpeedMetersPerSecond;
        this.hasAltitude = previous.hasAltitude;
        this.minAltitudeMeters = previous.minAltitudeMeters;
        this.maxAltitudeMeters = previous.maxAltitudeMeters;
        this.totalAltitudeGainMeters = previous.totalAltitudeGainMeters;
        this.totalAltitudeLossMeters = previous.totalAltitudeLossMeters;
        this.lastLocationPoint = previous.lastLocationPoint;

        addTrackPoint(point);
    }

    /**
     * Great-circle distance by the haversine formula on a sphere of radius 6,371,000 m; one degree
     * of latitude along a meridian gives about 111,195 m.
     */
    private static double distanceMeters(TrackPoint from, TrackPoint to) {
        double fromLatitude = Math.toRadians(from.getLatitude());
        double toLatitude = Math.toRadians(to.getLatitude());
        double latitudeDistance = Math.toRadians(to.getLatitude() - from.getLatitude());
        double longitudeDistance = Math.toRadians(to.getLongitude() - from.getLongitude());

        double angularDistance = Math.sin(latitudeDistance / 2)
                * Math.sin(latitudeDistance / 2)
                + Math.cos(fromLatitude)
                * Math.cos(toLatitude)
                * Math.sin(longitudeDistance / 2)
                * Math.sin(longitudeDistance / 2);
        double unitlessAngularDistance = 2 * Math.atan2(Math.sqrt(angularDistance), Math.sqrt(1 - angularDistance));
        double earthRadiusMeters = 6_371_000.0;
        return unitlessAngularDistance * earthRadiusMeters;
    }

    /**
     * Must run before lastLocationPoint is replaced, since gain and loss are measured against the
     * previous point; a point without altitude changes nothing here.
     */
    private void updateAltitude(TrackPoint point) {
        Double altitudeMeters = point.getAltitude();
        if (altitudeMeters == null) {
            return;
        }

        if (!this.hasAltitude) {
            this.hasAltitude = true;
            this.minAltitudeMeters = altitudeMeters;
            this.maxAltitudeMeters = altitudeMeters;
        } else {
            if (altitudeMeters < this.minAltitudeMeters) {
                this.minAltitudeMeters = altitudeMeters;
            }
            if (altitudeMeters > this.maxAltitudeMeters) {
                this.maxAltitudeMeters = altitudeMeters;
            }
        }

        // With no previous altitude only the range is set. For example, a previous 100 m and a
        // current 103 m add 3 m of gain, while a current 98 m adds 2 m of loss.
        if (this.lastLocationPoint == null || this.lastLocationPoint.getAltitude() == null) {
            return;
        }

        double elevationDeltaMeters = altitudeMeters - this.lastLocationPoint.getAltitude();
        if (elevationDeltaMeters > 0) {
            this.totalAltitudeGainMeters += elevationDeltaMeters;
        } else {
            this.totalAltitudeLossMeters += Math.abs(elevationDeltaMeters);
        }
    }

    /**
     * Zero or negative times are ignored, and a start of 0 means not yet set; points at 5000 then
     * 3000 leave start 3000 and stop 5000.
     */
    private void updateTime(long timeMillis) {
        if (timeMillis <= 0) {
            return;
        }

        if (this.startTimeMillis == 0 || timeMillis < this.startTimeMillis) {
            this.startTimeMillis = timeMillis;
        }
        if (timeMillis > this.stopTimeMillis) {
            this.stopTimeMillis = timeMillis;
        }
    }

    public void addTrackPoint(TrackPoint point) {
        updateTime(point.getTimeMillis());

        if (point.getType() == TrackPoint.Type.SEGMENT_START_MANUAL || point.getType() == TrackPoint.Type.SEGMENT_START_AUTOMATIC) {
            this.lastLocationPoint = null;
            return;
        }

        // Other markers and trackpoints without a location are skipped; only a manual segment end
        // also breaks the chain.
        if (point.getType() != TrackPoint.Type.TRACKPOINT || !point.hasLocation()) {
            if (point.getType() == TrackPoint.Type.SEGMENT_END_MANUAL) {
                this.lastLocationPoint = null;
            }
            return;
        }

        this.numPoints += 1;
        updateAltitude(point);

        if (point.getSpeed() != null) {
            double speedMetersPerSecond = point.getSpeed().floatValue();
            if (speedMetersPerSecond > this.maxSpeedMetersPerSecond) {
                this.maxSpeedMetersPerSecond = speedMetersPerSecond;
            }
        }

        // The first located point of a segment only becomes the reference; it adds no distance or
        // moving time.
        if (this.lastLocationPoint == null) {
            this.lastLocationPoint = point;
            return;
        }

        double distanceMeters = distanceMeters(this.lastLocationPoint, point);
        long elapsedMillis = point.getTimeMillis() - this.lastLocationPoint.getTimeMillis();

        if (distanceMeters > 0) {
            this.totalDistanceMeters += distanceMeters;
        }
        // Moving time and speed need both a positive interval and a positive distance, so an
        // out-of-order point adds distance only. For example, 50 m in 10,000 ms gives 5 m/s.
        if (elapsedMillis > 0 && distanceMeters > 0) {
            this.movingTimeMillis += elapsedMillis;
            double speedMetersPerSecond = distanceMeters / (elapsedMillis / 1000.0);
            if (speedMetersPerSecond > this.maxSpeedMetersPerSecond) {
                this.maxSpeedMetersPerSecond = speedMetersPerSecond;
            }
        }

        this.lastLocationPoint = point;
    }

    /**
     * With no counted trackpoint the shared empty snapshot is returned, even if times were taken
     * from markers.
     */
    public TrackStatistics getTrackStatistics() {
        if (this.numPoints == 0) {
            return TrackStatistics.empty();
        }

        // For example, a start of 1000 and a stop of 61000 give 60000 ms, and 1000 m over 200,000
        // ms of moving time averages 5 m/s.
        long totalTimeMillis = this.stopTimeMillis > this.startTimeMillis ? this.stopTimeMillis - this.startTimeMillis : 0;
        double averageMovingSpeedMetersPerSecond = this.movingTimeMillis > 0 ? this.totalDistanceMeters / (this.movingTimeMillis / 1000.0) : 0;

        return new TrackStatistics(
                this.numPoints,
                this.totalDistanceMeters,
                this.startTimeMillis,
                this.stopTimeMillis,
                totalTimeMillis,
                this.movingTimeMillis,
                this.maxSpeedMetersPerSecond,
                averageMovingSpeedMetersPerSecond,
                this.hasAltitude,
                this.hasAltitude ? this.minAltitudeMeters : 0,
                this.hasAltitude ? this.maxAltitudeMeters : 0,
                this.totalAltitudeGainMeters,
                this.totalAltitudeLossMeters);
    }
}
