/*
 * Implements TrackMarkerDao on a Room database against the trackmarkers table, where each row
 * carries the id of the track it belongs to. Inserts go through an adapter and deletion through
 * one shared statement, each run in a transaction of its own. The delete statement is taken, bound
 * and given back in a finally block. getMarkers copies cursor rows into TrackMarkerEntity objects
 * by column name, and it closes the cursor and releases the pooled query even if that fails.
 */
package de.mivabex.opentracks.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import de.mivabex.opentracks.data.entity.TrackMarkerEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class TrackMarkerDao_Impl implements TrackMarkerDao {
    private final RoomDatabase __db;

    /**
     * Writes all seven marker columns in one INSERT; insert is its only caller.
     */
    private final EntityInsertionAdapter<TrackMarkerEntity> __insertionAdapterOfTrackMarkerEntity;

    /**
     * Shared DELETE reused across calls; each acquire must be matched by a release, which
     * deleteByTrackId does in a finally block.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByTrackId;

    public TrackMarkerDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTrackMarkerEntity = new EntityInsertionAdapter<TrackMarkerEntity>(__db) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) stores NULL instead of an id of 0, and OR ABORT turns a constraint
                // conflict into an exception rather than a replace. The track id in slot 2 is
                // written as given; nothing here checks that such a track exists.
                return "INSERT OR ABORT INTO `trackmarkers` (`_id`,`trackid`,`name`,`description`,`latitude`,`longitude`,`time`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, TrackMarkerEntity entity) {
                // id and trackId are bound without null checks; name, description, coordinates and
                // time are bound as SQL NULL when absent, so a marker with no position keeps NULL
                // latitude and longitude.
                statement.bindLong(1, entity.id);
                statement.bindLong(2, entity.trackId);
                if (entity.name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.name);
                }
                if (entity.description == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.description);
                }
                if (entity.latitude == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindDouble(5, entity.latitude);
                }
                if (entity.longitude == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindDouble(6, entity.longitude);
                }
                if (entity.time == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, entity.time);
                }
            }
        };
        this.__preparedStmtOfDeleteByTrackId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM trackmarkers WHERE trackid = ?";
                return query;
            }
        };
    }

    /**
     * Inserts one marker in a transaction of its own and returns the row id the insert reports; if
     * the insert throws, success is never marked and endTransaction rolls it back.
     */
    @Override
    public long insert(final TrackMarkerEntity marker) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final long _result = __insertionAdapterOfTrackMarkerEntity.insertAndReturnId(marker);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes every marker whose trackid matches, in one statement and one transaction; a track
     * with no markers deletes zero rows without error, and the count is not returned.
     */
    @Override
    public void deleteByTrackId(final long trackId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTrackId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, trackId);
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteByTrackId.release(_stmt);
        }
    }

    /**
     * Returns a track's markers by ascending time, with ties going to the smaller _id, or an empty
     * list when there are none.
     */
    @Override
    public List<TrackMarkerEntity> getMarkers(final long trackId) {
        // With markers (id 5, time 30), (id 2, time 30) and (id 7, time 10) the order is 7, 2, 5.
        // In SQLite's ascending order a NULL time sorts before any value, so untimed markers come
        // first.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM trackmarkers WHERE trackid = ? ORDER BY time, _id", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, trackId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are found by name, so the copying does not depend on the table's column
            // order; a missing column throws before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final List<TrackMarkerEntity> _result = new ArrayList<TrackMarkerEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TrackMarkerEntity _item;
                _item = new TrackMarkerEntity();
                // id and trackId are read directly; the other fields are null-checked so stored
                // NULLs stay null rather than turning into 0 or 0.0.
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.trackId = _cursor.getLong(_cursorIndexOfTrackId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _item.description = null;
                } else {
                    _item.description = _cursor.getString(_cursorIndexOfDescription);
                }
                if (_cursor.isNull(_cursorIndexOfLatitude)) {
                    _item.latitude = null;
                } else {
                    _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                }
                if (_cursor.isNull(_cursorIndexOfLongitude)) {
                    _item.longitude = null;
                } else {
                    _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                }
                if (_cursor.isNull(_cursorIndexOfTime)) {
                    _item.time = null;
                } else {
                    _item.time = _cursor.getLong(_cursorIndexOfTime);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs on success and on failure, so the cursor is always closed and the pooled query
            // given back.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Empty because all marker columns map to strings or numbers without a type converter.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
