/*
 * Stores and loads ExtendedRecord objects in the SQL_POLYGON table through Room, mapping sixteen
 * of the record's fields to sixteen columns. The constructor builds three entity adapters
 * (insert-or-replace, delete by _id, update by _id) and two shared statements (empty the table,
 * delete by id). Each write method wraps its one call in its own transaction, so an exception
 * rolls the change back and a count or row id is returned only once the work is marked successful.
 * Each read method takes a pooled query, binds at most one argument, walks the cursor and rebuilds
 * records column by column. SHOW integers become Booleans and the two timestamp columns pass
 * through DateConverter. Every read method closes its cursor and then releases its query in a
 * finally block.
 */
package app.circle.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.circle.model.ExtendedRecord;
import converter.DateConverter;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements RouteDao for SQL_POLYGON rows. Every method runs synchronously on the calling thread
 * and none keeps results between calls, so each call reads or writes the database again.
 */
public final class PolygonDaoImpl implements RouteDao {
    /**
     * The database that all adapters and statements are bound to. It also supplies the begin,
     * mark-successful and end transaction calls that each write method wraps around its work.
     */
    private final RoomDatabase database;
    /**
     * Binds sixteen values from a record into the INSERT OR REPLACE statement. Only insert uses
     * it.
     */
    private final EntityInsertionAdapter insertAdapter;
    /**
     * Deletes the row whose _id equals the record's serial. delete uses it.
     */
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    /**
     * Rewrites every column of the row matched by the record's serial. update uses it.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Shared statement that empties the whole table. It has no placeholders, so nothing needs
     * binding before it runs.
     */
    private final SharedSQLiteStatement clearAllStatement;
    /**
     * Shared statement that deletes one row by _id. deleteById acquires it, binds the id, runs it
     * and releases it.
     */
    private final SharedSQLiteStatement deleteByIdStatement;

    /**
     * Only creates the adapter and statement objects. Each one asks createQuery for its SQL when
     * it first compiles a statement, so building this object does not yet compile SQL against the
     * database.
     */
    public PolygonDaoImpl(RoomDatabase __db) {
        this.database = __db;
        insertAdapter = new EntityInsertionAdapter<ExtendedRecord>(__db) {
            @Override
            protected String createQuery() {
                // The column order here fixes the bind positions below: AREA is 1, COLOR is 2, and
                // so on up to WIDTH at 16. OR REPLACE means that when the new row conflicts on a
                // unique or primary key constraint, the old row is removed and the new one takes
                // its place, so this insert can also overwrite an existing row.
                return "INSERT OR REPLACE INTO `SQL_POLYGON` (`AREA`,`COLOR`,`CREATETIME`,`DESCRIBE`,`DISTANCE`,`GUID`,`_id`,`INNERCOLOR`,`NAME`,`POINTS`,`POLY_GON_TO_FILE_ID`,`POLY_GON_TO_OL_FILE_ID`,`SHOW`,`TYPE`,`UPDATETIME`,`WIDTH`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Each position gets NULL when its field is null and the typed value otherwise.
            // Positions must stay aligned with the column list in createQuery; if they drift,
            // values are silently written into the wrong columns.
            @Override
            protected void bind(SupportSQLiteStatement statement, ExtendedRecord entity) {
                if (entity.weight == null) {
                    statement.bindNull(1);
                } else {
                    // AREA comes from weight as a double. DISTANCE at position 5 follows the same
                    // pattern from ratio.
                    statement.bindDouble(1, entity.weight);
                }
                if (entity.quantity == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, entity.quantity);
                }
                // CREATETIME stores the Long that DateConverter.toTimestamp produces from date. A
                // null result is written as SQL NULL.
                final Long _tmp = DateConverter.toTimestamp(entity.date);
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, _tmp);
                }
                if (entity.kind == null) {
                    statement.bindNull(4);
                } else {
                    // DESCRIBE, GUID, NAME and POINTS are the string columns. They are bound with
                    // bindString from kind, tag, label and comment.
                    statement.bindString(4, entity.kind);
                }
                if (entity.ratio == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindDouble(5, entity.ratio);
                }
                if (entity.tag == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.tag);
                }
                if (entity.serial == null) {
                    statement.bindNull(7);
                } else {
                    // Position 7 is the _id column, filled from serial. The same field is the row
                    // key that the delete and update adapters match on.
                    statement.bindLong(7, entity.serial);
                }
                if (entity.index == null) {
                    statement.bindNull(8);
                } else {
                    // INNERCOLOR at 8 takes index, POLY_GON_TO_FILE_ID at 11 takes startTime and
                    // POLY_GON_TO_OL_FILE_ID at 12 takes endTime. All three are bound as longs.
                    statement.bindLong(8, entity.index);
                }
                if (entity.label == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.label);
                }
                if (entity.comment == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.comment);
                }
                if (entity.startTime == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, entity.startTime);
                }
                if (entity.endTime == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, entity.endTime);
                }
                // SHOW stores the Boolean enabled as an integer, and a null enabled stays NULL.
                // For example, enabled = false binds 0 and enabled = true binds 1.
                final Integer _tmp_1 = entity.enabled == null ? null : entity.enabled ? 1 : 0;
                if (_tmp_1 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, _tmp_1);
                }
                if (entity.priority == null) {
                    statement.bindNull(14);
                } else {
                    // TYPE at position 14 takes priority as a long.
                    statement.bindLong(14, entity.priority);
                }
                // UPDATETIME uses the same DateConverter mapping as CREATETIME, applied to
                // updatedDate.
                final Long _tmp_2 = DateConverter.toTimestamp(entity.updatedDate);
                if (_tmp_2 == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindLong(15, _tmp_2);
                }
                if (entity.step == null) {
                    statement.bindNull(16);
                } else {
                    // WIDTH, the last position (16), takes step. The number of ? marks in the
                    // query must equal the highest position bound here.
                    statement.bindLong(16, entity.step);
                }
            }
        };
        // Binds only serial, so none of the other fields of the passed record affect which row is
        // deleted.
        deleteAdapter = new EntityDeletionOrUpdateAdapter<ExtendedRecord>(__db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `SQL_POLYGON` WHERE `_id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, ExtendedRecord entity) {
                // A null serial binds NULL. `_id = NULL` is never true in SQL, so such a record
                // deletes nothing and the returned count is 0.
                if (entity.serial == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.serial);
                }
            }
        };
        updateAdapter = new EntityDeletionOrUpdateAdapter<ExtendedRecord>(__db) {
            @Override
            protected String createQuery() {
                // Sets all sixteen columns, including _id itself, and finds the row by _id at
                // position 17. OR ABORT makes a constraint violation fail this statement with an
                // exception. That leaves the transaction in update unmarked, so it rolls back.
                return "UPDATE OR ABORT `SQL_POLYGON` SET `AREA` = ?,`COLOR` = ?,`CREATETIME` = ?,`DESCRIBE` = ?,`DISTANCE` = ?,`GUID` = ?,`_id` = ?,`INNERCOLOR` = ?,`NAME` = ?,`POINTS` = ?,`POLY_GON_TO_FILE_ID` = ?,`POLY_GON_TO_OL_FILE_ID` = ?,`SHOW` = ?,`TYPE` = ?,`UPDATETIME` = ?,`WIDTH` = ? WHERE `_id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, ExtendedRecord entity) {
                // Positions 1 to 16 mirror the insert binding exactly. If a column is added or
                // moved, both bind methods and both query strings must change together.
                if (entity.weight == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindDouble(1, entity.weight);
                }
                if (entity.quantity == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, entity.quantity);
                }
                // Timestamps go through DateConverter as they do on insert, so a date written by
                // update reads back the same way as one written by insert.
                final Long _tmp = DateConverter.toTimestamp(entity.date);
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, _tmp);
                }
                if (entity.kind == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.kind);
                }
                if (entity.ratio == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindDouble(5, entity.ratio);
                }
                if (entity.tag == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.tag);
                }
                if (entity.serial == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, entity.serial);
                }
                if (entity.index == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, entity.index);
                }
                if (entity.label == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.label);
                }
                if (entity.comment == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.comment);
                }
                if (entity.startTime == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, entity.startTime);
                }
                if (entity.endTime == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, entity.endTime);
                }
                // enabled is encoded exactly as on insert: true is 1, false is 0 and null is NULL.
                final Integer _tmp_1 = entity.enabled == null ? null : entity.enabled ? 1 : 0;
                if (_tmp_1 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, _tmp_1);
                }
                if (entity.priority == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, entity.priority);
                }
                final Long _tmp_2 = DateConverter.toTimestamp(entity.updatedDate);
                if (_tmp_2 == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindLong(15, _tmp_2);
                }
                if (entity.step == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindLong(16, entity.step);
                }
                // Position 17 binds serial again, this time as the WHERE key. Position 7 sets _id
                // to that same value, so the row keeps its key. A null serial matches no row and
                // update returns 0.
                if (entity.serial == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindLong(17, entity.serial);
                }
            }
        };
        // Empties SQL_POLYGON in one statement. With no placeholders, a caller only needs acquire,
        // execute and release around it.
        clearAllStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM SQL_POLYGON";
                return _query;
            }
        };
        // Has one placeholder, which deleteById binds. Reusing the compiled statement avoids
        // compiling the SQL again on each call.
        deleteByIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM SQL_POLYGON WHERE _id = ?";
                return _query;
            }
        };
    }

    /**
     * Inserts or replaces one record and returns the row id from insertAndReturnId. An exception
     * skips setTransactionSuccessful, so endTransaction in the finally block rolls the insert
     * back.
     */
    @Override
    public long insert(final ExtendedRecord entity) {
        // Room's check before any work. It throws IllegalStateException when this blocking call is
        // made from a context that carries a suspending transaction it cannot join.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            long _result = this.insertAdapter.insertAndReturnId(entity);
            // Marking success must come after the adapter call and before endTransaction. Without
            // it, the finally block would roll the insert back even though an id had already been
            // returned by the adapter.
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes the row whose _id equals entitys.serial and returns the number of rows removed, as
     * counted by the adapter's handle. A record that was never stored gives 0.
     */
    @Override
    public int delete(final ExtendedRecord entitys) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle acquires the adapter's compiled DELETE, binds serial through the bind method
            // above, runs it and releases the statement.
            int _total = this.deleteAdapter.handle(entitys);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes by a plain id without building a record. It returns the number of rows removed,
     * which is 0 when no row has that _id.
     */
    @Override
    public int deleteById(final long id) {
        this.database.assertNotSuspendingTransaction();
        // The borrowed shared statement is bound before either try block. The outer finally
        // returns it through release once execution ends, whether the transaction committed or
        // rolled back.
        final SupportSQLiteStatement _stmt = this.deleteByIdStatement.acquire();
        // SQLite numbers placeholders from 1, so the single id goes to index 1.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        try {
            this.database.beginTransaction();
            try {
                // executeUpdateDelete returns the number of rows affected, and that number becomes
                // the method's result.
                final int _result = _stmt.executeUpdateDelete();
                this.database.setTransactionSuccessful();
                return _result;
            } finally {
                this.database.endTransaction();
            }
        } finally {
            // Release comes after endTransaction, so the statement is handed back only after its
            // transaction has closed.
            this.deleteByIdStatement.release(_stmt);
        }
    }

    /**
     * Rewrites the row whose _id equals entitys.serial with all of the record's fields and returns
     * the number of rows changed. A record with a null serial, or one whose serial matches no row,
     * gives 0.
     */
    @Override
    public int update(final ExtendedRecord entitys) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle binds seventeen values through updateAdapter and runs UPDATE OR ABORT. A
            // constraint failure throws here, and the finally block then ends the transaction
            // without committing it.
            int _total = this.updateAdapter.handle(entitys);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Loads every row into a new list of ExtendedRecord. An empty table gives an empty list, not
     * null.
     */
    @Override
    public List getAll() {
        // ORDER BY _id ASC keeps the list order the same across calls instead of leaving it to
        // storage order.
        final String _sql = "SELECT * FROM SQL_POLYGON ORDER BY _id ASC";
        // Takes a zero-argument query from Room's pool. release in the finally block returns it,
        // and it must not be used after that.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        // false tells DBUtil not to copy the cursor into memory, and null means no cancellation
        // signal. Rows are therefore read from the live cursor while the loop runs.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws IllegalArgumentException if a column is missing, so a schema mismatch fails
            // here instead of producing wrong data.
            final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "AREA");
            final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "COLOR");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATETIME");
            final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIBE");
            final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "DISTANCE");
            final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
            final int _cursorIndexOfSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "INNERCOLOR");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
            final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "POINTS");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "POLY_GON_TO_FILE_ID");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "POLY_GON_TO_OL_FILE_ID");
            final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "SHOW");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
            final int _cursorIndexOfUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
            final int _cursorIndexOfStep = CursorUtil.getColumnIndexOrThrow(_cursor, "WIDTH");
            // The list is sized from the row count so it does not need to grow while it fills.
            final List _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ExtendedRecord _item;
                _item = new ExtendedRecord();
                // Every column is checked with isNull before reading. The typed getters return
                // primitives and cannot return null, so without the check a missing value would
                // turn into a number.
                if (_cursor.isNull(_cursorIndexOfWeight)) {
                    _item.weight = null;
                } else {
                    _item.weight = _cursor.getDouble(_cursorIndexOfWeight);
                }
                if (_cursor.isNull(_cursorIndexOfQuantity)) {
                    _item.quantity = null;
                } else {
                    // COLOR is written with bindLong but read back with getInt.
                    _item.quantity = _cursor.getInt(_cursorIndexOfQuantity);
                }
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfDate);
                }
                // CREATETIME is rebuilt into date by DateConverter.fromTimestamp, with a NULL
                // column passed in as a null Long.
                _item.date = DateConverter.fromTimestamp(_tmp);
                if (_cursor.isNull(_cursorIndexOfKind)) {
                    _item.kind = null;
                } else {
                    _item.kind = _cursor.getString(_cursorIndexOfKind);
                }
                if (_cursor.isNull(_cursorIndexOfRatio)) {
                    _item.ratio = null;
                } else {
                    _item.ratio = _cursor.getDouble(_cursorIndexOfRatio);
                }
                if (_cursor.isNull(_cursorIndexOfTag)) {
                    _item.tag = null;
                } else {
                    _item.tag = _cursor.getString(_cursorIndexOfTag);
                }
                if (_cursor.isNull(_cursorIndexOfSerial)) {
                    _item.serial = null;
                } else {
                    // serial receives _id, so a record read here can be passed directly to update
                    // or delete and will match this same row.
                    _item.serial = _cursor.getLong(_cursorIndexOfSerial);
                }
                if (_cursor.isNull(_cursorIndexOfIndex)) {
                    _item.index = null;
                } else {
                    _item.index = _cursor.getInt(_cursorIndexOfIndex);
                }
                if (_cursor.isNull(_cursorIndexOfLabel)) {
                    _item.label = null;
                } else {
                    _item.label = _cursor.getString(_cursorIndexOfLabel);
                }
                if (_cursor.isNull(_cursorIndexOfComment)) {
                    _item.comment = null;
                } else {
                    _item.comment = _cursor.getString(_cursorIndexOfComment);
                }
                if (_cursor.isNull(_cursorIndexOfStartTime)) {
                    _item.startTime = null;
                } else {
                    // POLY_GON_TO_FILE_ID and POLY_GON_TO_OL_FILE_ID come back as longs into
                    // startTime and endTime, the reverse of the insert binding.
                    _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                }
                if (_cursor.isNull(_cursorIndexOfEndTime)) {
                    _item.endTime = null;
                } else {
                    _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
                }
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfEnabled)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfEnabled);
                }
                // Any nonzero SHOW value counts as true. For example, 1 and 2 both give true, 0
                // gives false and NULL stays null.
                _item.enabled = _tmp_1 == null ? null : _tmp_1 != 0;
                if (_cursor.isNull(_cursorIndexOfPriority)) {
                    _item.priority = null;
                } else {
                    _item.priority = _cursor.getInt(_cursorIndexOfPriority);
                }
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfUpdatedDate)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfUpdatedDate);
                }
                _item.updatedDate = DateConverter.fromTimestamp(_tmp_2);
                if (_cursor.isNull(_cursorIndexOfStep)) {
                    _item.step = null;
                } else {
                    _item.step = _cursor.getInt(_cursorIndexOfStep);
                }
                _result.add(_item);
            }
            // Each row produced one new record in cursor order, so the list follows ascending _id.
            return _result;
        } finally {
            // The cursor is closed before the query is released. Both steps run even when a column
            // lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the rows whose POLY_GON_TO_OL_FILE_ID equals id, ordered by _id. On the record that
     * column is endTime, so the result holds records whose endTime equals the argument. No match
     * gives an empty list.
     */
    @Override
    public List findAllByParentId(final long id) {
        final String _sql = "SELECT * FROM SQL_POLYGON WHERE POLY_GON_TO_OL_FILE_ID = ? ORDER BY _id ASC";
        // Pooled query sized for one argument, which is bound at index 1 before it runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        this.database.assertNotSuspendingTransaction();
        // The column-to-field mapping below is the same as in getAll. A schema change must be
        // applied to every read method and to both bind methods.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "AREA");
            final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "COLOR");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATETIME");
            final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIBE");
            final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "DISTANCE");
            final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
            final int _cursorIndexOfSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "INNERCOLOR");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
            final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "POINTS");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "POLY_GON_TO_FILE_ID");
            // The column that the WHERE clause filters on, read back into endTime.
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "POLY_GON_TO_OL_FILE_ID");
            final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "SHOW");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
            final int _cursorIndexOfUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
            final int _cursorIndexOfStep = CursorUtil.getColumnIndexOrThrow(_cursor, "WIDTH");
            final List _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ExtendedRecord _item;
                _item = new ExtendedRecord();
                if (_cursor.isNull(_cursorIndexOfWeight)) {
                    _item.weight = null;
                } else {
                    _item.weight = _cursor.getDouble(_cursorIndexOfWeight);
                }
                if (_cursor.isNull(_cursorIndexOfQuantity)) {
                    _item.quantity = null;
                } else {
                    _item.quantity = _cursor.getInt(_cursorIndexOfQuantity);
                }
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfDate);
                }
                _item.date = DateConverter.fromTimestamp(_tmp);
                if (_cursor.isNull(_cursorIndexOfKind)) {
                    _item.kind = null;
                } else {
                    _item.kind = _cursor.getString(_cursorIndexOfKind);
                }
                if (_cursor.isNull(_cursorIndexOfRatio)) {
                    _item.ratio = null;
                } else {
                    _item.ratio = _cursor.getDouble(_cursorIndexOfRatio);
                }
                if (_cursor.isNull(_cursorIndexOfTag)) {
                    _item.tag = null;
                } else {
                    _item.tag = _cursor.getString(_cursorIndexOfTag);
                }
                if (_cursor.isNull(_cursorIndexOfSerial)) {
                    _item.serial = null;
                } else {
                    _item.serial = _cursor.getLong(_cursorIndexOfSerial);
                }
                if (_cursor.isNull(_cursorIndexOfIndex)) {
                    _item.index = null;
                } else {
                    _item.index = _cursor.getInt(_cursorIndexOfIndex);
                }
                if (_cursor.isNull(_cursorIndexOfLabel)) {
                    _item.label = null;
                } else {
                    _item.label = _cursor.getString(_cursorIndexOfLabel);
                }
                if (_cursor.isNull(_cursorIndexOfComment)) {
                    _item.comment = null;
                } else {
                    _item.comment = _cursor.getString(_cursorIndexOfComment);
                }
                if (_cursor.isNull(_cursorIndexOfStartTime)) {
                    _item.startTime = null;
                } else {
                    _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                }
                if (_cursor.isNull(_cursorIndexOfEndTime)) {
                    _item.endTime = null;
                } else {
                    _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
                }
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfEnabled)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfEnabled);
                }
                // As in the other read methods, SHOW becomes a Boolean by comparison with 0.
                _item.enabled = _tmp_1 == null ? null : _tmp_1 != 0;
                if (_cursor.isNull(_cursorIndexOfPriority)) {
                    _item.priority = null;
                } else {
                    _item.priority = _cursor.getInt(_cursorIndexOfPriority);
                }
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfUpdatedDate)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfUpdatedDate);
                }
                _item.updatedDate = DateConverter.fromTimestamp(_tmp_2);
                if (_cursor.isNull(_cursorIndexOfStep)) {
                    _item.step = null;
                } else {
                    _item.step = _cursor.getInt(_cursorIndexOfStep);
                }
                _result.add(_item);
            }
            // Only rows with a non-NULL POLY_GON_TO_OL_FILE_ID equal to id are returned, because a
            // NULL column never satisfies the equality.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Works like findAllByParentId but filters on POLY_GON_TO_FILE_ID, which maps to startTime.
     * For example, groupId 5 returns every record whose startTime is 5, in _id order.
     */
    @Override
    public List findAllByGroupId(final long groupId) {
        final String _sql = "SELECT * FROM SQL_POLYGON WHERE POLY_GON_TO_FILE_ID = ? ORDER BY _id ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // groupId is bound with bindLong, the same call used to write startTime, so the WHERE
        // compares integers with integers.
        _statement.bindLong(_argIndex, groupId);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "AREA");
            final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "COLOR");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATETIME");
            final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIBE");
            final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "DISTANCE");
            final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
            final int _cursorIndexOfSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "INNERCOLOR");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
            final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "POINTS");
            // The column that this query filters on, read back into startTime.
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "POLY_GON_TO_FILE_ID");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "POLY_GON_TO_OL_FILE_ID");
            final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "SHOW");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
            final int _cursorIndexOfUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
            final int _cursorIndexOfStep = CursorUtil.getColumnIndexOrThrow(_cursor, "WIDTH");
            final List _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ExtendedRecord _item;
                _item = new ExtendedRecord();
                if (_cursor.isNull(_cursorIndexOfWeight)) {
                    _item.weight = null;
                } else {
                    _item.weight = _cursor.getDouble(_cursorIndexOfWeight);
                }
                if (_cursor.isNull(_cursorIndexOfQuantity)) {
                    _item.quantity = null;
                } else {
                    _item.quantity = _cursor.getInt(_cursorIndexOfQuantity);
                }
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfDate);
                }
                _item.date = DateConverter.fromTimestamp(_tmp);
                if (_cursor.isNull(_cursorIndexOfKind)) {
                    _item.kind = null;
                } else {
                    _item.kind = _cursor.getString(_cursorIndexOfKind);
                }
                if (_cursor.isNull(_cursorIndexOfRatio)) {
                    _item.ratio = null;
                } else {
                    _item.ratio = _cursor.getDouble(_cursorIndexOfRatio);
                }
                if (_cursor.isNull(_cursorIndexOfTag)) {
                    _item.tag = null;
                } else {
                    _item.tag = _cursor.getString(_cursorIndexOfTag);
                }
                if (_cursor.isNull(_cursorIndexOfSerial)) {
                    _item.serial = null;
                } else {
                    _item.serial = _cursor.getLong(_cursorIndexOfSerial);
                }
                if (_cursor.isNull(_cursorIndexOfIndex)) {
                    _item.index = null;
                } else {
                    _item.index = _cursor.getInt(_cursorIndexOfIndex);
                }
                if (_cursor.isNull(_cursorIndexOfLabel)) {
                    _item.label = null;
                } else {
                    _item.label = _cursor.getString(_cursorIndexOfLabel);
                }
                if (_cursor.isNull(_cursorIndexOfComment)) {
                    _item.comment = null;
                } else {
                    _item.comment = _cursor.getString(_cursorIndexOfComment);
                }
                if (_cursor.isNull(_cursorIndexOfStartTime)) {
                    _item.startTime = null;
                } else {
                    _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                }
                if (_cursor.isNull(_cursorIndexOfEndTime)) {
                    _item.endTime = null;
                } else {
                    _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
                }
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfEnabled)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfEnabled);
                }
                _item.enabled = _tmp_1 == null ? null : _tmp_1 != 0;
                if (_cursor.isNull(_cursorIndexOfPriority)) {
                    _item.priority = null;
                } else {
                    _item.priority = _cursor.getInt(_cursorIndexOfPriority);
                }
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfUpdatedDate)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfUpdatedDate);
                }
                _item.updatedDate = DateConverter.fromTimestamp(_tmp_2);
                if (_cursor.isNull(_cursorIndexOfStep)) {
                    _item.step = null;
                } else {
                    _item.step = _cursor.getInt(_cursorIndexOfStep);
                }
                _result.add(_item);
            }
            // An empty list means no row had POLY_GON_TO_FILE_ID equal to groupId.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the rows whose SHOW equals the flag written as 1 or 0. true matches only SHOW = 1,
     * so a row holding 2 is not returned, even though the read methods would turn it into enabled
     * = true. Rows with SHOW NULL match neither flag.
     */
    @Override
    public List findAllByFlag(final boolean flag) {
        final String _sql = "SELECT * FROM SQL_POLYGON WHERE SHOW = ? ORDER BY _id ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // flag becomes 1 or 0, the same encoding the bind methods use for enabled.
        final int _tmp = flag ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "AREA");
            final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "COLOR");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATETIME");
            final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIBE");
            final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "DISTANCE");
            final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
            final int _cursorIndexOfSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "INNERCOLOR");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
            final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "POINTS");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "POLY_GON_TO_FILE_ID");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "POLY_GON_TO_OL_FILE_ID");
            final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "SHOW");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
            final int _cursorIndexOfUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
            final int _cursorIndexOfStep = CursorUtil.getColumnIndexOrThrow(_cursor, "WIDTH");
            final List _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ExtendedRecord _item;
                _item = new ExtendedRecord();
                if (_cursor.isNull(_cursorIndexOfWeight)) {
                    _item.weight = null;
                } else {
                    _item.weight = _cursor.getDouble(_cursorIndexOfWeight);
                }
                if (_cursor.isNull(_cursorIndexOfQuantity)) {
                    _item.quantity = null;
                } else {
                    _item.quantity = _cursor.getInt(_cursorIndexOfQuantity);
                }
                // Temporaries are numbered from _tmp_1 here because _tmp already holds the bound
                // flag. The mapping itself is unchanged.
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfDate);
                }
                _item.date = DateConverter.fromTimestamp(_tmp_1);
                if (_cursor.isNull(_cursorIndexOfKind)) {
                    _item.kind = null;
                } else {
                    _item.kind = _cursor.getString(_cursorIndexOfKind);
                }
                if (_cursor.isNull(_cursorIndexOfRatio)) {
                    _item.ratio = null;
                } else {
                    _item.ratio = _cursor.getDouble(_cursorIndexOfRatio);
                }
                if (_cursor.isNull(_cursorIndexOfTag)) {
                    _item.tag = null;
                } else {
                    _item.tag = _cursor.getString(_cursorIndexOfTag);
                }
                if (_cursor.isNull(_cursorIndexOfSerial)) {
                    _item.serial = null;
                } else {
                    _item.serial = _cursor.getLong(_cursorIndexOfSerial);
                }
                if (_cursor.isNull(_cursorIndexOfIndex)) {
                    _item.index = null;
                } else {
                    _item.index = _cursor.getInt(_cursorIndexOfIndex);
                }
                if (_cursor.isNull(_cursorIndexOfLabel)) {
                    _item.label = null;
                } else {
                    _item.label = _cursor.getString(_cursorIndexOfLabel);
                }
                if (_cursor.isNull(_cursorIndexOfComment)) {
                    _item.comment = null;
                } else {
                    _item.comment = _cursor.getString(_cursorIndexOfComment);
                }
                if (_cursor.isNull(_cursorIndexOfStartTime)) {
                    _item.startTime = null;
                } else {
                    _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                }
                if (_cursor.isNull(_cursorIndexOfEndTime)) {
                    _item.endTime = null;
                } else {
                    _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
                }
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfEnabled)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfEnabled);
                }
                // Every returned row has SHOW equal to 1 or 0 matching the flag, so enabled comes
                // back equal to the flag.
                _item.enabled = _tmp_2 == null ? null : _tmp_2 != 0;
                if (_cursor.isNull(_cursorIndexOfPriority)) {
                    _item.priority = null;
                } else {
                    _item.priority = _cursor.getInt(_cursorIndexOfPriority);
                }
                final Long _tmp_3;
                if (_cursor.isNull(_cursorIndexOfUpdatedDate)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getLong(_cursorIndexOfUpdatedDate);
                }
                _item.updatedDate = DateConverter.fromTimestamp(_tmp_3);
                if (_cursor.isNull(_cursorIndexOfStep)) {
                    _item.step = null;
                } else {
                    _item.step = _cursor.getInt(_cursorIndexOfStep);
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
     * Looks up one record by _id and returns it, or null when no row has that id. Callers must
     * check for null before using the result.
     */
    @Override
    public ExtendedRecord findById(final long id) {
        // LIMIT 1 stops after the first match, so at most one row is read.
        final String _sql = "SELECT * FROM SQL_POLYGON WHERE _id = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "AREA");
            final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "COLOR");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATETIME");
            final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIBE");
            final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "DISTANCE");
            final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
            final int _cursorIndexOfSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "INNERCOLOR");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
            final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "POINTS");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "POLY_GON_TO_FILE_ID");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "POLY_GON_TO_OL_FILE_ID");
            final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "SHOW");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
            final int _cursorIndexOfUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
            final int _cursorIndexOfStep = CursorUtil.getColumnIndexOrThrow(_cursor, "WIDTH");
            final ExtendedRecord _result;
            // moveToFirst returns false on an empty result. That leads to the null return below
            // rather than an empty record.
            if (_cursor.moveToFirst()) {
                _result = new ExtendedRecord();
                if (_cursor.isNull(_cursorIndexOfWeight)) {
                    _result.weight = null;
                } else {
                    _result.weight = _cursor.getDouble(_cursorIndexOfWeight);
                }
                if (_cursor.isNull(_cursorIndexOfQuantity)) {
                    _result.quantity = null;
                } else {
                    _result.quantity = _cursor.getInt(_cursorIndexOfQuantity);
                }
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfDate);
                }
                _result.date = DateConverter.fromTimestamp(_tmp);
                if (_cursor.isNull(_cursorIndexOfKind)) {
                    _result.kind = null;
                } else {
                    _result.kind = _cursor.getString(_cursorIndexOfKind);
                }
                if (_cursor.isNull(_cursorIndexOfRatio)) {
                    _result.ratio = null;
                } else {
                    _result.ratio = _cursor.getDouble(_cursorIndexOfRatio);
                }
                if (_cursor.isNull(_cursorIndexOfTag)) {
                    _result.tag = null;
                } else {
                    _result.tag = _cursor.getString(_cursorIndexOfTag);
                }
                if (_cursor.isNull(_cursorIndexOfSerial)) {
                    _result.serial = null;
                } else {
                    _result.serial = _cursor.getLong(_cursorIndexOfSerial);
                }
                if (_cursor.isNull(_cursorIndexOfIndex)) {
                    _result.index = null;
                } else {
                    _result.index = _cursor.getInt(_cursorIndexOfIndex);
                }
                if (_cursor.isNull(_cursorIndexOfLabel)) {
                    _result.label = null;
                } else {
                    _result.label = _cursor.getString(_cursorIndexOfLabel);
                }
                if (_cursor.isNull(_cursorIndexOfComment)) {
                    _result.comment = null;
                } else {
                    _result.comment = _cursor.getString(_cursorIndexOfComment);
                }
                if (_cursor.isNull(_cursorIndexOfStartTime)) {
                    _result.startTime = null;
                } else {
                    _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                }
                if (_cursor.isNull(_cursorIndexOfEndTime)) {
                    _result.endTime = null;
                } else {
                    _result.endTime = _cursor.getLong(_cursorIndexOfEndTime);
                }
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfEnabled)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfEnabled);
                }
                _result.enabled = _tmp_1 == null ? null : _tmp_1 != 0;
                if (_cursor.isNull(_cursorIndexOfPriority)) {
                    _result.priority = null;
                } else {
                    _result.priority = _cursor.getInt(_cursorIndexOfPriority);
                }
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfUpdatedDate)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfUpdatedDate);
                }
                _result.updatedDate = DateConverter.fromTimestamp(_tmp_2);
                if (_cursor.isNull(_cursorIndexOfStep)) {
                    _result.step = null;
                } else {
                    _result.step = _cursor.getInt(_cursorIndexOfStep);
                }
            } else {
                // No row had this _id.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // Released after the cursor closes, in the same order as in the list queries.
            _statement.release();
        }
    }

    /**
     * Static helper that never touches the database and returns Collections.emptyList(). That list
     * is immutable, and adding to it throws UnsupportedOperationException.
     */
    public static List emptyList() {
        return Collections.emptyList();
    }
}
