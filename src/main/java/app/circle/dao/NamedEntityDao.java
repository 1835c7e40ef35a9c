/*
 * Declares access to RoomFile records: listing all, lookup by id or name, and insert, update and
 * delete by entity or id.
 */
package app.circle.dao;

import app.circle.model.RoomFile;

import java.util.List;

public interface NamedEntityDao {
    List<RoomFile> getAll();

    List<RoomFile> findAll();

    RoomFile findById(long id);

    RoomFile findByName(String name);

    long insert(RoomFile namedEntity);

    int update(RoomFile namedEntity);

    int delete(RoomFile namedEntity);

    int deleteById(long id);
}
