/*
 * Maps SummaryRecord objects to rows of the SQL_POLYLINE table and back, implementing TrackDao2 on
 * top of a RoomDatabase. Writes go through three entity adapters (insert-or-replace, delete by
 * _id, update by _id) and a shared delete-by-_id statement, each run inside its own transaction so
 * a thrown error rolls the change back. Reads bind one key to a pooled RoomSQLiteQuery, walk the
 * cursor, and copy all fourteen columns into a fresh SummaryRecord per row, turning SQL NULL into
 * null fields. Every cursor and pooled query is closed or released in a finally block, so the
 * order acquire, bind, query, read, release must be kept when editing a method.
 */
package app.circle.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import converter.DateConverter;
import app.circle.model.SummaryRecord;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists in this class are raw List types filled with SummaryRecord, so unchecked-conversion
 * warnings are silenced for the whole class. Every field is final and set once in the constructor;
 * no per-call state is kept in fields.
 */
@SuppressWarnings(value = {"unchecked"})
public final class PolylineDaoImpl implements TrackDao2 {
    // Source of transactions, queries and compiled statements for every method; each adapter below
    // is built with this same instance, so their writes run inside the transactions begun on it
    // here.
    private final RoomDatabase database;
    // Runs the INSERT OR REPLACE built by PolylineInsertionAdapter; used only by insert.
    private final EntityInsertionAdapter insertionAdapter;
    // Deletes by the entity's sourceId, which is bound to _id; used by delete.
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    // Rewrites all fourteen columns of the row whose _id equals the entity's sourceId; used by
    // update.
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    // Holds the statement that removes every row of SQL_POLYLINE, with no WHERE clause.
    private final SharedSQLiteStatement deleteAllStatement;
    // Reusable compiled DELETE keyed on _id; deleteById pairs each acquire with a release so the
    // next caller can reuse it.
    private final SharedSQLiteStatement deleteByIdStatement;

    // Builds every adapter and shared statement against the given database; no SQL runs here,
    // since the statements are compiled when first acquired. The adapters are inner classes, so
    // each also keeps a reference to this DAO.
    public PolylineDaoImpl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new PolylineInsertionAdapter(database);
        deletionAdapter = new PolylineDeletionAdapter(database);
        updateAdapter = new PolylineUpdateAdapter(database);
        deleteAllStatement = new DeleteAllStatement(database);
        deleteByIdStatement = new DeleteByIdStatement(database);
    }

    // Writes one record with INSERT OR REPLACE and returns the SQLite row id of the written row.
    // If the row conflicts with a uniqueness constraint, the old row is replaced rather than the
    // insert failing.
    @Override // app.circle.dao.TrackDao2
    public long insert(final SummaryRecord track) {
        // Guards against this blocking call being made while a suspending (coroutine) transaction
        // is open on the database.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // insertAndReturnId binds the record through PolylineInsertionAdapter.bind and runs
            // the insert; an exception here skips setTransactionSuccessful, so endTransaction
            // rolls back.
            final long result = insertionAdapter.insertAndReturnId(track);
            // Marks the transaction for commit only after the insert has returned; the commit
            // itself happens in endTransaction.
            database.setTransactionSuccessful();
            return result;
        } finally {
            // Always ends the transaction, committing if it was marked successful and rolling back
            // otherwise; without this the database would be left inside an open transaction.
            database.endTransaction();
        }
    }

    // Deletes the row whose _id equals track.sourceId and returns how many rows were removed, e.g.
    // 0 when no row has that _id, and 0 when sourceId is null because _id = NULL never matches.
    @Override // app.circle.dao.TrackDao2
    public int delete(final SummaryRecord track) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle binds through PolylineDeletionAdapter and returns the change count SQLite
            // reports for that one statement.
            final int total = deletionAdapter.handle(track);
            database.setTransactionSuccessful();
            return total;
        } finally {
            database.endTransaction();
        }
    }

    // Removes rows with the given _id using the shared pre-compiled statement instead of an
    // entity, so no SummaryRecord is needed; returns the deleted row count, 0 for an absent id.
    @Override // app.circle.dao.TrackDao2
    public int deleteById(long trackId) {
        database.assertNotSuspendingTransaction();
        // Takes the shared statement for this call; it goes back through release in the outer
        // finally, even if the delete throws, so later calls can reuse it.
        final SupportSQLiteStatement s = deleteByIdStatement.acquire();
        int _argIndex = 1;
        // Binds trackId to the single placeholder in DELETE FROM SQL_POLYLINE WHERE _id = ?; index
        // 1 because SQLite placeholders start at 1.
        s.bindLong(_argIndex, trackId);
        try {
            // Begins the transaction after binding, so the only work inside it is the delete
            // itself.
            database.beginTransaction();
            try {
                // executeUpdateDelete returns the number of rows changed by this statement.
                int _result = s.executeUpdateDelete();
                database.setTransactionSuccessful();
                return _result;
            } finally {
                database.endTransaction();
            }
        } finally {
            // Returns the statement to DeleteByIdStatement for reuse; this runs after
            // endTransaction because the inner finally completes first.
            deleteByIdStatement.release(s);
        }
    }

    // Overwrites every column of the row whose _id equals record.sourceId and returns the rows
    // changed, 0 if there is no such row or sourceId is null. Under OR ABORT a constraint
    // violation throws, and since setTransactionSuccessful is then skipped, the change is rolled
    // back.
    @Override // app.circle.dao.TrackDao2
    public int update(final SummaryRecord record) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle binds the fifteen placeholders through PolylineUpdateAdapter; sourceId fills
            // both the SET value for _id and the WHERE key, so the row keeps its id.
            final int total = updateAdapter.handle(record);
            database.setTransactionSuccessful();
            return total;
        } finally {
            database.endTransaction();
        }
    }

    // Loads the single row whose _id is trackId, or returns null when none exists; nullable
    // columns come back as null fields rather than zeros.
    @Override // app.circle.dao.TrackDao2
    public SummaryRecord findById(long trackId) {
        // LIMIT 1 stops after the first match, so moveToFirst below sees at most one row.
        final String _sql = "SELECT * FROM SQL_POLYLINE WHERE _id = ? LIMIT 1";
        // Takes a pooled query sized for one bind argument; it is released in the finally block so
        // the pool can hand it out again.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, trackId);
        database.assertNotSuspendingTransaction();
        // Runs the query without copying the cursor and with no cancellation signal; the cursor
        // stays open until the finally block.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are looked up once by name before any row is read; a missing column
            // throws IllegalArgumentException, so renaming a column in SQL_POLYLINE without
            // renaming it here makes these reads fail.
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "COLOR");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATETIME");
            final int _cursorIndexOfDescribe = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIBE");
            final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "DISTANCE");
            final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
            final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "POINTS");
            final int _cursorIndexOfPolyToFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "POLY_TO_FILE_ID");
            final int _cursorIndexOfPolyToOlFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "POLY_TO_OL_FILE_ID");
            final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "SHOW");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "WIDTH");
            // Assigned exactly once on each branch below, which lets it stay final.
            final SummaryRecord _result;
            // moveToFirst is false for an empty result, which sends control to the null branch.
            if (_cursor.moveToFirst()) {
                _result = new SummaryRecord();
                // Each nullable column is tested with isNull first, because reading a NULL with
                // getInt could return 0 and hide the difference between unset and zero.
                if (_cursor.isNull(_cursorIndexOfColor)) {
                    _result.code = null;
                } else {
                    _result.code = _cursor.getInt(_cursorIndexOfColor);
                }
                // CREATETIME holds a long that DateConverter.fromTimestamp turns into
                // occurredDate; a NULL column reaches the converter as null.
                _result.occurredDate = DateConverter.fromTimestamp(_cursor.isNull(_cursorIndexOfCreateTime) ? null : _cursor.getLong(_cursorIndexOfCreateTime));
                if (_cursor.isNull(_cursorIndexOfDescribe)) {
                    _result.title = null;
                } else {
                    _result.title = _cursor.getString(_cursorIndexOfDescribe);
                }
                if (_cursor.isNull(_cursorIndexOfDistance)) {
                    _result.amount = null;
                } else {
                    _result.amount = _cursor.getDouble(_cursorIndexOfDistance);
                }
                if (_cursor.isNull(_cursorIndexOfGuid)) {
                    _result.category = null;
                } else {
                    _result.category = _cursor.getString(_cursorIndexOfGuid);
                }
                // The _id column is what the delete and update adapters later match against, so
                // sourceId must survive the round trip for those calls to find this row.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.sourceId = null;
                } else {
                    _result.sourceId = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.url = null;
                } else {
                    _result.url = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfPoints)) {
                    _result.host = null;
                } else {
                    _result.host = _cursor.getString(_cursorIndexOfPoints);
                }
                if (_cursor.isNull(_cursorIndexOfPolyToFileId)) {
                    _result.createdTime = null;
                } else {
                    // POLY_TO_FILE_ID is stored in createdTime; findAllByGroupId filters on this
                    // same column.
                    _result.createdTime = _cursor.getLong(_cursorIndexOfPolyToFileId);
                }
                if (_cursor.isNull(_cursorIndexOfPolyToOlFileId)) {
                    _result.modifiedTime = null;
                } else {
                    // POLY_TO_OL_FILE_ID is stored in modifiedTime; findAllByParentId filters on
                    // this column.
                    _result.modifiedTime = _cursor.getLong(_cursorIndexOfPolyToOlFileId);
                }
                // SHOW is read as a nullable Integer first so three states survive: NULL becomes
                // null, 0 becomes false, any other integer becomes true.
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfShow)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfShow);
                }
                // Example: SHOW = 1 gives visible = true, SHOW = 2 also gives true, SHOW = 0 gives
                // false, and NULL leaves visible null.
                _result.visible = _tmp == null ? null : _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _result.retries = null;
                } else {
                    _result.retries = _cursor.getInt(_cursorIndexOfType);
                }
                // UPDATETIME is converted into lastDate the same way CREATETIME becomes
                // occurredDate.
                _result.lastDate = DateConverter.fromTimestamp(_cursor.isNull(_cursorIndexOfUpdateTime) ? null : _cursor.getLong(_cursorIndexOfUpdateTime));
                if (_cursor.isNull(_cursorIndexOfWidth)) {
                    _result.position = null;
                } else {
                    _result.position = _cursor.getInt(_cursorIndexOfWidth);
                }
            } else {
                // No matching row yields null rather than an empty record, so callers must check
                // for it.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled query is released; both run even if a column
            // lookup threw.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns every row whose POLY_TO_OL_FILE_ID equals olFid, ordered by ascending _id; the list
    // is empty, not null, when nothing matches.
    @Override // app.circle.dao.TrackDao2
    public List findAllByParentId(long olFid) {
        final String _sql = "SELECT * FROM SQL_POLYLINE WHERE POLY_TO_OL_FILE_ID = ? ORDER BY _id ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, olFid);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "COLOR");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATETIME");
            final int _cursorIndexOfDescribe = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIBE");
            final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "DISTANCE");
            final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
            final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "POINTS");
            final int _cursorIndexOfPolyToFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "POLY_TO_FILE_ID");
            final int _cursorIndexOfPolyToOlFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "POLY_TO_OL_FILE_ID");
            final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "SHOW");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "WIDTH");
            // Capacity comes from the cursor's row count, so the list need not grow while it is
            // filled; an empty result gives an empty list.
            final List _result = new ArrayList<SummaryRecord>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row exactly once
            // and the loop body never runs on an empty result.
            while (_cursor.moveToNext()) {
                final SummaryRecord _item;
                _item = new SummaryRecord();
                if (_cursor.isNull(_cursorIndexOfColor)) {
                    _item.code = null;
                } else {
                    _item.code = _cursor.getInt(_cursorIndexOfColor);
                }
                _item.occurredDate = DateConverter.fromTimestamp(_cursor.isNull(_cursorIndexOfCreateTime) ? null : _cursor.getLong(_cursorIndexOfCreateTime));
                if (_cursor.isNull(_cursorIndexOfDescribe)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfDescribe);
                }
                if (_cursor.isNull(_cursorIndexOfDistance)) {
                    _item.amount = null;
                } else {
                    _item.amount = _cursor.getDouble(_cursorIndexOfDistance);
                }
                if (_cursor.isNull(_cursorIndexOfGuid)) {
                    _item.category = null;
                } else {
                    _item.category = _cursor.getString(_cursorIndexOfGuid);
                }
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.sourceId = null;
                } else {
                    _item.sourceId = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.url = null;
                } else {
                    _item.url = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfPoints)) {
                    _item.host = null;
                } else {
                    _item.host = _cursor.getString(_cursorIndexOfPoints);
                }
                if (_cursor.isNull(_cursorIndexOfPolyToFileId)) {
                    _item.createdTime = null;
                } else {
                    _item.createdTime = _cursor.getLong(_cursorIndexOfPolyToFileId);
                }
                if (_cursor.isNull(_cursorIndexOfPolyToOlFileId)) {
                    _item.modifiedTime = null;
                } else {
                    _item.modifiedTime = _cursor.getLong(_cursorIndexOfPolyToOlFileId);
                }
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfShow)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfShow);
                }
                _item.visible = _tmp == null ? null : _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _item.retries = null;
                } else {
                    _item.retries = _cursor.getInt(_cursorIndexOfType);
                }
                _item.lastDate = DateConverter.fromTimestamp(_cursor.isNull(_cursorIndexOfUpdateTime) ? null : _cursor.getLong(_cursorIndexOfUpdateTime));
                if (_cursor.isNull(_cursorIndexOfWidth)) {
                    _item.position = null;
                } else {
                    _item.position = _cursor.getInt(_cursorIndexOfWidth);
                }
                // Each row gets its own SummaryRecord; no object is reused across iterations, so
                // callers may keep or change items freely.
                _result.add(_item);
            }
            // The list is complete before the cursor is closed in finally, so it stays valid after
            // this method returns.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns every row whose POLY_TO_FILE_ID equals flId in ascending _id order; the key comes
    // back in each item's createdTime field.
    @Override // app.circle.dao.TrackDao2
    public List findAllByGroupId(long flId) {
        // Same row copying as findAllByParentId; only the filtered column differs.
        final String _sql = "SELECT * FROM SQL_POLYLINE WHERE POLY_TO_FILE_ID = ? ORDER BY _id ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, flId);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "COLOR");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATETIME");
            final int _cursorIndexOfDescribe = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIBE");
            final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "DISTANCE");
            final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
            final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "POINTS");
            final int _cursorIndexOfPolyToFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "POLY_TO_FILE_ID");
            final int _cursorIndexOfPolyToOlFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "POLY_TO_OL_FILE_ID");
            final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "SHOW");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "WIDTH");
            final List _result = new ArrayList<SummaryRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SummaryRecord _item;
                _item = new SummaryRecord();
                if (_cursor.isNull(_cursorIndexOfColor)) {
                    _item.code = null;
                } else {
                    _item.code = _cursor.getInt(_cursorIndexOfColor);
                }
                _item.occurredDate = DateConverter.fromTimestamp(_cursor.isNull(_cursorIndexOfCreateTime) ? null : _cursor.getLong(_cursorIndexOfCreateTime));
                if (_cursor.isNull(_cursorIndexOfDescribe)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfDescribe);
                }
                if (_cursor.isNull(_cursorIndexOfDistance)) {
                    _item.amount = null;
                } else {
                    _item.amount = _cursor.getDouble(_cursorIndexOfDistance);
                }
                if (_cursor.isNull(_cursorIndexOfGuid)) {
                    _item.category = null;
                } else {
                    _item.category = _cursor.getString(_cursorIndexOfGuid);
                }
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.sourceId = null;
                } else {
                    _item.sourceId = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.url = null;
                } else {
                    _item.url = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfPoints)) {
                    _item.host = null;
                } else {
                    _item.host = _cursor.getString(_cursorIndexOfPoints);
                }
                if (_cursor.isNull(_cursorIndexOfPolyToFileId)) {
                    _item.createdTime = null;
                } else {
                    _item.createdTime = _cursor.getLong(_cursorIndexOfPolyToFileId);
                }
                if (_cursor.isNull(_cursorIndexOfPolyToOlFileId)) {
                    _item.modifiedTime = null;
                } else {
                    _item.modifiedTime = _cursor.getLong(_cursorIndexOfPolyToOlFileId);
                }
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfShow)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfShow);
                }
                _item.visible = _tmp == null ? null : _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _item.retries = null;
                } else {
                    _item.retries = _cursor.getInt(_cursorIndexOfType);
                }
                _item.lastDate = DateConverter.fromTimestamp(_cursor.isNull(_cursorIndexOfUpdateTime) ? null : _cursor.getLong(_cursorIndexOfUpdateTime));
                if (_cursor.isNull(_cursorIndexOfWidth)) {
                    _item.position = null;
                } else {
                    _item.position = _cursor.getInt(_cursorIndexOfWidth);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the rows whose SHOW column matches the flag, ascending by _id.
    @Override // app.circle.dao.TrackDao2
    public List findAllByFlag(boolean flag) {
        final String _sql = "SELECT * FROM SQL_POLYLINE WHERE SHOW = ? ORDER BY _id ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final int _tmp;
        // Booleans are stored as integers, so true binds 1 and false binds 0. A row with SHOW NULL
        // matches neither call, and a row with SHOW = 2 matches neither although the loop reads it
        // back as visible = true.
        _tmp = flag ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "COLOR");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATETIME");
            final int _cursorIndexOfDescribe = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIBE");
            final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "DISTANCE");
            final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
            final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "POINTS");
            final int _cursorIndexOfPolyToFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "POLY_TO_FILE_ID");
            final int _cursorIndexOfPolyToOlFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "POLY_TO_OL_FILE_ID");
            final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "SHOW");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "WIDTH");
            final List _result = new ArrayList<SummaryRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SummaryRecord _item;
                _item = new SummaryRecord();
                if (_cursor.isNull(_cursorIndexOfColor)) {
                    _item.code = null;
                } else {
                    _item.code = _cursor.getInt(_cursorIndexOfColor);
                }
                _item.occurredDate = DateConverter.fromTimestamp(_cursor.isNull(_cursorIndexOfCreateTime) ? null : _cursor.getLong(_cursorIndexOfCreateTime));
                if (_cursor.isNull(_cursorIndexOfDescribe)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfDescribe);
                }
                if (_cursor.isNull(_cursorIndexOfDistance)) {
                    _item.amount = null;
                } else {
                    _item.amount = _cursor.getDouble(_cursorIndexOfDistance);
                }
                if (_cursor.isNull(_cursorIndexOfGuid)) {
                    _item.category = null;
                } else {
                    _item.category = _cursor.getString(_cursorIndexOfGuid);
                }
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.sourceId = null;
                } else {
                    _item.sourceId = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.url = null;
                } else {
                    _item.url = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfPoints)) {
                    _item.host = null;
                } else {
                    _item.host = _cursor.getString(_cursorIndexOfPoints);
                }
                if (_cursor.isNull(_cursorIndexOfPolyToFileId)) {
                    _item.createdTime = null;
                } else {
                    _item.createdTime = _cursor.getLong(_cursorIndexOfPolyToFileId);
                }
                if (_cursor.isNull(_cursorIndexOfPolyToOlFileId)) {
                    _item.modifiedTime = null;
                } else {
                    _item.modifiedTime = _cursor.getLong(_cursorIndexOfPolyToOlFileId);
                }
                // Named _tmp_1 because _tmp already holds the bound flag in this method; the
                // conversion is the same three-way NULL, 0, other mapping.
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfShow)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfShow);
                }
                _item.visible = _tmp_1 == null ? null : _tmp_1 != 0;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _item.retries = null;
                } else {
                    _item.retries = _cursor.getInt(_cursorIndexOfType);
                }
                _item.lastDate = DateConverter.fromTimestamp(_cursor.isNull(_cursorIndexOfUpdateTime) ? null : _cursor.getLong(_cursorIndexOfUpdateTime));
                if (_cursor.isNull(_cursorIndexOfWidth)) {
                    _item.position = null;
                } else {
                    _item.position = _cursor.getInt(_cursorIndexOfWidth);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns every row of SQL_POLYLINE in ascending _id order, or an empty list for an empty
    // table; the whole table is held in memory at once.
    @Override // app.circle.dao.TrackDao2
    public List getAll() {
        final String _sql = "SELECT * FROM SQL_POLYLINE ORDER BY _id ASC";
        // Zero bind arguments because the query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "COLOR");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATETIME");
            final int _cursorIndexOfDescribe = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIBE");
            final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "DISTANCE");
            final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
            final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "POINTS");
            final int _cursorIndexOfPolyToFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "POLY_TO_FILE_ID");
            final int _cursorIndexOfPolyToOlFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "POLY_TO_OL_FILE_ID");
            final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "SHOW");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "WIDTH");
            final List _result = new ArrayList<SummaryRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SummaryRecord _item;
                _item = new SummaryRecord();
                if (_cursor.isNull(_cursorIndexOfColor)) {
                    _item.code = null;
                } else {
                    _item.code = _cursor.getInt(_cursorIndexOfColor);
                }
                _item.occurredDate = DateConverter.fromTimestamp(_cursor.isNull(_cursorIndexOfCreateTime) ? null : _cursor.getLong(_cursorIndexOfCreateTime));
                if (_cursor.isNull(_cursorIndexOfDescribe)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfDescribe);
                }
                if (_cursor.isNull(_cursorIndexOfDistance)) {
                    _item.amount = null;
                } else {
                    _item.amount = _cursor.getDouble(_cursorIndexOfDistance);
                }
                if (_cursor.isNull(_cursorIndexOfGuid)) {
                    _item.category = null;
                } else {
                    _item.category = _cursor.getString(_cursorIndexOfGuid);
                }
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.sourceId = null;
                } else {
                    _item.sourceId = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.url = null;
                } else {
                    _item.url = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfPoints)) {
                    _item.host = null;
                } else {
                    _item.host = _cursor.getString(_cursorIndexOfPoints);
                }
                if (_cursor.isNull(_cursorIndexOfPolyToFileId)) {
                    _item.createdTime = null;
                } else {
                    _item.createdTime = _cursor.getLong(_cursorIndexOfPolyToFileId);
                }
                if (_cursor.isNull(_cursorIndexOfPolyToOlFileId)) {
                    _item.modifiedTime = null;
                } else {
                    _item.modifiedTime = _cursor.getLong(_cursorIndexOfPolyToOlFileId);
                }
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfShow)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfShow);
                }
                _item.visible = _tmp == null ? null : _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _item.retries = null;
                } else {
                    _item.retries = _cursor.getInt(_cursorIndexOfType);
                }
                _item.lastDate = DateConverter.fromTimestamp(_cursor.isNull(_cursorIndexOfUpdateTime) ? null : _cursor.getLong(_cursorIndexOfUpdateTime));
                if (_cursor.isNull(_cursorIndexOfWidth)) {
                    _item.position = null;
                } else {
                    _item.position = _cursor.getInt(_cursorIndexOfWidth);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the shared immutable empty list from Collections; adding to it throws
    // UnsupportedOperationException.
    public static List emptyList() {return Collections.emptyList();
    }

        // Binds a SummaryRecord into the fourteen-column INSERT OR REPLACE; the bind index of each
        // field must match the position of its column in the query text, so adding or reordering a
        // column means changing both together.
        class PolylineInsertionAdapter extends EntityInsertionAdapter<SummaryRecord> {
        PolylineInsertionAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        protected String createQuery() {
            // OR REPLACE deletes any existing row that conflicts on a uniqueness constraint and
            // inserts the new one, instead of failing the insert.
            return "INSERT OR REPLACE INTO `SQL_POLYLINE` (`COLOR`,`CREATETIME`,`DESCRIBE`,`DISTANCE`,`GUID`,`_id`,`NAME`,`POINTS`,`POLY_TO_FILE_ID`,`POLY_TO_OL_FILE_ID`,`SHOW`,`TYPE`,`UPDATETIME`,`WIDTH`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }

        /**
         * Called by insertAndReturnId with the acquired statement; all binding lives in
         * bindEntity.
         */
        @Override
        protected void bind(final SupportSQLiteStatement sqlStatement, SummaryRecord entity) {bindEntity(sqlStatement, entity);
        }

        /**
         * Every placeholder is bound on every call, with bindNull for null fields, so no value
         * left from a previous record on the reused statement can carry into this one.
         */
        protected void bindEntity(final SupportSQLiteStatement statement,
                final SummaryRecord entity) {          int _argIndex = 1;
            // Placeholder 1 is COLOR, taken from code.
            if (entity.code == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindLong(_argIndex, entity.code);
            }
            _argIndex = 2;
            // occurredDate goes to CREATETIME as the long returned by DateConverter.toTimestamp; a
            // null result is stored as NULL.
            final Long _tmp = DateConverter.toTimestamp(entity.occurredDate);
            if (_tmp == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindLong(_argIndex, _tmp);
            }
            _argIndex = 3;
            if (entity.title == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindString(_argIndex, entity.title);
            }
            _argIndex = 4;
            if (entity.amount == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindDouble(_argIndex, entity.amount);
            }
            _argIndex = 5;
            if (entity.category == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindString(_argIndex, entity.category);
            }
            _argIndex = 6;
            // Placeholder 6 is _id and carries sourceId, so a record that was read back and
            // inserted again is written with the same _id value.
            if (entity.sourceId == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindLong(_argIndex, entity.sourceId);
            }
            _argIndex = 7;
            if (entity.url == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindString(_argIndex, entity.url);
            }
            _argIndex = 8;
            if (entity.host == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindString(_argIndex, entity.host);
            }
            _argIndex = 9;
            if (entity.createdTime == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindLong(_argIndex, entity.createdTime);
            }
            _argIndex = 10;
            if (entity.modifiedTime == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindLong(_argIndex, entity.modifiedTime);
            }
            _argIndex = 11;
            // SHOW is written as 1 for true, 0 for false and NULL for a null visible, the inverse
            // of the mapping the readers apply.
            final Integer _tmp_1;
            final Boolean _tmp_2 = entity.visible;
            if (_tmp_2 == null) {
                _tmp_1 = null;
            } else {
                _tmp_1 = _tmp_2 ? 1 : 0;
            }
            if (_tmp_1 == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindLong(_argIndex, _tmp_1);
            }
            _argIndex = 12;
            if (entity.retries == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindLong(_argIndex, entity.retries);
            }
            _argIndex = 13;
            // lastDate goes to UPDATETIME through the same converter as occurredDate.
            final Long _tmp_3 = DateConverter.toTimestamp(entity.lastDate);
            if (_tmp_3 == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindLong(_argIndex, _tmp_3);
            }
            _argIndex = 14;
            // Placeholder 14 is WIDTH, taken from position, the last column in the insert's column
            // list.
            if (entity.position == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindLong(_argIndex, entity.position);
            }
        }
    }

        // Deletes by key only: of all the record's fields, just sourceId is bound.
        class PolylineDeletionAdapter extends EntityDeletionOrUpdateAdapter<SummaryRecord> {
        PolylineDeletionAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        protected String createQuery() {
            // A single placeholder is compared with _id; a NULL binding matches no row, since _id
            // = NULL is never true in SQL.
            return "DELETE FROM `SQL_POLYLINE` WHERE `_id` = ?";
        }

        @Override
        protected void bind(final SupportSQLiteStatement sqlStatement, SummaryRecord entity) {bindEntity(sqlStatement, entity);
        }

        protected void bindEntity(final SupportSQLiteStatement statement,
                final SummaryRecord entity) {          int _argIndex = 1;
            if (entity.sourceId == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindLong(_argIndex, entity.sourceId);
            }
        }
    }

        // Binds a SummaryRecord into an UPDATE that rewrites all fourteen columns of one row;
        // placeholder 15 is the WHERE key.
        class PolylineUpdateAdapter extends EntityDeletionOrUpdateAdapter<SummaryRecord> {
        PolylineUpdateAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        protected String createQuery() {
            // OR ABORT makes a constraint violation abort this statement and throw, undoing its
            // own changes; the enclosing transaction in update then rolls back too because it is
            // never marked successful.
            return "UPDATE OR ABORT `SQL_POLYLINE` SET `COLOR` = ?,`CREATETIME` = ?,`DESCRIBE` = ?,`DISTANCE` = ?,`GUID` = ?,`_id` = ?,`NAME` = ?,`POINTS` = ?,`POLY_TO_FILE_ID` = ?,`POLY_TO_OL_FILE_ID` = ?,`SHOW` = ?,`TYPE` = ?,`UPDATETIME` = ?,`WIDTH` = ? WHERE `_id` = ?";
        }

        @Override
        protected void bind(final SupportSQLiteStatement sqlStatement, SummaryRecord entity) {bindEntity(sqlStatement, entity);
        }

        protected void bindEntity(final SupportSQLiteStatement statement,
                final SummaryRecord entity) {          int _argIndex = 1;
            // Placeholders 1 to 14 are bound in the same order and with the same conversions as in
            // PolylineInsertionAdapter, because the SET list repeats the insert's column order.
            if (entity.code == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindLong(_argIndex, entity.code);
            }
            _argIndex = 2;
            final Long _tmp = DateConverter.toTimestamp(entity.occurredDate);
            if (_tmp == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindLong(_argIndex, _tmp);
            }
            _argIndex = 3;
            if (entity.title == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindString(_argIndex, entity.title);
            }
            _argIndex = 4;
            if (entity.amount == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindDouble(_argIndex, entity.amount);
            }
            _argIndex = 5;
            if (entity.category == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindString(_argIndex, entity.category);
            }
            _argIndex = 6;
            // Placeholder 6 sets _id to sourceId, the same value bound to the WHERE key at 15, so
            // the row's id is rewritten to itself.
            if (entity.sourceId == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindLong(_argIndex, entity.sourceId);
            }
            _argIndex = 7;
            if (entity.url == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindString(_argIndex, entity.url);
            }
            _argIndex = 8;
            if (entity.host == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindString(_argIndex, entity.host);
            }
            _argIndex = 9;
            if (entity.createdTime == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindLong(_argIndex, entity.createdTime);
            }
            _argIndex = 10;
            if (entity.modifiedTime == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindLong(_argIndex, entity.modifiedTime);
            }
            _argIndex = 11;
            final Integer _tmp_1;
            final Boolean _tmp_2 = entity.visible;
            if (_tmp_2 == null) {
                _tmp_1 = null;
            } else {
                _tmp_1 = _tmp_2 ? 1 : 0;
            }
            if (_tmp_1 == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindLong(_argIndex, _tmp_1);
            }
            _argIndex = 12;
            if (entity.retries == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindLong(_argIndex, entity.retries);
            }
            _argIndex = 13;
            final Long _tmp_3 = DateConverter.toTimestamp(entity.lastDate);
            if (_tmp_3 == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindLong(_argIndex, _tmp_3);
            }
            _argIndex = 14;
            if (entity.position == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindLong(_argIndex, entity.position);
            }
            // Placeholder 15 selects the row; if no row has this _id, the update changes nothing
            // and handle reports 0.
            _argIndex = 15;
            if (entity.sourceId == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindLong(_argIndex, entity.sourceId);
            }
        }
    }

        // Shared statement that clears the table; unlike the adapters it binds nothing.
        class DeleteAllStatement extends SharedSQLiteStatement {
        DeleteAllStatement(RoomDatabase database) {
            super(database);
        }

        @Override
        public String createQuery() {
            // No WHERE clause, so running it empties SQL_POLYLINE.
            return "DELETE FROM SQL_POLYLINE";
        }
    }

        // Shared statement behind deleteById; the caller binds the id to placeholder 1 after
        // acquire.
        class DeleteByIdStatement extends SharedSQLiteStatement {
        DeleteByIdStatement(RoomDatabase database) {
            super(database);
        }

        @Override
        public String createQuery() {
            // Matches on _id, the same key the deletion adapter uses, but takes the id directly
            // instead of from a record.
            return "DELETE FROM SQL_POLYLINE WHERE _id = ?";
        }
    }
}
