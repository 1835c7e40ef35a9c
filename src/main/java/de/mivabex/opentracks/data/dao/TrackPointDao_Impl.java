/*
 * Reads and writes rows of the trackpoints table for TrackPointEntity through the Room library.
 * Inserts go through an insertion adapter that binds each entity field to a positional parameter.
 * Deletes reuse one shared prepared statement. Each read builds a pooled query, binds the track
 * id, walks the cursor and maps columns back by name. Every write runs in its own transaction on
 * the RoomDatabase given to the constructor. The location reads share one filter (type 0 with both
 * coordinates set), so their list, last row and count agree.
 */
package de.mivabex.opentracks.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import de.mivabex.opentracks.data.entity.TrackPointEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class TrackPointDao_Impl implements TrackPointDao {
  /**
   * Database used by every operation here; it supplies transactions, the statement adapters and
   * query execution.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for every insert, so the INSERT text from createQuery
   * is prepared by the adapter rather than per call.
   */
  private final EntityInsertionAdapter<TrackPointEntity> __insertionAdapterOfTrackPointEntity;

  /**
   * One prepared DELETE reused across calls; each use must acquire it, bind the track id, and
   * release it afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByTrackId;

  public TrackPointDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrackPointEntity = new EntityInsertionAdapter<TrackPointEntity>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a fresh rowid, while a nonzero
        // id is stored as given. OR ABORT makes an insert with an existing id fail instead of
        // replacing the row. The column order here fixes the parameter indexes used in bind.
        return "INSERT OR ABORT INTO `trackpoints` (`_id`,`trackid`,`type`,`longitude`,`latitude`,`time`,`elevation`,`accuracy`,`speed`,`bearing`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, TrackPointEntity entity) {
        // Indexes 1 to 10 follow the column list in createQuery. Each nullable boxed field is
        // bound as NULL explicitly, since unboxing a null would throw.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.trackId);
        statement.bindLong(3, entity.type);
        if (entity.longitude == null) {
          statement.bindNull(4);
        } else {
          statement.bindDouble(4, entity.longitude);
        }
        if (entity.latitude == null) {
          statement.bindNull(5);
        } else {
          statement.bindDouble(5, entity.latitude);
        }
        if (entity.time == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.time);
        }
        if (entity.altitude == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, entity.altitude);
        }
        if (entity.horizontalAccuracy == null) {
          statement.bindNull(8);
        } else {
          // Float fields (accuracy, speed, bearing) widen to double when bound; the reads narrow
          // them back with getFloat.
          statement.bindDouble(8, entity.horizontalAccuracy);
        }
        if (entity.speed == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.speed);
        }
        if (entity.bearing == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, entity.bearing);
        }
      }
    };
    this.__preparedStmtOfDeleteByTrackId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trackpoints WHERE trackid = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final TrackPointEntity trackPoint) {
    // Throws if a suspending transaction is active, before any transaction or statement work
    // begins.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the new row. For example, an entity with id 0 that SQLite stores as
      // row 42 yields 42. The entity's own id field is not updated here.
      final long _result = __insertionAdapterOfTrackPointEntity.insertAndReturnId(trackPoint);
      // Marked successful only after the insert returns; if it throws, endTransaction in the
      // finally block rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByTrackId(final long trackId) {
    __db.assertNotSuspendingTransaction();
    // Acquire hands out the shared prepared statement, and binding overwrites whatever track id a
    // previous call left in slot 1.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTrackId.acquire();
    _stmt.bindLong(1, trackId);
    try {
      __db.beginTransaction();
      try {
        // Removes every point of the track whatever its type or coordinates, unlike the reads,
        // which filter on type 0.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Released in the outer finally so the statement returns for reuse even when the delete or
      // the transaction throws.
      __preparedStmtOfDeleteByTrackId.release(_stmt);
    }
  }

  @Override
  public List<TrackPointEntity> getTrackPoints(final long trackId) {
    // Keeps only type 0 rows with both coordinates set, ordered by ascending _id.
    final String _sql = "SELECT * FROM trackpoints WHERE trackid = ? AND type = 0 AND latitude IS NOT NULL AND longitude IS NOT NULL ORDER BY _id";
    // Pooled query with one argument slot; it is released in the finally block together with the
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, trackId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // SELECT * leaves column positions to the table, so indexes are looked up by name. A missing
      // column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "elevation");
      final int _cursorIndexOfHorizontalAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      // Presized from the row count so the list does not grow while it is filled.
      final List<TrackPointEntity> _result = new ArrayList<TrackPointEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TrackPointEntity _item;
        _item = new TrackPointEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.trackId = _cursor.getLong(_cursorIndexOfTrackId);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        // Each nullable column is tested with isNull first, because the cursor getters return
        // primitives and cannot report NULL.
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _item.longitude = null;
        } else {
          _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _item.latitude = null;
        } else {
          _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _item.time = null;
        } else {
          _item.time = _cursor.getLong(_cursorIndexOfTime);
        }
        if (_cursor.isNull(_cursorIndexOfAltitude)) {
          _item.altitude = null;
        } else {
          _item.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        }
        if (_cursor.isNull(_cursorIndexOfHorizontalAccuracy)) {
          _item.horizontalAccuracy = null;
        } else {
          // Read as float to match the Float field, which narrows the double that insert bound.
          _item.horizontalAccuracy = _cursor.getFloat(_cursorIndexOfHorizontalAccuracy);
        }
        if (_cursor.isNull(_cursorIndexOfSpeed)) {
          _item.speed = null;
        } else {
          _item.speed = _cursor.getFloat(_cursorIndexOfSpeed);
        }
        if (_cursor.isNull(_cursorIndexOfBearing)) {
          _item.bearing = null;
        } else {
          _item.bearing = _cursor.getFloat(_cursorIndexOfBearing);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled query are both given back even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TrackPointEntity getLastTrackPoint(final long trackId) {
    // Uses the same filter as getTrackPoints, but descending _id with LIMIT 1 picks the qualifying
    // point with the highest id.
    final String _sql = "SELECT * FROM trackpoints WHERE trackid = ? AND type = 0 AND latitude IS NOT NULL AND longitude IS NOT NULL ORDER BY _id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, trackId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "elevation");
      final int _cursorIndexOfHorizontalAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      final TrackPointEntity _result;
      // moveToFirst is false when the track has no qualifying point, and the method then returns
      // null instead of an empty entity.
      if (_cursor.moveToFirst()) {
        _result = new TrackPointEntity();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.trackId = _cursor.getLong(_cursorIndexOfTrackId);
        _result.type = _cursor.getInt(_cursorIndexOfType);
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _result.longitude = null;
        } else {
          _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _result.latitude = null;
        } else {
          _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _result.time = null;
        } else {
          _result.time = _cursor.getLong(_cursorIndexOfTime);
        }
        if (_cursor.isNull(_cursorIndexOfAltitude)) {
          _result.altitude = null;
        } else {
          _result.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        }
        if (_cursor.isNull(_cursorIndexOfHorizontalAccuracy)) {
          _result.horizontalAccuracy = null;
        } else {
          _result.horizontalAccuracy = _cursor.getFloat(_cursorIndexOfHorizontalAccuracy);
        }
        if (_cursor.isNull(_cursorIndexOfSpeed)) {
          _result.speed = null;
        } else {
          _result.speed = _cursor.getFloat(_cursorIndexOfSpeed);
        }
        if (_cursor.isNull(_cursorIndexOfBearing)) {
          _result.bearing = null;
        } else {
          _result.bearing = _cursor.getFloat(_cursorIndexOfBearing);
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

  @Override
  public int countTrackPoints(final long trackId) {
    // Uses the same WHERE clause as getTrackPoints, so the count equals that list's size when read
    // against the same data.
    final String _sql = "SELECT COUNT(*) FROM trackpoints WHERE trackid = ? AND type = 0 AND latitude IS NOT NULL AND longitude IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, trackId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        // The count is column 0 of the single result row.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TrackPointEntity> getTrackPointsForStatistics(final long trackId) {
    // Rows whose type is not 0 are kept even without coordinates, while type 0 rows still need
    // both. For example, a type 1 row with NULL latitude is returned here but not by
    // getTrackPoints. Rows sort by time, with _id breaking ties between equal times. In SQLite,
    // rows with NULL time sort first.
    final String _sql = "SELECT * FROM trackpoints WHERE trackid = ? AND (type != 0 OR (latitude IS NOT NULL AND longitude IS NOT NULL)) ORDER BY time, _id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, trackId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "elevation");
      final int _cursorIndexOfHorizontalAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      final List<TrackPointEntity> _result = new ArrayList<TrackPointEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TrackPointEntity _item;
        _item = new TrackPointEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.trackId = _cursor.getLong(_cursorIndexOfTrackId);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _item.longitude = null;
        } else {
          _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _item.latitude = null;
        } else {
          _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _item.time = null;
        } else {
          _item.time = _cursor.getLong(_cursorIndexOfTime);
        }
        if (_cursor.isNull(_cursorIndexOfAltitude)) {
          _item.altitude = null;
        } else {
          _item.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        }
        if (_cursor.isNull(_cursorIndexOfHorizontalAccuracy)) {
          _item.horizontalAccuracy = null;
        } else {
          _item.horizontalAccuracy = _cursor.getFloat(_cursorIndexOfHorizontalAccuracy);
        }
        if (_cursor.isNull(_cursorIndexOfSpeed)) {
          _item.speed = null;
        } else {
          _item.speed = _cursor.getFloat(_cursorIndexOfSpeed);
        }
        if (_cursor.isNull(_cursorIndexOfBearing)) {
          _item.bearing = null;
        } else {
          _item.bearing = _cursor.getFloat(_cursorIndexOfBearing);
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
   * Returns an empty list because this DAO uses no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
