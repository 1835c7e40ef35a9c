/*
 * Declares the data-access operations for RangeRecord: insert, update, delete, lookup by id,
 * listing all rows, and finding or deleting rows by point id.
 */
package app.circle.dao;

import app.circle.model.RangeRecord;

import java.util.List;

public interface PictureDataDao {
  long insert(RangeRecord picture);

  int update(RangeRecord picture);

  int delete(RangeRecord picture);

  int deleteByPointId(long pointId);

  RangeRecord findById(long id);

  List<RangeRecord> getAll();

  List<RangeRecord> findByPointId(long pointId);
}
