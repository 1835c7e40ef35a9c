/*
 * Implements TrackDao on a Room database by running SQL directly against the tracks table. The
 * constructor builds one insertion adapter and four reusable UPDATE/DELETE statements, all tied to
 * the same database. Each write method takes its statement, binds the arguments in placeholder
 * order, runs it inside its own transaction and hands the statement back in a finally block. The
 * two readers take a pooled query and copy each cursor row into a TrackEntity, finding columns by
 * name. They close the cursor and release the query even when reading fails.
 */
package de.mivabex.opentracks.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import de.mivabex.opentracks.data.entity.TrackEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class TrackDao_Impl implements TrackDao {
    /**
     * Database that every statement and query here runs on; the write methods use its
     * beginTransaction, setTransactionSuccessful and endTransaction to wrap each change in a
     * transaction of its own.
     */
    private final RoomDatabase __db;

    /**
     * Turns a whole TrackEntity into one INSERT row; insert is the only caller and returns the row
     * id this adapter reports.
     */
    private final EntityInsertionAdapter<TrackEntity> __insertionAdapterOfTrackEntity;

    /**
     * Each SharedSQLiteStatement holds one UPDATE or DELETE that acquire hands out and release
     * must take back, so every write method releases in a finally block even when the statement
     * throws.
     */
    private final SharedSQLiteStatement __preparedStmtOfFinishTrack;

    private final SharedSQLiteStatement __preparedStmtOfUpdateStats;

    private final SharedSQLiteStatement __preparedStmtOfUpdateName;

    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    /**
     * Builds the adapter and the four shared statements up front, all tied to the given database;
     * nothing is executed here.
     */
    public TrackDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTrackEntity = new EntityInsertionAdapter<TrackEntity>(__db) {
            @Override
            protected String createQuery() {
                // Placeholders follow the column list, so bind must fill slot 1 with the id
                // through slot 7 with the distance. nullif(?, 0) writes NULL instead of an id of
                // 0, and OR ABORT makes a constraint conflict fail with an exception rather than
                // replace an existing row.
                return "INSERT OR ABORT INTO `tracks` (`_id`,`name`,`description`,`starttime`,`stoptime`,`numpoints`,`totaldistance`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, TrackEntity entity) {
                // The id is bound without a null check, while each later field is tested and bound
                // as SQL NULL when absent, so a track inserted without stop time, point count or
                // distance keeps those columns NULL rather than 0.
                statement.bindLong(1, entity.id);
                if (entity.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.name);
                }
                if (entity.description == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.description);
                }
                if (entity.startTime == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, entity.startTime);
                }
                if (entity.stopTime == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, entity.stopTime);
                }
                if (entity.numPoints == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, entity.numPoints);
                }
                if (entity.totalDistance == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindDouble(7, entity.totalDistance);
                }
            }
        };
        // Sets only stoptime; slot 1 is the time and slot 2 the track id, matching the bind order
        // in finishTrack.
        this.__preparedStmtOfFinishTrack = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String query = "UPDATE tracks SET stoptime = ? WHERE _id = ?";
                return query;
            }
        };
        // Replaces both statistics columns with the values passed in; nothing is added to what is
        // already stored.
        this.__preparedStmtOfUpdateStats = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String query = "UPDATE tracks SET numpoints = ?, totaldistance = ? WHERE _id = ?";
                return query;
            }
        };
        // Slot 1 takes the name, which may be bound as NULL, and slot 2 the track id.
        this.__preparedStmtOfUpdateName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String query = "UPDATE tracks SET name = ? WHERE _id = ?";
                return query;
            }
        };
        // Removes the row from the tracks table only; this statement names no other table.
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM tracks WHERE _id = ?";
                return query;
            }
        };
    }

    /**
     * Inserts through the adapter in a transaction of its own and returns the row id the insert
     * reports.
     */
    @Override
    public long insert(final TrackEntity track) {
        // Throws if called on a thread that is inside a suspending transaction, where this
        // blocking call is not allowed; each method here runs this check before touching the
        // database.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final long _result = __insertionAdapterOfTrackEntity.insertAndReturnId(track);
            // Marking success before endTransaction is what commits; if insertAndReturnId throws,
            // this line is skipped and endTransaction rolls the insert back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Stamps the stop time on one track; an unknown trackId matches no row and the call still
     * returns normally, since the row count from executeUpdateDelete is thrown away.
     */
    @Override
    public void finishTrack(final long trackId, final long stopTime) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfFinishTrack.acquire();
        int _argIndex = 1;
        // Arguments are bound before the transaction starts, in placeholder order: stop time
        // first, track id second.
        _stmt.bindLong(_argIndex, stopTime);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, trackId);
        // Two nested finally blocks: the inner one ends the transaction, committing only if
        // setTransactionSuccessful ran, and the outer one returns the statement whether or not the
        // update succeeded.
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfFinishTrack.release(_stmt);
        }
    }

    /**
     * Overwrites the stored point count and distance: calling it with 120 and 3500.0 and then with
     * 130 and 3800.0 leaves 130 and 3800.0, not their sums.
     */
    @Override
    public void updateStats(final long trackId, final int numPoints, final double totalDistance) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStats.acquire();
        int _argIndex = 1;
        // The int count is widened to a long for slot 1; the distance goes into slot 2 as a double
        // and the id last into slot 3.
        _stmt.bindLong(_argIndex, numPoints);
        _argIndex = 2;
        _stmt.bindDouble(_argIndex, totalDistance);
        _argIndex = 3;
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
            __preparedStmtOfUpdateStats.release(_stmt);
        }
    }

    /**
     * Renames a track; passing null clears the name by storing SQL NULL rather than the text
     * "null".
     */
    @Override
    public void updateName(final long trackId, final String name) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateName.acquire();
        int _argIndex = 1;
        // Storing SQL NULL needs its own bindNull call; bindString is used only for a real string.
        if (name == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, name);
        }
        _argIndex = 2;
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
            __preparedStmtOfUpdateName.release(_stmt);
        }
    }

    /**
     * Deletes the one tracks row with this id; markers for the track are deleted separately
     * through TrackMarkerDao.deleteByTrackId.
     */
    @Override
    public void deleteById(final long trackId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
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
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    /**
     * Returns the track with this id, or null when no row matches, so callers must check the
     * result before using it.
     */
    @Override
    public TrackEntity getById(final long trackId) {
        // The query comes from a shared pool: acquire takes the SQL and its argument count, 1
        // here, and release in the finally block gives it back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tracks WHERE _id = ? LIMIT 1", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, trackId);
        __db.assertNotSuspendingTransaction();
        // Runs the query on the calling thread, without copying the cursor and with no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are found by name because SELECT * does not fix their positions in this
            // code; a missing column throws before any value is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "starttime");
            final int _cursorIndexOfStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "stoptime");
            final int _cursorIndexOfNumPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "numpoints");
            final int _cursorIndexOfTotalDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "totaldistance");
            final TrackEntity _result;
            // LIMIT 1 means at most one row; on an empty result moveToFirst is false, which leads
            // to the null below.
            if (_cursor.moveToFirst()) {
                _result = new TrackEntity();
                // The id is read directly; every other column is null-checked first, so a stored
                // NULL stays null instead of becoming 0 or 0.0.
                _result.id = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _result.description = null;
                } else {
                    _result.description = _cursor.getString(_cursorIndexOfDescription);
                }
                if (_cursor.isNull(_cursorIndexOfStartTime)) {
                    _result.startTime = null;
                } else {
                    _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                }
                if (_cursor.isNull(_cursorIndexOfStopTime)) {
                    _result.stopTime = null;
                } else {
                    _result.stopTime = _cursor.getLong(_cursorIndexOfStopTime);
                }
                if (_cursor.isNull(_cursorIndexOfNumPoints)) {
                    _result.numPoints = null;
                } else {
                    _result.numPoints = _cursor.getInt(_cursorIndexOfNumPoints);
                }
                if (_cursor.isNull(_cursorIndexOfTotalDistance)) {
                    _result.totalDistance = null;
                } else {
                    _result.totalDistance = _cursor.getDouble(_cursorIndexOfTotalDistance);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on success and on failure, so a read that throws still leaves no open cursor
            // and no held query.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Lists every track, latest start time first, and returns an empty list rather than null when
     * the table is empty.
     */
    @Override
    public List<TrackEntity> getAll() {
        // Ties on starttime go to the larger _id first: for (id 1, start 200), (id 3, start 200)
        // and (id 2, start 100) the order is 3, 1, 2. SQLite sorts NULL as the smallest value, so
        // tracks without a start time come last.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tracks ORDER BY starttime DESC, _id DESC", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "starttime");
            final int _cursorIndexOfStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "stoptime");
            final int _cursorIndexOfNumPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "numpoints");
            final int _cursorIndexOfTotalDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "totaldistance");
            // getCount sizes the list up front; rows are then added in cursor order, which keeps
            // the ORDER BY.
            final List<TrackEntity> _result = new ArrayList<TrackEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TrackEntity _item;
                _item = new TrackEntity();
                _item.id = _cursor.getLong(_cursorIndexOfId);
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
                if (_cursor.isNull(_cursorIndexOfStartTime)) {
                    _item.startTime = null;
                } else {
                    _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                }
                if (_cursor.isNull(_cursorIndexOfStopTime)) {
                    _item.stopTime = null;
                } else {
                    _item.stopTime = _cursor.getLong(_cursorIndexOfStopTime);
                }
                if (_cursor.isNull(_cursorIndexOfNumPoints)) {
                    _item.numPoints = null;
                } else {
                    _item.numPoints = _cursor.getInt(_cursorIndexOfNumPoints);
                }
                if (_cursor.isNull(_cursorIndexOfTotalDistance)) {
                    _item.totalDistance = null;
                } else {
                    _item.totalDistance = _cursor.getDouble(_cursorIndexOfTotalDistance);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Empty because every column here maps straight to a String or a number, so no type converter
     * is needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
