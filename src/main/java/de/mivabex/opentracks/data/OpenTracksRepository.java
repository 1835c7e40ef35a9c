/*
 * Keeps tracks, their points and their markers in a Room database, and converts between stored
 * entity rows and the app's model objects. Every public method hands its work to one shared
 * single-thread executor through callDb or runDb and blocks the caller until the work finishes, so
 * database work runs one task at a time in submission order. Statistics are rebuilt from the
 * stored points by feeding them to a TrackStatisticsUpdater. The combined insert and recalculate
 * methods write those statistics back to the track row inside one transaction. Deleting a track
 * first stops any recording of that track.
 */
package de.mivabex.opentracks.data;

import android.content.Context;

import de.mivabex.opentracks.data.entity.TrackEntity;
import de.mivabex.opentracks.data.entity.TrackMarkerEntity;
import de.mivabex.opentracks.data.entity.TrackPointEntity;
import de.mivabex.opentracks.data.models.Track;
import de.mivabex.opentracks.data.models.TrackMarker;
import de.mivabex.opentracks.data.models.TrackPoint;
import de.mivabex.opentracks.data.statistics.TrackStatistics;
import de.mivabex.opentracks.data.statistics.TrackStatisticsUpdater;
import de.mivabex.opentracks.services.TrackRecordingService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Room-backed store for tracks, track points and markers; all database work runs on one background thread. */
public final class OpenTracksRepository {
    /**
     * Static, so every repository instance shares the one worker thread. As a daemon, that thread
     * does not keep the process alive by itself.
     */
    private static final ExecutorService DATABASE_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "opentracks-room-db");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final OpenTracksRoomDatabase database;

    public OpenTracksRepository(Context context) {
        // Keeps the application context, so a short-lived context passed in is not held for the
        // repository's lifetime.
        this.context = context.getApplicationContext();
        this.database = OpenTracksRoomDatabase.getInstance(context);
    }

    public void deleteTrack(Track.Id trackId) {
        if (trackId == null) {
            return;
        }
        // Stops the recording before the row is deleted, so the service is not left writing to a
        // track that is gone.
        if (TrackRecordingService.isRecordingTrack(context, trackId)) {
            TrackRecordingService.stopRecordingAndClearState(context);
        }
        runDb(() -> database.trackDao().deleteById(trackId.getId()));
    }

    public Track.Id insertTrack(long startTime) {
        // Uses a fixed default name and an empty description.
        return insertTrack("轨迹记录", "", startTime);
    }

    public Track.Id insertTrack(String name, String description, long startTime) {
        // A null name or description becomes an empty string. Stop time, point count and distance
        // start at zero, and the row id returned by the DAO insert becomes the new track id.
        return callDb(() -> {
            TrackEntity entity = new TrackEntity();
            entity.name = name == null ? "" : name;
            entity.description = description == null ? "" : description;
            entity.startTime = startTime;
            entity.stopTime = 0L;
            entity.numPoints = 0;
            entity.totalDistance = 0D;
            long id = database.trackDao().insert(entity);
            return new Track.Id(id);
        });
    }

    public Track readTrack(Track.Id trackId) {
        // Returns null when no row matches. A null stored start or stop time is read as 0.
        TrackEntity entity = callDb(() -> database.trackDao().getById(trackId.getId()));
        if (entity == null) {
            return null;
        }
        Track track = new Track(trackId, entity.startTime == null ? 0L : entity.startTime);
        track.setStopTimeMillis(entity.stopTime == null ? 0L : entity.stopTime);
        track.setName(entity.name);
        track.setDescription(entity.description);
        return track;
    }

    public List<Track> getAllTracks() {
        return callDb(() -> {
            List<TrackEntity> entities = database.trackDao().getAll();
            List<Track> tracks = new ArrayList<>(entities.size());
            for (TrackEntity entity : entities) {
                // Same mapping as readTrack, except that the id is taken from each row.
                Track track = new Track(new Track.Id(entity.id), entity.startTime == null ? 0L : entity.startTime);
                track.setStopTimeMillis(entity.stopTime == null ? 0L : entity.stopTime);
                track.setName(entity.name);
                track.setDescription(entity.description);
                tracks.add(track);
            }
            return tracks;
        });
    }

    public void updateTrackName(Track.Id trackId, String name) {
        runDb(() -> database.trackDao().updateName(trackId.getId(), name == null ? "" : name));
    }

    public void finishTrack(Track.Id trackId, long stopTime) {
        runDb(() -> database.trackDao().finishTrack(trackId.getId(), stopTime));
    }

    public long insertTrackPoint(TrackPoint trackPoint) {
        return callDb(() -> database.trackPointDao().insert(toEntity(trackPoint)));
    }

    public long insertTrackSegmentPoint(Track.Id trackId, TrackPoint.Type type, long timeMillis) {
        // A segment entry is stored as a track point with only a type and a time: the position is
        // 0,0 and altitude, accuracy, speed and bearing are null.
        return insertTrackPoint(new TrackPoint(0L, trackId, type, 0D, 0D, timeMillis, null, null, null, null));
    }

    public List<TrackPoint> getTrackPoints(Track.Id trackId) {
        return callDb(() -> {
            List<TrackPointEntity> entities = database.trackPointDao().getTrackPoints(trackId.getId());
            List<TrackPoint> trackPoints = new ArrayList<>(entities.size());
            for (TrackPointEntity entity : entities) {
                TrackPoint trackPoint = toModel(entity, trackId);
                // Only TRACKPOINT rows that report a location are returned, so segment entries
                // such as those from insertTrackSegmentPoint are left out.
                if (trackPoint.hasLocation() && trackPoint.getType() == TrackPoint.Type.TRACKPOINT) {
                    trackPoints.add(trackPoint);
                }
            }
            return trackPoints;
        });
    }

    public TrackPoint getLastTrackPoint(Track.Id trackId) {
        return callDb(() -> {
            // Returns null when the track has no stored points. Unlike getTrackPoints, the result
            // is not filtered by type, so it can be a segment entry.
            TrackPointEntity entity = database.trackPointDao().getLastTrackPoint(trackId.getId());
            return entity == null ? null : toModel(entity, trackId);
        });
    }

    public int countTrackPoints(Track.Id trackId) {
        return callDb(() -> database.trackPointDao().countTrackPoints(trackId.getId()));
    }

    public long insertMarker(TrackMarker marker) {
        return callDb(() -> database.trackMarkerDao().insert(toEntity(marker)));
    }

    public List<TrackMarker> getMarkers(Track.Id trackId) {
        return callDb(() -> {
            List<TrackMarkerEntity> entities = database.trackMarkerDao().getMarkers(trackId.getId());
            List<TrackMarker> markers = new ArrayList<>(entities.size());
            for (TrackMarkerEntity entity : entities) {
                markers.add(toModel(entity, trackId));
            }
            return markers;
        });
    }

    public void deleteMarkers(Track.Id trackId) {
        runDb(() -> database.trackMarkerDao().deleteByTrackId(trackId.getId()));
    }

    public void updateTrackStats(Track.Id trackId, int numPoints, double totalDistanceMeters) {
        runDb(() -> database.trackDao().updateStats(trackId.getId(), numPoints, totalDistanceMeters));
    }

    public double getTotalDistanceMeters(Track.Id trackId) {
        TrackEntity entity = callDb(() -> database.trackDao().getById(trackId.getId()));
        // A missing track and a null stored distance both give 0.
        return entity == null || entity.totalDistance == null ? 0D : entity.totalDistance;
    }

    public TrackStatistics getTrackStatistics(Track.Id trackId) {
        // Reads only. Unlike recalculateTrackStats, nothing is written back to the track row.
        return callDb(() -> computeTrackStatistics(trackId));
    }

    public TrackStatistics insertTrackPointAndUpdateStats(TrackPoint trackPoint) {
        return callDb(() -> {
            // The one-element array lets the transaction lambda pass its result out, since a
            // lambda cannot assign a local variable. If the body never runs to the assignment, the
            // result stays the empty statistics.
            TrackStatistics[] result = new TrackStatistics[]{TrackStatistics.empty()};
            // The insert, the recomputation and the stats update share one transaction. The stored
            // count and distance therefore include the new point, and a failure rolls back all
            // three steps.
            database.runInTransaction(() -> {
                database.trackPointDao().insert(toEntity(trackPoint));
                result[0] = computeTrackStatistics(trackPoint.getTrackId());
                database.trackDao().updateStats(
                        trackPoint.getTrackId().getId(),
                        result[0].getNumPoints(),
                        result[0].getTotalDistanceMeters()
                );
            });
            return result[0];
        });
    }

    /**
     * Brings the stored count and distance back in line with the points, for example after points
     * were written without insertTrackPointAndUpdateStats.
     */
    public TrackStatistics recalculateTrackStats(Track.Id trackId) {
        return callDb(() -> {
            TrackStatistics[] result = new TrackStatistics[]{TrackStatistics.empty()};
            database.runInTransaction(() -> {
                result[0] = computeTrackStatistics(trackId);
                database.trackDao().updateStats(
                        trackId.getId(),
                        result[0].getNumPoints(),
                        result[0].getTotalDistanceMeters()
                );
            });
            return result[0];
        });
    }

    /**
     * Rebuilds the statistics from scratch from every row the DAO returns for this track, in DAO
     * order, converting each row to a model first. Each insert through
     * insertTrackPointAndUpdateStats repeats this, so a track with 500 points reads all 500 rows
     * on every new point.
     */
    private TrackStatistics computeTrackStatistics(Track.Id trackId) {
        List<TrackPointEntity> entities = database.trackPointDao().getTrackPointsForStatistics(trackId.getId());
        TrackStatisticsUpdater updater = new TrackStatisticsUpdater();
        for (TrackPointEntity entity : entities) {
            updater.addTrackPoint(toModel(entity, trackId));
        }
        return updater.getTrackStatistics();
    }

    private static void runDb(Runnable runnable) {
        // Wraps the Runnable as a Callable that returns null, so both paths share callDb's
        // blocking and error handling.
        callDb(() -> {
            runnable.run();
            return null;
        });
    }

    /**
     * Blocks the calling thread until the task ends on the executor. On interrupt it restores the
     * thread's interrupt flag before throwing. A failure inside the task is rethrown as an
     * IllegalStateException carrying the original cause, so callers only see unchecked exceptions.
     * A task already running on the database thread must not call this, because the single thread
     * would wait on itself forever.
     */
    private static <T> T callDb(Callable<T> callable) {
        try {
            return DATABASE_EXECUTOR.submit(callable).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("OpenTracks database operation interrupted", e);
        } catch (ExecutionException e) {
            throw new IllegalStateException("OpenTracks database operation failed", e.getCause());
        }
    }

    private static TrackPointEntity toEntity(TrackPoint trackPoint) {
        TrackPointEntity entity = new TrackPointEntity();
        entity.trackId = trackPoint.getTrackId().getId();
        // The type is stored as its getValue result and read back with fromValue in toModel.
        entity.type = trackPoint.getType().getValue();
        entity.latitude = trackPoint.getLatitude();
        entity.longitude = trackPoint.getLongitude();
        entity.time = trackPoint.getTimeMillis();
        // Altitude, accuracy, speed and bearing are copied as they are, so null values stay null
        // in the row.
        entity.altitude = trackPoint.getAltitude();
        entity.horizontalAccuracy = trackPoint.getAccuracy();
        entity.speed = trackPoint.getSpeed();
        entity.bearing = trackPoint.getBearing();
        return entity;
    }

    private static TrackPoint toModel(TrackPointEntity entity, Track.Id trackId) {
        // A null latitude, longitude or time becomes 0 in the model. The track id comes from the
        // caller, not from the row.
        return new TrackPoint(
                entity.id,
                trackId,
                TrackPoint.Type.fromValue(entity.type),
                entity.latitude == null ? 0D : entity.latitude,
                entity.longitude == null ? 0D : entity.longitude,
                entity.time == null ? 0L : entity.time,
                entity.altitude,
                entity.horizontalAccuracy,
                entity.speed,
                entity.bearing
        );
    }

    private static TrackMarkerEntity toEntity(TrackMarker marker) {
        TrackMarkerEntity entity = new TrackMarkerEntity();
        // Copies the marker fields as they are. The row id is left to the database on insert.
        entity.trackId = marker.getTrackId().getId();
        entity.name = marker.getName();
        entity.description = marker.getDescription();
        entity.latitude = marker.getLatitude();
        entity.longitude = marker.getLongitude();
        entity.time = marker.getTimeMillis();
        return entity;
    }

    private static TrackMarker toModel(TrackMarkerEntity entity, Track.Id trackId) {
        // As with track points, a null position or time becomes 0, and the track id comes from the
        // caller.
        return new TrackMarker(
                entity.id,
                trackId,
                entity.name,
                entity.description,
                entity.latitude == null ? 0D : entity.latitude,
                entity.longitude == null ? 0D : entity.longitude,
                entity.time == null ? 0L : entity.time
        );
    }
}
