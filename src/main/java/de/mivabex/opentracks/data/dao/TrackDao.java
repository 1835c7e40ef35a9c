package de.mivabex.opentracks.data.dao;

import de.mivabex.opentracks.data.entity.TrackEntity;

import java.util.List;

/**
 * Reads and writes the tracks table; tracks are addressed by their long id.
 */
public interface TrackDao {

    long insert(TrackEntity track);

    /**
     * Returns null when no track has this id.
     */
    TrackEntity getById(long trackId);

    /**
     * Sorted newest start time first.
     */
    List<TrackEntity> getAll();

    void finishTrack(long trackId, long stopTime);

    void updateStats(long trackId, int numPoints, double totalDistance);

    void updateName(long trackId, String name);

    void deleteById(long trackId);
}
