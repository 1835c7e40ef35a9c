/*
 * Declares the storage operations for RoomCoordinate records: listing, counting, lookup by id,
 * insert, update and delete.
 */
package app.circle.dao;

import app.circle.model.RoomCoordinate;

import java.util.List;

public interface CoordinateDao {
    List getAll();

    long count();

    RoomCoordinate findById(long id);

    long insert(RoomCoordinate coordinate);

    int update(RoomCoordinate coordinate);

    int delete(RoomCoordinate coordinate);

    int deleteById(long id);
}
