/*
 * Declares the data-access operations for SummaryRecord: insert returning a long, update and
 * delete returning an int, lookup by id, and list queries by parent, group or flag.
 */
package app.circle.dao;

import app.circle.model.SummaryRecord;

import java.util.List;

public interface TrackDao2 {
  long insert(SummaryRecord track2);

  int update(SummaryRecord track2);

  int delete(SummaryRecord track2);

  int deleteById(long id);

  SummaryRecord findById(long id);

  List<SummaryRecord> getAll();

  List<SummaryRecord> findAllByParentId(long parentId);

  List<SummaryRecord> findAllByGroupId(long groupId);

  List<SummaryRecord> findAllByFlag(boolean isTrack2);
}
