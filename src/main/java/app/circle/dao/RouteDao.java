/*
 * Declares the data-access operations for ExtendedRecord: insert returning a long, update and
 * delete returning an int, lookup by id, and list queries by parent, group or flag.
 */
package app.circle.dao;

import app.circle.model.ExtendedRecord;

import java.util.List;

public interface RouteDao {
  long insert(ExtendedRecord route);

  int update(ExtendedRecord route);

  int delete(ExtendedRecord route);

  int deleteById(long id);

  ExtendedRecord findById(long id);

  List<ExtendedRecord> getAll();

  List<ExtendedRecord> findAllByParentId(long parentId);

  List<ExtendedRecord> findAllByGroupId(long groupId);

  List<ExtendedRecord> findAllByFlag(boolean isRoute);
}
