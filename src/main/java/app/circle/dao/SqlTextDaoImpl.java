/*
 * Maps LogRecord objects to rows of SQL_TEXT and back using Room's runtime classes. One fixed
 * pairing of fields to columns is repeated by hand in the insert and update bindings and in all
 * five readers. Writes check that no suspending transaction is active, run their statement inside
 * a transaction and return a row id or a row count. Reads bind their argument into a query,
 * resolve every column index by name, copy each row into a new LogRecord and return null or a
 * list. The constructor's database is the only state, and any method may be called once the object
 * exists.
 */
package app.circle.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import converter.DateConverter;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import app.circle.model.LogRecord;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * NoteDao implementation that stores LogRecord rows in the SQL_TEXT table. Each write runs in its
 * own transaction. Each read uses a pooled RoomSQLiteQuery that is released once its cursor is
 * closed.
 */
public final class SqlTextDaoImpl implements NoteDao {
  /**
   * Every adapter, shared statement and query in this class runs against this one database, so
   * they all share its connection and its transaction state.
   */
  private final RoomDatabase database;

  /**
   * Used only by insert. Its statement binds all fourteen columns from one LogRecord.
   */
  private final EntityInsertionAdapter<LogRecord> insertAdapter;

  /**
   * Used only by delete(LogRecord). It keys on threadId alone.
   */
  private final EntityDeletionOrUpdateAdapter<LogRecord> deleteAdapter;

  /**
   * Used only by update. It binds the fourteen columns plus threadId a second time for the WHERE
   * clause.
   */
  private final EntityDeletionOrUpdateAdapter<LogRecord> updateAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  /**
   * A compiled DELETE keyed by a raw id, used by deleteById. Every acquire must be paired with a
   * release so the statement can be handed out again.
   */
  private final SharedSQLiteStatement deleteByIdStatement;

  /**
   * All write statements are built once here and reused for every call on this instance.
   */
  public SqlTextDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    // Each anonymous adapter supplies its SQL through createQuery and its per-record values
    // through bind. Room calls bind for the LogRecord passed to insertAndReturnId or handle.
    this.insertAdapter = new EntityInsertionAdapter<LogRecord>(__db) {
      @Override
      protected String createQuery() {
        // With OR REPLACE, a record whose threadId equals an existing `_id` replaces that row
        // instead of failing. The column order here fixes bind indexes 1 to 14. Adding or moving a
        // column means renumbering the bind calls in both the insert and update adapters.
        return "INSERT OR REPLACE INTO `SQL_TEXT` (`CREATETIME`,`DESCRIBE`,`FONTCOLOR`,`FONTSIZE`,`GUID`,`_id`,`LAT`,`LNG`,`NAME`,`ROTATE`,`SHOW`,`TEXT_TO_FILE_ID`,`TEXT_TO_OL_FILE_ID`,`UPDATETIME`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Field-to-column mapping, by parameter index: eventDate to CREATETIME, message to DESCRIBE,
      // level to FONTCOLOR, flags to FONTSIZE, tag to GUID, threadId to `_id`, durationMs to LAT,
      // progress to LNG, source to NAME, weight to ROTATE, success to SHOW, startedAt to
      // TEXT_TO_FILE_ID, finishedAt to TEXT_TO_OL_FILE_ID, expiresDate to UPDATETIME. Field and
      // column names do not match, so keep this list in step with the readers below. Every null
      // field is bound as SQL NULL, never as a default value.
      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final LogRecord entity) {
        // eventDate goes through DateConverter.toLong, and a null result from the converter is
        // written as SQL NULL.
        final Long _tmp = DateConverter.toLong(entity.eventDate);
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, _tmp);
        }
        if (entity.message == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.message);
        }
        // A null level leaves FONTCOLOR NULL, which the readers turn back into a null level rather
        // than 0.
        if (entity.level == null) {
          statement.bindNull(3);
        } else {
          // level is an Integer and is widened to long for bindLong. The readers bring it back
          // with getInt unchanged.
          statement.bindLong(3, entity.level);
        }
        // flags follows the same Integer-to-long widening as level and is read back through
        // getInt.
        if (entity.flags == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.flags);
        }
        // tag is bound to GUID as text, and a null tag stays NULL in the row.
        if (entity.tag == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.tag);
        }
        // threadId fills `_id`, the column that every delete, update and lookup in this class keys
        // on.
        if (entity.threadId == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.threadId);
        }
        if (entity.durationMs == null) {
          statement.bindNull(7);
        } else {
          // bindDouble stores LAT as REAL, and the readers read it back with getDouble.
          statement.bindDouble(7, entity.durationMs);
        }
        if (entity.progress == null) {
          statement.bindNull(8);
        } else {
          // progress fills LNG in the same way that durationMs fills LAT, as a REAL.
          statement.bindDouble(8, entity.progress);
        }
        if (entity.source == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.source);
        }
        if (entity.weight == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, entity.weight);
        }
        // SHOW is stored as 0/1
        final Integer _tmp_1;
        // A null success is stored as NULL rather than 0. This keeps "unknown" and false distinct
        // when the row is read back.
        if (entity.success == null) {
          _tmp_1 = null;
        } else {
          // true becomes 1 and false becomes 0. For example, success = false is stored as 0, and
          // findAllByFlag(false) matches that row.
          _tmp_1 = entity.success ? 1 : 0;
        }
        // The Integer temporary lets one null check cover both a missing success and the bind. A 1
        // or 0 is widened to long for bindLong.
        if (_tmp_1 == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, _tmp_1);
        }
        // startedAt fills TEXT_TO_FILE_ID, the column that findAllByGroupId filters on.
        if (entity.startedAt == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.startedAt);
        }
        // finishedAt fills TEXT_TO_OL_FILE_ID, the column that findAllByParentId filters on.
        if (entity.finishedAt == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.finishedAt);
        }
        // expiresDate is converted the same way as eventDate and fills UPDATETIME.
        final Long _tmp_2 = DateConverter.toLong(entity.expiresDate);
        if (_tmp_2 == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, _tmp_2);
        }
      }
    };
    // Deletes by key only, and the record's other fields play no part. A stale copy that still has
    // the right threadId removes the current row.
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<LogRecord>(__db) {
      @Override
      protected String createQuery() {
        // Backticks quote the names here. The raw deleteById statement targets the same table and
        // column without quotes.
        return "DELETE FROM `SQL_TEXT` WHERE `_id` = ?";
      }

      // Only threadId is bound because it is the field stored in the `_id` column. When threadId
      // is null the statement compares `_id = NULL`, which SQL never treats as true. No row is
      // deleted and delete returns 0.
      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final LogRecord entity) {
        if (entity.threadId == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.threadId);
        }
      }
    };
    // Rewrites every column of the matching row, so any field left null in the record overwrites
    // the stored value with NULL.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<LogRecord>(__db) {
      @Override
      protected String createQuery() {
        // With OR ABORT, a constraint violation ends this statement with an exception. Because
        // update calls setTransactionSuccessful only after handle returns, endTransaction then
        // rolls the transaction back.
        return "UPDATE OR ABORT `SQL_TEXT` SET `CREATETIME` = ?,`DESCRIBE` = ?,`FONTCOLOR` = ?,`FONTSIZE` = ?,`GUID` = ?,`_id` = ?,`LAT` = ?,`LNG` = ?,`NAME` = ?,`ROTATE` = ?,`SHOW` = ?,`TEXT_TO_FILE_ID` = ?,`TEXT_TO_OL_FILE_ID` = ?,`UPDATETIME` = ? WHERE `_id` = ?";
      }

      // Binds the fourteen SET values in the same order as the INSERT, then binds threadId again
      // as parameter 15 for the WHERE clause. Parameter 6 writes `_id` back to that same threadId
      // value, so this path never moves a row to another key. A null threadId matches no row and
      // update returns 0.
      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final LogRecord entity) {
        final Long _tmp = DateConverter.toLong(entity.eventDate);
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, _tmp);
        }
        if (entity.message == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.message);
        }
        if (entity.level == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.level);
        }
        if (entity.flags == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.flags);
        }
        if (entity.tag == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.tag);
        }
        if (entity.threadId == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.threadId);
        }
        if (entity.durationMs == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, entity.durationMs);
        }
        if (entity.progress == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, entity.progress);
        }
        if (entity.source == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.source);
        }
        if (entity.weight == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, entity.weight);
        }
        // success becomes 1, 0 or NULL exactly as in the insert adapter.
        final Integer _tmp_1;
        if (entity.success == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = entity.success ? 1 : 0;
        }
        if (_tmp_1 == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, _tmp_1);
        }
        if (entity.startedAt == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.startedAt);
        }
        if (entity.finishedAt == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.finishedAt);
        }
        // UPDATETIME takes expiresDate through DateConverter, as in the insert adapter.
        final Long _tmp_2 = DateConverter.toLong(entity.expiresDate);
        if (_tmp_2 == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, _tmp_2);
        }
        // WHERE `_id` = ?
        if (entity.threadId == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.threadId);
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SQL_TEXT";
        return _query;
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Takes the key directly, so no LogRecord is needed. Because id is a primitive long, this
        // path never binds NULL the way delete(LogRecord) can.
        final String _query = "DELETE FROM SQL_TEXT WHERE _id = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces the row and returns the id reported by insertAndReturnId. The transaction
   * is marked successful only after the insert returns, so an exception leaves it to be rolled
   * back in endTransaction.
   */
  @Override
  public long insert(final LogRecord log) {
    // Room fails here when the call is made inside a suspending transaction, where this blocking
    // write must not run.
    database.assertNotSuspendingTransaction();
    // If this call is nested in an outer transaction, a failure that skips
    // setTransactionSuccessful makes the outer transaction fail too. Android's nested transactions
    // commit only when every level is marked successful.
    database.beginTransaction();
    try {
      // insertAndReturnId executes the INSERT OR REPLACE and returns the row id that SQLite
      // reports for the written row.
      final long _result = insertAdapter.insertAndReturnId(log);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns the number of rows removed, 0 when threadId is null or no row has that `_id`.
   */
  @Override
  public int delete(final LogRecord log) {
    // The same guard, transaction and success mark as in insert apply here and in update, so a
    // statement that throws leaves the table as it was.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      final int _result = deleteAdapter.handle(log);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      // Ending the transaction in finally runs even when handle throws, so the connection is never
      // left inside an open transaction.
      database.endTransaction();
    }
  }

  /**
   * Returns the number of rows changed, 0 when no row has the record's `_id`.
   */
  @Override
  public int update(final LogRecord log) {
    // Only threadId decides which row is touched. A record with threadId 7 overwrites row 7 with
    // all of its own fields, whatever that row held before.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The count comes from the UPDATE itself. A row whose stored values already equal the
      // record's still counts as changed, because SQLite counts every row matched by the WHERE
      // clause.
      final int _result = updateAdapter.handle(log);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Deletes the row whose `_id` equals id and returns the number of rows removed, 0 when none
   * matches.
   */
  @Override
  public int deleteById(final long id) {
    // The guard runs before acquire, so a call inside a suspending transaction throws without
    // touching the shared statement.
    database.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction begins. The outer finally
    // returns it to the pool even when the transaction throws. It runs only after endTransaction,
    // so the statement is never handed back while still executing.
    final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    int _argIndex = 1;
    // SQLite parameters are numbered from 1. For deleteById(42) the statement runs as DELETE FROM
    // SQL_TEXT WHERE _id = 42.
    _stmt.bindLong(_argIndex, id);
    try {
      database.beginTransaction();
      try {
        // executeUpdateDelete returns how many rows the DELETE removed, for example 0 when no row
        // has that id.
        final int _result = _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
        return _result;
      } finally {
        database.endTransaction();
      }
    } finally {
      deleteByIdStatement.release(_stmt);
    }
  }

  /**
   * Returns the row whose `_id` equals id, or null when there is none. LIMIT 1 stops the read
   * after the first match.
   */
  @Override
  public LogRecord findById(final long id) {
    final String _sql = "SELECT * FROM SQL_TEXT WHERE _id = ? LIMIT 1";
    // The second argument is the number of placeholders in the SQL and must match them.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // id is a primitive long, so unlike threadId it is never NULL, and the lookup always compares
    // against a number.
    _statement.bindLong(_argIndex, id);
    // The guard runs after binding but before any database access, because the read blocks the
    // calling thread.
    database.assertNotSuspendingTransaction();
    // With false, DBUtil returns the cursor without copying it first, and null passes no
    // cancellation signal. Rows are then read from the live cursor inside the try below.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Columns are looked up by name because SELECT * gives no fixed column order. Each column
      // maps to the same field as in the adapters' bind order.
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATETIME");
      final int _cursorIndexOfDescribe = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIBE");
      final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "FONTCOLOR");
      final int _cursorIndexOfFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "FONTSIZE");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
      // Each lookup throws when its column is missing from the result, so a table lacking any of
      // these fourteen names fails before a single row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "LAT");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "LNG");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
      final int _cursorIndexOfRotate = CursorUtil.getColumnIndexOrThrow(_cursor, "ROTATE");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "SHOW");
      final int _cursorIndexOfTextToFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "TEXT_TO_FILE_ID");
      final int _cursorIndexOfTextToOlFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "TEXT_TO_OL_FILE_ID");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
      final LogRecord _result;
      // moveToFirst is false for an empty result, which is how an unknown id becomes a null
      // return. With LIMIT 1 the cursor holds at most one row, so only that row is mapped.
      if (_cursor.moveToFirst()) {
        _result = new LogRecord();
        // Each column is checked with isNull before it is read, because the primitive getters
        // cannot return null. This keeps NULL distinct from 0 in every nullable field.
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        // A NULL CREATETIME reaches DateConverter.toDate as null, and eventDate is whatever the
        // converter returns for that.
        _result.eventDate = DateConverter.toDate(_tmp);
        if (_cursor.isNull(_cursorIndexOfDescribe)) {
          _result.message = null;
        } else {
          _result.message = _cursor.getString(_cursorIndexOfDescribe);
        }
        if (_cursor.isNull(_cursorIndexOfFontColor)) {
          _result.level = null;
        } else {
          // FONTCOLOR was written from the Integer level with bindLong, so getInt returns the same
          // value for rows that this class wrote.
          _result.level = _cursor.getInt(_cursorIndexOfFontColor);
        }
        if (_cursor.isNull(_cursorIndexOfFontSize)) {
          _result.flags = null;
        } else {
          _result.flags = _cursor.getInt(_cursorIndexOfFontSize);
        }
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _result.tag = null;
        } else {
          _result.tag = _cursor.getString(_cursorIndexOfGuid);
        }
        // `_id` is read into threadId. A record that comes back with threadId null cannot be
        // targeted by delete or update.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.threadId = null;
        } else {
          _result.threadId = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfLat)) {
          _result.durationMs = null;
        } else {
          // LAT is read with getDouble, which matches the bindDouble used when it was written.
          _result.durationMs = _cursor.getDouble(_cursorIndexOfLat);
        }
        if (_cursor.isNull(_cursorIndexOfLng)) {
          _result.progress = null;
        } else {
          _result.progress = _cursor.getDouble(_cursorIndexOfLng);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.source = null;
        } else {
          _result.source = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfRotate)) {
          _result.weight = null;
        } else {
          // ROTATE is written with bindDouble from the float weight and read back with getFloat.
          // Widening a float to double is exact, so a value written by this class returns
          // unchanged. A REAL stored elsewhere with more precision is narrowed to float.
          _result.weight = _cursor.getFloat(_cursorIndexOfRotate);
        }
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfShow)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfShow);
        }
        // Any nonzero SHOW value reads back as true, and NULL stays null. This reverses the 0/1
        // encoding used by the adapters.
        _result.success = _tmp_1 == null ? null : _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfTextToFileId)) {
          _result.startedAt = null;
        } else {
          // TEXT_TO_FILE_ID goes back into startedAt as a long, the reverse of the bindLong at
          // parameter 12.
          _result.startedAt = _cursor.getLong(_cursorIndexOfTextToFileId);
        }
        if (_cursor.isNull(_cursorIndexOfTextToOlFileId)) {
          _result.finishedAt = null;
        } else {
          _result.finishedAt = _cursor.getLong(_cursorIndexOfTextToOlFileId);
        }
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        // UPDATETIME returns to expiresDate through the same converter as CREATETIME.
        _result.expiresDate = DateConverter.toDate(_tmp_2);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, so nothing still reads from a
      // released query. Both steps run even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the records whose TEXT_TO_FILE_ID, the column behind startedAt, equals fileId, in
   * ascending `_id` order. The result is an empty list, never null, when nothing matches.
   */
  @Override
  public List<LogRecord> findAllByGroupId(final long fileId) {
    // ORDER BY _id ASC gives the returned list a fixed order. Without it, SQLite may return the
    // matching rows in any order.
    final String _sql = "SELECT * FROM SQL_TEXT WHERE TEXT_TO_FILE_ID = ? ORDER BY _id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // fileId is compared against TEXT_TO_FILE_ID as an integer, so rows where that column is NULL
    // never match.
    _statement.bindLong(_argIndex, fileId);
    database.assertNotSuspendingTransaction();
    // The cursor is handled as in findById: no copy and no cancellation, then it is closed and the
    // query released in the finally.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indexes are resolved once per query, before the loop, so each row costs only
      // index-based reads.
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATETIME");
      final int _cursorIndexOfDescribe = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIBE");
      final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "FONTCOLOR");
      final int _cursorIndexOfFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "FONTSIZE");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "LAT");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "LNG");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
      final int _cursorIndexOfRotate = CursorUtil.getColumnIndexOrThrow(_cursor, "ROTATE");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "SHOW");
      final int _cursorIndexOfTextToFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "TEXT_TO_FILE_ID");
      final int _cursorIndexOfTextToOlFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "TEXT_TO_OL_FILE_ID");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
      // Sizing the list from getCount avoids regrowing it while the rows are copied.
      final List<LogRecord> _result = new ArrayList<LogRecord>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once. Three matching
      // rows give three passes, and the body never runs for an empty result.
      while (_cursor.moveToNext()) {
        final LogRecord _item;
        _item = new LogRecord();
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        // From here on, each row is mapped with exactly the column-to-field rules of findById. A
        // change to the mapping must be made in all five readers.
        _item.eventDate = DateConverter.toDate(_tmp);
        if (_cursor.isNull(_cursorIndexOfDescribe)) {
          _item.message = null;
        } else {
          _item.message = _cursor.getString(_cursorIndexOfDescribe);
        }
        if (_cursor.isNull(_cursorIndexOfFontColor)) {
          _item.level = null;
        } else {
          _item.level = _cursor.getInt(_cursorIndexOfFontColor);
        }
        if (_cursor.isNull(_cursorIndexOfFontSize)) {
          _item.flags = null;
        } else {
          _item.flags = _cursor.getInt(_cursorIndexOfFontSize);
        }
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item.tag = null;
        } else {
          _item.tag = _cursor.getString(_cursorIndexOfGuid);
        }
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.threadId = null;
        } else {
          _item.threadId = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfLat)) {
          _item.durationMs = null;
        } else {
          _item.durationMs = _cursor.getDouble(_cursorIndexOfLat);
        }
        if (_cursor.isNull(_cursorIndexOfLng)) {
          _item.progress = null;
        } else {
          _item.progress = _cursor.getDouble(_cursorIndexOfLng);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.source = null;
        } else {
          _item.source = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfRotate)) {
          _item.weight = null;
        } else {
          _item.weight = _cursor.getFloat(_cursorIndexOfRotate);
        }
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfShow)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfShow);
        }
        _item.success = _tmp_1 == null ? null : _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfTextToFileId)) {
          _item.startedAt = null;
        } else {
          // Every item here has startedAt equal to fileId, because TEXT_TO_FILE_ID is the column
          // this query filtered on.
          _item.startedAt = _cursor.getLong(_cursorIndexOfTextToFileId);
        }
        if (_cursor.isNull(_cursorIndexOfTextToOlFileId)) {
          _item.finishedAt = null;
        } else {
          _item.finishedAt = _cursor.getLong(_cursorIndexOfTextToOlFileId);
        }
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.expiresDate = DateConverter.toDate(_tmp_2);
        // Rows are added in cursor order, which is ascending `_id`.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Works like findAllByGroupId but filters on TEXT_TO_OL_FILE_ID, the column behind finishedAt.
   * The result is in ascending `_id` order and is an empty list when nothing matches.
   */
  @Override
  public List<LogRecord> findAllByParentId(final long parentId) {
    // Same as findAllByGroupId except for the filter column. The two methods differ only in this
    // SQL string and the bound value.
    final String _sql = "SELECT * FROM SQL_TEXT WHERE TEXT_TO_OL_FILE_ID = ? ORDER BY _id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // parentId is matched against TEXT_TO_OL_FILE_ID, which holds finishedAt, so a record with
    // finishedAt null never appears here.
    _statement.bindLong(_argIndex, parentId);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATETIME");
      final int _cursorIndexOfDescribe = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIBE");
      final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "FONTCOLOR");
      final int _cursorIndexOfFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "FONTSIZE");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "LAT");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "LNG");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
      final int _cursorIndexOfRotate = CursorUtil.getColumnIndexOrThrow(_cursor, "ROTATE");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "SHOW");
      final int _cursorIndexOfTextToFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "TEXT_TO_FILE_ID");
      final int _cursorIndexOfTextToOlFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "TEXT_TO_OL_FILE_ID");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
      final List<LogRecord> _result = new ArrayList<LogRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LogRecord _item;
        _item = new LogRecord();
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _item.eventDate = DateConverter.toDate(_tmp);
        if (_cursor.isNull(_cursorIndexOfDescribe)) {
          _item.message = null;
        } else {
          _item.message = _cursor.getString(_cursorIndexOfDescribe);
        }
        if (_cursor.isNull(_cursorIndexOfFontColor)) {
          _item.level = null;
        } else {
          _item.level = _cursor.getInt(_cursorIndexOfFontColor);
        }
        if (_cursor.isNull(_cursorIndexOfFontSize)) {
          _item.flags = null;
        } else {
          _item.flags = _cursor.getInt(_cursorIndexOfFontSize);
        }
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item.tag = null;
        } else {
          _item.tag = _cursor.getString(_cursorIndexOfGuid);
        }
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.threadId = null;
        } else {
          _item.threadId = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfLat)) {
          _item.durationMs = null;
        } else {
          _item.durationMs = _cursor.getDouble(_cursorIndexOfLat);
        }
        if (_cursor.isNull(_cursorIndexOfLng)) {
          _item.progress = null;
        } else {
          _item.progress = _cursor.getDouble(_cursorIndexOfLng);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.source = null;
        } else {
          _item.source = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfRotate)) {
          _item.weight = null;
        } else {
          _item.weight = _cursor.getFloat(_cursorIndexOfRotate);
        }
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfShow)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfShow);
        }
        _item.success = _tmp_1 == null ? null : _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfTextToFileId)) {
          _item.startedAt = null;
        } else {
          _item.startedAt = _cursor.getLong(_cursorIndexOfTextToFileId);
        }
        if (_cursor.isNull(_cursorIndexOfTextToOlFileId)) {
          _item.finishedAt = null;
        } else {
          // Every item here has finishedAt equal to parentId, because that column is the filter.
          _item.finishedAt = _cursor.getLong(_cursorIndexOfTextToOlFileId);
        }
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.expiresDate = DateConverter.toDate(_tmp_2);
        _result.add(_item);
      }
      // The list is created before the loop, so an empty list rather than null comes back when no
      // row matches.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row in ascending `_id` order. An empty table gives an empty list.
   */
  @Override
  public List<LogRecord> getAll() {
    // There is no WHERE clause, so every row of SQL_TEXT is returned, including rows with NULL in
    // any column. ASC ordering puts any NULL `_id` first, because SQLite sorts NULL before every
    // number.
    final String _sql = "SELECT * FROM SQL_TEXT ORDER BY _id ASC";
    // No placeholders, so zero bind arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // The whole table is read through one cursor, and every row is copied into memory in the list
    // below.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATETIME");
      final int _cursorIndexOfDescribe = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIBE");
      final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "FONTCOLOR");
      final int _cursorIndexOfFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "FONTSIZE");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "LAT");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "LNG");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
      final int _cursorIndexOfRotate = CursorUtil.getColumnIndexOrThrow(_cursor, "ROTATE");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "SHOW");
      final int _cursorIndexOfTextToFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "TEXT_TO_FILE_ID");
      final int _cursorIndexOfTextToOlFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "TEXT_TO_OL_FILE_ID");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
      final List<LogRecord> _result = new ArrayList<LogRecord>(_cursor.getCount());
      // Each pass builds a fresh LogRecord, so no two list entries share an object.
      while (_cursor.moveToNext()) {
        final LogRecord _item;
        _item = new LogRecord();
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _item.eventDate = DateConverter.toDate(_tmp);
        if (_cursor.isNull(_cursorIndexOfDescribe)) {
          _item.message = null;
        } else {
          _item.message = _cursor.getString(_cursorIndexOfDescribe);
        }
        if (_cursor.isNull(_cursorIndexOfFontColor)) {
          _item.level = null;
        } else {
          _item.level = _cursor.getInt(_cursorIndexOfFontColor);
        }
        if (_cursor.isNull(_cursorIndexOfFontSize)) {
          _item.flags = null;
        } else {
          _item.flags = _cursor.getInt(_cursorIndexOfFontSize);
        }
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item.tag = null;
        } else {
          _item.tag = _cursor.getString(_cursorIndexOfGuid);
        }
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.threadId = null;
        } else {
          _item.threadId = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfLat)) {
          _item.durationMs = null;
        } else {
          _item.durationMs = _cursor.getDouble(_cursorIndexOfLat);
        }
        if (_cursor.isNull(_cursorIndexOfLng)) {
          _item.progress = null;
        } else {
          _item.progress = _cursor.getDouble(_cursorIndexOfLng);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.source = null;
        } else {
          _item.source = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfRotate)) {
          _item.weight = null;
        } else {
          _item.weight = _cursor.getFloat(_cursorIndexOfRotate);
        }
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfShow)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfShow);
        }
        _item.success = _tmp_1 == null ? null : _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfTextToFileId)) {
          _item.startedAt = null;
        } else {
          _item.startedAt = _cursor.getLong(_cursorIndexOfTextToFileId);
        }
        if (_cursor.isNull(_cursorIndexOfTextToOlFileId)) {
          _item.finishedAt = null;
        } else {
          _item.finishedAt = _cursor.getLong(_cursorIndexOfTextToOlFileId);
        }
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.expiresDate = DateConverter.toDate(_tmp_2);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the records whose SHOW column equals the 0/1 form of show, in ascending `_id` order.
   */
  @Override
  public List<LogRecord> findAllByFlag(final boolean show) {
    // This is the only reader that filters on SHOW. The other readers return rows whatever SHOW
    // holds.
    final String _sql = "SELECT * FROM SQL_TEXT WHERE SHOW = ? ORDER BY _id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // show is bound as 1 or 0 to match the encoding written by the adapters. Rows with a NULL SHOW
    // match neither value. A row holding some other nonzero value reads as true in the other
    // queries but is not returned here for show = true.
    final int _tmp = show ? 1 : 0;
    // With show = true the SQL becomes SHOW = 1, and with false it becomes SHOW = 0.
    _statement.bindLong(_argIndex, _tmp);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATETIME");
      final int _cursorIndexOfDescribe = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIBE");
      final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "FONTCOLOR");
      final int _cursorIndexOfFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "FONTSIZE");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "LAT");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "LNG");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
      final int _cursorIndexOfRotate = CursorUtil.getColumnIndexOrThrow(_cursor, "ROTATE");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "SHOW");
      final int _cursorIndexOfTextToFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "TEXT_TO_FILE_ID");
      final int _cursorIndexOfTextToOlFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "TEXT_TO_OL_FILE_ID");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
      final List<LogRecord> _result = new ArrayList<LogRecord>(_cursor.getCount());
      // Rows arrive in ascending `_id`. For show = false, only rows stored with SHOW = 0 are
      // visited.
      while (_cursor.moveToNext()) {
        final LogRecord _item;
        _item = new LogRecord();
        // The temporaries are numbered from _tmp_1 here because _tmp already holds the bound flag
        // in this method.
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _item.eventDate = DateConverter.toDate(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfDescribe)) {
          _item.message = null;
        } else {
          _item.message = _cursor.getString(_cursorIndexOfDescribe);
        }
        if (_cursor.isNull(_cursorIndexOfFontColor)) {
          _item.level = null;
        } else {
          _item.level = _cursor.getInt(_cursorIndexOfFontColor);
        }
        if (_cursor.isNull(_cursorIndexOfFontSize)) {
          _item.flags = null;
        } else {
          _item.flags = _cursor.getInt(_cursorIndexOfFontSize);
        }
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item.tag = null;
        } else {
          _item.tag = _cursor.getString(_cursorIndexOfGuid);
        }
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.threadId = null;
        } else {
          _item.threadId = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfLat)) {
          _item.durationMs = null;
        } else {
          _item.durationMs = _cursor.getDouble(_cursorIndexOfLat);
        }
        if (_cursor.isNull(_cursorIndexOfLng)) {
          _item.progress = null;
        } else {
          _item.progress = _cursor.getDouble(_cursorIndexOfLng);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.source = null;
        } else {
          _item.source = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfRotate)) {
          _item.weight = null;
        } else {
          _item.weight = _cursor.getFloat(_cursorIndexOfRotate);
        }
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfShow)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfShow);
        }
        // Every returned row has SHOW equal to the bound value, so success here is never null. It
        // is true for show = true and false for show = false.
        _item.success = _tmp_2 == null ? null : _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfTextToFileId)) {
          _item.startedAt = null;
        } else {
          _item.startedAt = _cursor.getLong(_cursorIndexOfTextToFileId);
        }
        if (_cursor.isNull(_cursorIndexOfTextToOlFileId)) {
          _item.finishedAt = null;
        } else {
          _item.finishedAt = _cursor.getLong(_cursorIndexOfTextToOlFileId);
        }
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.expiresDate = DateConverter.toDate(_tmp_3);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No Room type converters are declared for this DAO. DateConverter is called directly in the
   * adapters and the readers.
   */
  public static List<Class<?>> emptyList() {
    // Collections.emptyList returns a shared immutable list, so callers cannot add converter
    // classes to it.
    return Collections.emptyList();
  }
}
