/*
 * Declares the data-access operations for DetailRecord: insert returning a long, update and delete
 * returning an int, lookup by id, and list queries by parent, group or flag.
 */
package app.circle.dao;

import app.circle.model.DetailRecord;

import java.util.List;

public interface LayerDao {
  long insert(DetailRecord layer);

  int update(DetailRecord layer);

  int delete(DetailRecord layer);

  int deleteById(long id);

  DetailRecord findById(long id);

  List<DetailRecord> getAll();

  List<DetailRecord> findAllByParentId(long parentId);

  List<DetailRecord> findAllByGroupId(long groupId);

  List<DetailRecord> findAllByFlag(boolean isTrack);
}
