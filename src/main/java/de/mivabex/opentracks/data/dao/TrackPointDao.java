/*
 * Declares storage for the points of a track: single inserts that return a long, lookups and a
 * count filtered by track id, and bulk deletion per track.
 */
package de.mivabex.opentracks.data.dao;

import de.mivabex.opentracks.data.entity.TrackPointEntity;

import java.util.List;

public interface TrackPointDao {

    long insert(TrackPointEntity trackPoint);

    List<TrackPointEntity> getTrackPoints(long trackId);

    List<TrackPointEntity> getTrackPointsForStatistics(long trackId);

    int countTrackPoints(long trackId);

    TrackPointEntity getLastTrackPoint(long trackId);

    void deleteByTrackId(long trackId);
}
