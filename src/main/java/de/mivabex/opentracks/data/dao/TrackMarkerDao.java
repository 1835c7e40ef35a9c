/*
 * Declares storage for markers that belong to a track, read and deleted by track id.
 */
package de.mivabex.opentracks.data.dao;

import de.mivabex.opentracks.data.entity.TrackMarkerEntity;

import java.util.List;

public interface TrackMarkerDao {

    long insert(TrackMarkerEntity marker);

    List<TrackMarkerEntity> getMarkers(long trackId);

    void deleteByTrackId(long trackId);
}
