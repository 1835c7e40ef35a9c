/*
 * Maps ItemRecord objects to rows of the OLFILES table through Room's statement adapters and
 * pooled queries. The constructor builds an insertion adapter, deletion and update adapters and
 * shared statements. Each write method runs one adapter or statement inside its own transaction,
 * marks it successful and ends it in a finally block, so a thrown exception rolls the change back.
 * Reads bind their argument to a pooled RoomSQLiteQuery, find columns by name and copy at most one
 * row into a new ItemRecord, returning null when nothing matches. Fields are stored under
 * differently named columns: createdAt in ANCHOR, title in DATE, ownerId in _id, summary in
 * MAPNAME, versionCode in MARKERID, sortOrder in NUM and notes in TITLE, and both reads apply the
 * same mapping back.
 */
package app.circle.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import converter.DateConverter;
import app.circle.model.ItemRecord;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * Final KeyedEntityDao implementation for ItemRecord, tied to the single RoomDatabase given to its
 * constructor; every adapter and statement it holds is created against that database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OlFileDaoImpl implements KeyedEntityDao {
    // Database that supplies the transactions each method opens and ends, and against which all
    // adapters and shared statements below are created.
    private final RoomDatabase __db;

    // Writes all seven columns with INSERT OR REPLACE, so inserting a record whose _id, or another
    // unique key, already exists replaces that row instead of failing.
    private final EntityInsertionAdapter<ItemRecord> __insertionAdapterOfOlFileRecord;

    // Deletes a single row chosen only by the entity's ownerId, which is the field stored in _id.
    private final EntityDeletionOrUpdateAdapter<ItemRecord> __deletionAdapterOfOlFileRecord;

    // Rewrites every column of the row whose _id equals the entity's ownerId.
    private final EntityDeletionOrUpdateAdapter<ItemRecord> __updateAdapterOfOlFileRecord;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    // Reusable DELETE by _id statement; each acquire must be paired with a release so the
    // statement can be handed out again.
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    // Creates each adapter and shared statement against the same database, so all writes go
    // through that database's transactions.
    public OlFileDaoImpl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfOlFileRecord = new EntityInsertionAdapter<ItemRecord>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // The column order here fixes the bind positions used below: 1 ANCHOR, 2 DATE, 3
                // _id, 4 MAPNAME, 5 MARKERID, 6 NUM, 7 TITLE.
                return "INSERT OR REPLACE INTO `OLFILES` (`ANCHOR`,`DATE`,`_id`,`MAPNAME`,`MARKERID`,`NUM`,`TITLE`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final ItemRecord entity) {
                // createdAt is first turned into a nullable Long by DateConverter; a null result
                // is bound as SQL NULL rather than a number.
                final Long _tmp;
                _tmp = DateConverter.toTimestamp(entity.createdAt);
                if (_tmp == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, _tmp);
                }
                // Every nullable field gets an explicit bindNull when absent, because bindString
                // and bindLong take no null; title goes into DATE and ownerId into _id.
                if (entity.title == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.title);
                }
                if (entity.ownerId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.ownerId);
                }
                if (entity.summary == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.summary);
                }
                // versionCode and sortOrder are Integer fields bound with bindLong by widening;
                // the reads below bring them back with getInt.
                if (entity.versionCode == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, entity.versionCode);
                }
                if (entity.sortOrder == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, entity.sortOrder);
                }
                // notes is written into TITLE, the column findByKey searches on.
                if (entity.notes == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.notes);
                }
            }
        };
        this.__deletionAdapterOfOlFileRecord = new EntityDeletionOrUpdateAdapter<ItemRecord>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                return "DELETE FROM `OLFILES` WHERE `_id` = ?";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final ItemRecord entity) {
                // A null ownerId binds NULL, and `_id = NULL` is never true in SQL, so such a
                // delete removes nothing and returns 0.
                if (entity.ownerId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.ownerId);
                }
            }
        };
        this.__updateAdapterOfOlFileRecord = new EntityDeletionOrUpdateAdapter<ItemRecord>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // OR ABORT makes a constraint violation fail this statement and throw, so
                // setTransactionSuccessful in update is skipped and the transaction rolls back;
                // _id is both set and used in the WHERE clause.
                return "UPDATE OR ABORT `OLFILES` SET `ANCHOR` = ?,`DATE` = ?,`_id` = ?,`MAPNAME` = ?,`MARKERID` = ?,`NUM` = ?,`TITLE` = ? WHERE `_id` = ?";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final ItemRecord entity) {
                final Long _tmp;
                _tmp = DateConverter.toTimestamp(entity.createdAt);
                if (_tmp == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, _tmp);
                }
                if (entity.title == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.title);
                }
                // Position 3 sets _id from ownerId, the same value bound at position 8 for the
                // WHERE clause, so the updated row keeps its key.
                if (entity.ownerId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.ownerId);
                }
                if (entity.summary == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.summary);
                }
                if (entity.versionCode == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, entity.versionCode);
                }
                if (entity.sortOrder == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, entity.sortOrder);
                }
                if (entity.notes == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.notes);
                }
                // Must carry the same ownerId as position 3 so the WHERE clause finds the row
                // being rewritten; a null ownerId matches no row and nothing is updated.
                if (entity.ownerId == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, entity.ownerId);
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                final String _query = "DELETE FROM OLFILES";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                final String _query = "DELETE FROM OLFILES WHERE _id = ?";
                return _query;
            }
        };
    }

    // Inserts or replaces one ItemRecord and returns the row id reported by insertAndReturnId; the
    // transaction commits only if that call returns, since endTransaction without
    // setTransactionSuccessful rolls back.
    @Override
    public long insert(final ItemRecord point) {
        // Room's guard against running this blocking call inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfOlFileRecord.insertAndReturnId(point);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    // Removes the row whose _id equals id and returns the affected-row count from
    // executeUpdateDelete, for example 0 when no row has that id.
    @Override
    public int deleteById(final long id) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction begins, and the outer finally
        // releases it even when execution or the transaction throws, so later callers can reuse
        // it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    // Deletes by the record's ownerId alone, ignoring its other fields; handle returns the number
    // of rows removed, which is summed into _total.
    @Override
    public int delete(final ItemRecord point) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            _total += __deletionAdapterOfOlFileRecord.handle(point);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    // Returns the number of rows the update adapter changed, 0 when no row has _id equal to the
    // record's ownerId.
    @Override
    public int update(final ItemRecord point) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            _total += __updateAdapterOfOlFileRecord.handle(point);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    // Reads the row with the given _id and rebuilds an ItemRecord from it, or returns null when no
    // row matches.
    @Override
    public ItemRecord findById(final long id) {
        final String _sql = "SELECT * FROM OLFILES WHERE _id = ? LIMIT 1";
        // Pooled query with one argument slot; it must be released after use, which the finally
        // block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        // Runs the query without a cancellation signal; the returned cursor stays open until the
        // finally block closes it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are located by name once, so the order in which SELECT * returns them does
            // not affect the mapping.
            final int _cursorIndexOfAnchor = CursorUtil.getColumnIndex(_cursor, "ANCHOR");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndex(_cursor, "DATE");
            final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
            final int _cursorIndexOfMapname = CursorUtil.getColumnIndex(_cursor, "MAPNAME");
            final int _cursorIndexOfMarkerid = CursorUtil.getColumnIndex(_cursor, "MARKERID");
            final int _cursorIndexOfNum = CursorUtil.getColumnIndex(_cursor, "NUM");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "TITLE");
            final ItemRecord _result;
            // moveToFirst is false on an empty result, which leads to the null return below.
            if (_cursor.moveToFirst()) {
                _result = new ItemRecord();
                final Long _tmp;
                // ANCHOR is read as a nullable Long and converted back into createdAt by
                // DateConverter, mirroring bind position 1 of the insert.
                if (_cursor.isNull(_cursorIndexOfAnchor)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfAnchor);
                }
                _result.createdAt = DateConverter.fromTimestamp(_tmp);
                // Each remaining column returns to the field it was written from: DATE to title,
                // _id to ownerId, MAPNAME to summary.
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _result.title = null;
                } else {
                    _result.title = _cursor.getString(_cursorIndexOfDate);
                }
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.ownerId = null;
                } else {
                    _result.ownerId = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfMapname)) {
                    _result.summary = null;
                } else {
                    _result.summary = _cursor.getString(_cursorIndexOfMapname);
                }
                // MARKERID and NUM are read with getInt because versionCode and sortOrder are
                // Integer fields.
                if (_cursor.isNull(_cursorIndexOfMarkerid)) {
                    _result.versionCode = null;
                } else {
                    _result.versionCode = _cursor.getInt(_cursorIndexOfMarkerid);
                }
                if (_cursor.isNull(_cursorIndexOfNum)) {
                    _result.sortOrder = null;
                } else {
                    _result.sortOrder = _cursor.getInt(_cursorIndexOfNum);
                }
                // TITLE is read into notes, the same field the insert and update adapters write
                // there.
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _result.notes = null;
                } else {
                    _result.notes = _cursor.getString(_cursorIndexOfTitle);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when reading a column
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the first row whose TITLE column equals summary, using the same column mapping as
    // findById; TITLE is filled from notes, so summary is compared with stored notes values, and
    // without ORDER BY the row LIMIT 1 picks among several matches is unspecified.
    @Override
    public ItemRecord findByKey(final String summary) {
        final String _sql = "SELECT * FROM OLFILES WHERE TITLE = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null summary binds NULL, and `TITLE = NULL` never matches, so the method then returns
        // null.
        if (summary == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, summary);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfAnchor = CursorUtil.getColumnIndex(_cursor, "ANCHOR");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndex(_cursor, "DATE");
            final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
            final int _cursorIndexOfMapname = CursorUtil.getColumnIndex(_cursor, "MAPNAME");
            final int _cursorIndexOfMarkerid = CursorUtil.getColumnIndex(_cursor, "MARKERID");
            final int _cursorIndexOfNum = CursorUtil.getColumnIndex(_cursor, "NUM");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "TITLE");
            final ItemRecord _result;
            if (_cursor.moveToFirst()) {
                _result = new ItemRecord();
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfAnchor)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfAnchor);
                }
                _result.createdAt = DateConverter.fromTimestamp(_tmp);
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _result.title = null;
                } else {
                    _result.title = _cursor.getString(_cursorIndexOfDate);
                }
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.ownerId = null;
                } else {
                    _result.ownerId = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfMapname)) {
                    _result.summary = null;
                } else {
                    _result.summary = _cursor.getString(_cursorIndexOfMapname);
                }
                if (_cursor.isNull(_cursorIndexOfMarkerid)) {
                    _result.versionCode = null;
                } else {
                    _result.versionCode = _cursor.getInt(_cursorIndexOfMarkerid);
                }
                if (_cursor.isNull(_cursorIndexOfNum)) {
                    _result.sortOrder = null;
                } else {
                    _result.sortOrder = _cursor.getInt(_cursorIndexOfNum);
                }
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _result.notes = null;
                } else {
                    _result.notes = _cursor.getString(_cursorIndexOfTitle);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the shared immutable empty list from Collections as a raw List; adding to it throws
    // UnsupportedOperationException.
    @NonNull
    public static List emptyList() {
        return Collections.emptyList();
    }
}
