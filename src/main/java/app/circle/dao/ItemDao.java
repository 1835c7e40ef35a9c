/*
 * Declares the data-access operations for RoomPoint: insert returning a long, update and delete
 * returning an int, deletion and lookup by id, and list queries by parent, group, flag, name or
 * key.
 */
package app.circle.dao;

import app.circle.model.RoomPoint;

import java.util.List;

public interface ItemDao {
  long insert(RoomPoint point);

  int update(RoomPoint point);

  int delete(RoomPoint point);

  int deleteById(long id);

  RoomPoint findById(long id);

  List<RoomPoint> getAll();

  List<RoomPoint> findAllByParentId(long parentId);

  List<RoomPoint> findAllByGroupId(long groupId);

  List<RoomPoint> findAllByFlag(boolean isBusiness);

  List<RoomPoint> findAllByName(String title);

  List<RoomPoint> findAllByKey(String summary);
}
