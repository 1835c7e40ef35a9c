/*
 * Declares the data-access operations for LogRecord: insert, update, delete, deletion and lookup
 * by id, and list queries over all rows or by parent, group or flag.
 */
package app.circle.dao;

import app.circle.model.LogRecord;

import java.util.List;

public interface NoteDao {
  long insert(LogRecord note);

  int update(LogRecord note);

  int delete(LogRecord note);

  int deleteById(long id);

  LogRecord findById(long id);

  List<LogRecord> getAll();

  List<LogRecord> findAllByParentId(long parentId);

  List<LogRecord> findAllByGroupId(long groupId);

  List<LogRecord> findAllByFlag(boolean isNote);
}
