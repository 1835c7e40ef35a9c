/*
 * Stores RangeRecord objects in the PICTURE_DATA table, with id, path and pointId mapped directly
 * to _id, PATH and POINT_ID. The constructor prepares an insertion adapter, deletion and update
 * adapters keyed on _id, and shared DELETE statements. Each write method runs one adapter or
 * statement inside a transaction that commits only when it finishes without throwing. Reads bind
 * their argument to a pooled RoomSQLiteQuery, find columns by name and build new records,
 * returning null for a missing id and lists ordered by _id for getAll and findByPointId.
 * findByPointId and deleteByPointId let callers read or remove all pictures attached to one point
 * id.
 */
package app.circle.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.circle.model.RangeRecord;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Final PictureDataDao implementation tied to the single RoomDatabase given to its constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PictureDataDaoImpl implements PictureDataDao {
    // Database that supplies the transactions each write method opens and ends, and against which
    // every adapter and statement is created.
    private final RoomDatabase __db;

    // INSERT OR REPLACE adapter: a record whose _id already exists overwrites that row instead of
    // raising a conflict.
    private final EntityInsertionAdapter<RangeRecord> __insertionAdapterOfPictureRecord;

    // Deletes a single row chosen only by the entity's id.
    private final EntityDeletionOrUpdateAdapter<RangeRecord> __deletionAdapterOfPictureRecord;

    // Rewrites all three columns of the row whose _id equals the entity's id.
    private final EntityDeletionOrUpdateAdapter<RangeRecord> __updateAdapterOfPictureRecord;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    // Statement that removes every row with a given POINT_ID; acquired and released by
    // deleteByPointId.
    private final SharedSQLiteStatement __preparedStmtOfDeleteByPointId;

    public PictureDataDaoImpl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPictureRecord = new EntityInsertionAdapter<RangeRecord>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // Bind positions follow this column list: 1 _id, 2 PATH, 3 POINT_ID.
                return "INSERT OR REPLACE INTO `PICTURE_DATA` (`_id`,`PATH`,`POINT_ID`) VALUES (?,?,?)";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final RangeRecord entity) {
                // A null field is bound as NULL, since bindLong and bindString take no null;
                // non-null fields are bound by their type.
                if (entity.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.id);
                }
                if (entity.path == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.path);
                }
                if (entity.pointId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.pointId);
                }
            }
        };
        this.__deletionAdapterOfPictureRecord = new EntityDeletionOrUpdateAdapter<RangeRecord>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                return "DELETE FROM `PICTURE_DATA` WHERE `_id` = ?";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final RangeRecord entity) {
                // With a null id the WHERE clause compares _id to NULL, which matches no row, so
                // delete returns 0.
                if (entity.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.id);
                }
            }
        };
        this.__updateAdapterOfPictureRecord = new EntityDeletionOrUpdateAdapter<RangeRecord>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // OR ABORT stops the statement on a constraint violation and throws, which skips
                // setTransactionSuccessful in update and rolls the transaction back.
                return "UPDATE OR ABORT `PICTURE_DATA` SET `_id` = ?,`PATH` = ?,`POINT_ID` = ? WHERE `_id` = ?";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final RangeRecord entity) {
                if (entity.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.id);
                }
                if (entity.path == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.path);
                }
                if (entity.pointId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.pointId);
                }
                // Position 4 repeats id for the WHERE clause; it equals position 1, so the row
                // keeps its key and is the one found.
                if (entity.id == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, entity.id);
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                final String _query = "DELETE FROM PICTURE_DATA";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                final String _query = "DELETE FROM PICTURE_DATA WHERE _id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByPointId = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                final String _query = "DELETE FROM PICTURE_DATA WHERE POINT_ID = ?";
                return _query;
            }
        };
    }

    // Inserts or replaces one picture and returns the row id from insertAndReturnId; an exception
    // skips setTransactionSuccessful, so endTransaction rolls the insert back.
    @Override
    public long insert(final RangeRecord picture) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfPictureRecord.insertAndReturnId(picture);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    // Removes all pictures attached to pointId in one statement and returns how many rows went;
    // for example, three rows with POINT_ID 7 give 3 for pointId 7, and an unused pointId gives 0.
    @Override
    public int deleteByPointId(final long pointId) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released in the outer
        // finally, so it goes back to Room even when execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPointId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, pointId);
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
            __preparedStmtOfDeleteByPointId.release(_stmt);
        }
    }

    // Deletes the row matching picture.id; path and pointId play no part, and the returned total
    // is the count handle reports.
    @Override
    public int delete(final RangeRecord picture) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            _total += __deletionAdapterOfPictureRecord.handle(picture);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    // Returns the number of rows the update adapter changed, 0 when no row has _id equal to
    // picture.id.
    @Override
    public int update(final RangeRecord picture) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            _total += __updateAdapterOfPictureRecord.handle(picture);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    // Returns the picture with the given _id, or null when moveToFirst finds no row.
    @Override
    public RangeRecord findById(final long id) {
        final String _sql = "SELECT * FROM PICTURE_DATA WHERE _id = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        // Runs without a cancellation signal; the cursor and the pooled query are released in the
        // finally block even if mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Looking columns up by name keeps the mapping right whatever column order SELECT *
            // yields.
            final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndex(_cursor, "PATH");
            final int _cursorIndexOfPointId = CursorUtil.getColumnIndex(_cursor, "POINT_ID");
            final RangeRecord _result;
            if (_cursor.moveToFirst()) {
                _result = new RangeRecord();
                // A NULL column stays null in the Long and String fields instead of becoming 0 or
                // an empty string.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.id = null;
                } else {
                    _result.id = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _result.path = null;
                } else {
                    _result.path = _cursor.getString(_cursorIndexOfPath);
                }
                if (_cursor.isNull(_cursorIndexOfPointId)) {
                    _result.pointId = null;
                } else {
                    _result.pointId = _cursor.getLong(_cursorIndexOfPointId);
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

    // Lists every picture in ascending _id order; an empty table gives an empty ArrayList, never
    // null.
    @Override
    public List<RangeRecord> getAll() {
        final String _sql = "SELECT * FROM PICTURE_DATA ORDER BY _id ASC";
        // Zero argument slots because this query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndex(_cursor, "PATH");
            final int _cursorIndexOfPointId = CursorUtil.getColumnIndex(_cursor, "POINT_ID");
            // Presized to the cursor's row count so adding the rows does not grow the list.
            final List<RangeRecord> _result = new ArrayList<RangeRecord>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row once and the
            // loop body never runs on an empty result.
            while (_cursor.moveToNext()) {
                final RangeRecord _item;
                _item = new RangeRecord();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _item.path = null;
                } else {
                    _item.path = _cursor.getString(_cursorIndexOfPath);
                }
                if (_cursor.isNull(_cursorIndexOfPointId)) {
                    _item.pointId = null;
                } else {
                    _item.pointId = _cursor.getLong(_cursorIndexOfPointId);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<RangeRecord> findByPointId(final long pointId) {
        // Lists the pictures whose POINT_ID equals pointId in ascending _id order, or an empty
        // list when none match.
        final String _sql = "SELECT * FROM PICTURE_DATA WHERE POINT_ID = ? ORDER BY _id ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // pointId is a primitive long, so this query cannot match rows whose POINT_ID is NULL.
        _statement.bindLong(_argIndex, pointId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndex(_cursor, "PATH");
            final int _cursorIndexOfPointId = CursorUtil.getColumnIndex(_cursor, "POINT_ID");
            final List<RangeRecord> _result = new ArrayList<RangeRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RangeRecord _item;
                _item = new RangeRecord();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _item.path = null;
                } else {
                    _item.path = _cursor.getString(_cursorIndexOfPath);
                }
                // POINT_ID is read into a Long, so a NULL column stays null instead of becoming 0.
                if (_cursor.isNull(_cursorIndexOfPointId)) {
                    _item.pointId = null;
                } else {
                    _item.pointId = _cursor.getLong(_cursorIndexOfPointId);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query run whether the loop completes or
            // throws.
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
