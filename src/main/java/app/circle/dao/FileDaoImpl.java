/*
 * Stores RoomFile objects in the FILES table and reads them back through Room's adapter, statement
 * and query helpers. The constructor only builds three entity adapters (insert-or-replace, delete
 * by key, update by key) and two shared statements, all tied to the one RoomDatabase passed in.
 * Each write method runs inside its own transaction. Each read method takes a pooled query object
 * and a cursor and releases both in a finally block. Every row has twenty-three columns in one
 * fixed order, so the bind indices in the adapters and the column lookups in the readers must stay
 * in step with the SQL text. Three time fields pass through DateConverter in both directions, and
 * every other nullable field maps directly to an INTEGER or TEXT value, with NULL kept apart from
 * zero.
 */
package app.circle.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import converter.DateConverter;
import app.circle.model.RoomFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements NamedEntityDao over a single RoomDatabase. Its fields hold only the database and the
 * prepared adapters and statements, never row data, so every read builds fresh RoomFile objects
 * and every write uses the caller's object as it stands at the time of the call.
 */
public final class FileDaoImpl implements NamedEntityDao {
    /**
     * Database that every adapter and statement below is bound to; it also supplies the begin,
     * success and end transaction calls that each write method makes.
     */
    private final RoomDatabase database;
    /**
     * Binds all twenty-three columns of a RoomFile into the INSERT OR REPLACE statement; insert is
     * its only user in this class.
     */
    private final EntityInsertionAdapter insertionAdapter;
    /**
     * Deletes one row by `_id`; only the id of the passed RoomFile is bound, and all of its other
     * fields are ignored.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    /**
     * Rewrites every column of the row whose `_id` matches. It binds the id twice: once as the new
     * value of `_id` and once as the WHERE argument.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Shared statement that removes every row of FILES when it is executed; it takes no arguments.
     */
    private final SharedSQLiteStatement deleteAllStatement;
    /**
     * Shared statement behind deleteById. It is acquired and released around each call so that the
     * compiled statement can be reused by later calls.
     */
    private final SharedSQLiteStatement deleteByIdStatement;

    /**
     * Builds the adapters and statements without running any SQL; each SQL text is only compiled
     * when its adapter or statement is first acquired.
     */
    public FileDaoImpl(final RoomDatabase database) {
        this.database = database;
        // Room asks createQuery for the SQL and calls bind once per entity. Because bind receives
        // a plain Object that is cast to RoomFile, passing any other type throws
        // ClassCastException.
        this.insertionAdapter = new EntityInsertionAdapter(database) {
            @Override
            protected void bind(final SupportSQLiteStatement statement, final Object entity) {
                bindValues(statement, (RoomFile) entity);
            }

            @Override
            protected String createQuery() {
                // With OR REPLACE, a row that violates a UNIQUE or PRIMARY KEY constraint of the
                // table is removed and the new row is written, instead of the insert failing. The
                // placeholders are numbered 1 to 23 in the column order written here.
                return "INSERT OR REPLACE INTO `FILES` (`ANCHOR`,`CDSTYLE`,`CREATETIME`,`DATA1`,`DATA10`,`DATA2`,`DATA3`,`DATA4`,`DATA5`,`DATA6`,`DATA7`,`DATA8`,`DATA9`,`DATASTYLE`,`DATE`,`_id`,`MAIL`,`MARKERID`,`PATH`,`PHONE`,`STATUS`,`TITLE`,`UPDATETIME`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Index N must be the N-th column of the INSERT text. For example, DATA10 is the fifth
            // column, so data10 binds at 5 while data5 binds at 9. Swapping two such indices would
            // store values in the wrong columns without raising any error.
            protected void bindValues(final SupportSQLiteStatement statement, final RoomFile instance) {
                final Long _tmp;
                // anchor is turned into a Long by DateConverter, and a null result is bound as SQL
                // NULL rather than as a number.
                _tmp = DateConverter.toDatabaseValue(instance.anchor);
                if (_tmp == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, _tmp);
                }
                // Boxed fields are checked first because bindLong takes a primitive long, and
                // unboxing a null would throw NullPointerException partway through binding.
                if (instance.cdStyle == null) {
                    statement.bindNull(2);
                } else {
                    // cdStyle is widened to long on write, and the readers bring it back with
                    // getInt, so values written here round-trip unchanged.
                    statement.bindLong(2, instance.cdStyle);
                }
                final Long _tmp_1;
                // createTime is the first sort key of findAll, so a NULL stored here places the
                // row ahead of every row that has a value.
                _tmp_1 = DateConverter.toDatabaseValue(instance.createTime);
                if (_tmp_1 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, _tmp_1);
                }
                // Text columns follow the same pattern: bindString is only reached with a non-null
                // value, and null becomes SQL NULL.
                if (instance.data1 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, instance.data1);
                }
                // data10 sits at index 5, directly after data1, because positions follow the
                // column list rather than numeric order.
                if (instance.data10 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, instance.data10);
                }
                if (instance.data2 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, instance.data2);
                }
                if (instance.data3 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, instance.data3);
                }
                if (instance.data4 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, instance.data4);
                }
                if (instance.data5 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, instance.data5);
                }
                if (instance.data6 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, instance.data6);
                }
                if (instance.data7 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, instance.data7);
                }
                if (instance.data8 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, instance.data8);
                }
                if (instance.data9 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, instance.data9);
                }
                // dataStyle is the fourteenth column; every DATA text column comes before it,
                // whatever its number.
                if (instance.dataStyle == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, instance.dataStyle);
                }
                if (instance.date == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, instance.date);
                }
                // id goes into the `_id` column like any other field. When id is null the column
                // receives NULL, and which key the row then gets depends on how the table declares
                // `_id`.
                if (instance.id == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindLong(16, instance.id);
                }
                if (instance.mail == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, instance.mail);
                }
                // markerId is written as a long and read back with getInt, like the other integer
                // fields apart from id.
                if (instance.markerId == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindLong(18, instance.markerId);
                }
                if (instance.path == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, instance.path);
                }
                if (instance.phone == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, instance.phone);
                }
                // status follows the same null-or-long binding as cdStyle and dataStyle.
                if (instance.status == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindLong(21, instance.status);
                }
                if (instance.title == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, instance.title);
                }
                final Long _tmp_2;
                // updateTime is the last placeholder, 23, and goes through DateConverter like
                // anchor and createTime.
                _tmp_2 = DateConverter.toDatabaseValue(instance.updateTime);
                if (_tmp_2 == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindLong(23, _tmp_2);
                }
            }
        };
        // For delete only the key matters, so the RoomFile may have any of its other fields set or
        // unset.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            protected void bind(final SupportSQLiteStatement statement, final Object entity) {
                bindValues(statement, (RoomFile) entity);
            }

            @Override
            protected String createQuery() {
                // A single placeholder holds the key; handle reports how many rows this statement
                // removed.
                return "DELETE FROM `FILES` WHERE `_id` = ?";
            }

            protected void bindValues(final SupportSQLiteStatement statement, final RoomFile instance) {
                // A null id binds NULL, and `_id` = NULL is never true in SQL, so the delete
                // removes nothing and returns 0.
                if (instance.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, instance.id);
                }
            }
        };
        // With OR ABORT, a constraint violation caused by the new values stops this statement and
        // throws; the transaction in update then ends without being marked successful.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            protected void bind(final SupportSQLiteStatement statement, final Object entity) {
                bindValues(statement, (RoomFile) entity);
            }

            @Override
            protected String createQuery() {
                // Placeholders 1 to 23 follow the same column order as the INSERT, and placeholder
                // 24 is the WHERE key. Both `_id` placeholders get the same entity id, so this
                // adapter can never move a row to a new key.
                return "UPDATE OR ABORT `FILES` SET `ANCHOR` = ?,`CDSTYLE` = ?,`CREATETIME` = ?,`DATA1` = ?,`DATA10` = ?,`DATA2` = ?,`DATA3` = ?,`DATA4` = ?,`DATA5` = ?,`DATA6` = ?,`DATA7` = ?,`DATA8` = ?,`DATA9` = ?,`DATASTYLE` = ?,`DATE` = ?,`_id` = ?,`MAIL` = ?,`MARKERID` = ?,`PATH` = ?,`PHONE` = ?,`STATUS` = ?,`TITLE` = ?,`UPDATETIME` = ? WHERE `_id` = ?";
            }

            // Slots 1 to 23 repeat the insertion adapter's binding exactly. A column added to one
            // adapter must be added at the same position to the other adapter and to all four
            // readers.
            protected void bindValues(final SupportSQLiteStatement statement, final RoomFile instance) {
                final Long _tmp;
                _tmp = DateConverter.toDatabaseValue(instance.anchor);
                if (_tmp == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, _tmp);
                }
                if (instance.cdStyle == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, instance.cdStyle);
                }
                final Long _tmp_1;
                _tmp_1 = DateConverter.toDatabaseValue(instance.createTime);
                if (_tmp_1 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, _tmp_1);
                }
                if (instance.data1 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, instance.data1);
                }
                if (instance.data10 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, instance.data10);
                }
                if (instance.data2 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, instance.data2);
                }
                if (instance.data3 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, instance.data3);
                }
                if (instance.data4 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, instance.data4);
                }
                if (instance.data5 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, instance.data5);
                }
                if (instance.data6 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, instance.data6);
                }
                if (instance.data7 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, instance.data7);
                }
                if (instance.data8 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, instance.data8);
                }
                if (instance.data9 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, instance.data9);
                }
                if (instance.dataStyle == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, instance.dataStyle);
                }
                if (instance.date == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, instance.date);
                }
                // Setting `_id` to the value it already matched leaves the key unchanged; it is
                // written only because the SET list covers every column.
                if (instance.id == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindLong(16, instance.id);
                }
                if (instance.mail == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, instance.mail);
                }
                if (instance.markerId == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindLong(18, instance.markerId);
                }
                if (instance.path == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, instance.path);
                }
                if (instance.phone == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, instance.phone);
                }
                if (instance.status == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindLong(21, instance.status);
                }
                if (instance.title == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, instance.title);
                }
                final Long _tmp_2;
                _tmp_2 = DateConverter.toDatabaseValue(instance.updateTime);
                if (_tmp_2 == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindLong(23, _tmp_2);
                }
                // Argument of the WHERE clause
                if (instance.id == null) {
                    // A null id here matches no row, so updating an object whose id was never set
                    // changes nothing and returns 0.
                    statement.bindNull(24);
                } else {
                    statement.bindLong(24, instance.id);
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM FILES";
                return _query;
            }
        };
        // Reused across calls to deleteById; its single argument is rebound on every call.
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The only placeholder is the row key, which deleteById binds as a long before
                // each execution.
                final String _query = "DELETE FROM FILES WHERE _id = ?";
                return _query;
            }
        };
    }

    /**
     * Writes one RoomFile inside its own transaction and returns the rowid that SQLite reports for
     * the newly written row, or -1 if SQLite reports that the insert failed. When an existing row
     * is replaced, the returned id is the id of the new row.
     */
    @Override
    public long insert(final RoomFile file) {
        // Room's guard against this blocking call being made while a suspending transaction is in
        // effect; in that case it throws IllegalStateException instead of running outside that
        // transaction.
        this.database.assertNotSuspendingTransaction();
        // The transaction is opened before the adapter acquires its statement, so the write either
        // commits completely or rolls back.
        this.database.beginTransaction();
        try {
            final long _result = this.insertionAdapter.insertAndReturnId(file);
            // Success is marked only after the adapter returns. If insertAndReturnId throws, this
            // line is skipped and endTransaction rolls the change back.
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs on every path and ends the transaction, committing it if it was marked
            // successful and rolling it back otherwise.
            this.database.endTransaction();
        }
    }

    /**
     * Returns the number of rows removed. 0 means no row had the object's id, which includes the
     * case of a null id.
     */
    @Override
    public int delete(final RoomFile file) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle acquires the adapter's statement, binds the id, executes it and releases it,
            // returning the affected-row count.
            final int _total = this.deletionAdapter.handle(file);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns how many rows the UPDATE changed. 0 means no row had the object's id, and in that
     * case nothing is written and no insert happens instead.
     */
    @Override
    public int update(final RoomFile file) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // A constraint violation makes this call throw; the exception skips
            // setTransactionSuccessful, so the transaction ends rolled back.
            final int _total = this.updateAdapter.handle(file);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes by raw key without needing a RoomFile and returns the number of rows removed, for
     * example 0 for an id that no row has.
     */
    @Override
    public int deleteById(final long id) {
        this.database.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement. If it is not returned by release, later
        // callers get a newly compiled statement instead of the shared one.
        final SupportSQLiteStatement _stmt = this.deleteByIdStatement.acquire();
        int _argIndex = 1;
        // The single placeholder is bound before the transaction starts; the only order that
        // matters is that binding comes before executeUpdateDelete.
        _stmt.bindLong(_argIndex, id);
        try {
            // The transaction is nested inside the outer try, so the statement is released even if
            // beginTransaction or the delete throws.
            this.database.beginTransaction();
            try {
                // executeUpdateDelete returns the count of rows the DELETE removed, which becomes
                // this method's result.
                final int _result = _stmt.executeUpdateDelete();
                this.database.setTransactionSuccessful();
                return _result;
            } finally {
                this.database.endTransaction();
            }
        } finally {
            this.deleteByIdStatement.release(_stmt);
        }
    }

    /**
     * Returns the row with the given key, or null if there is none. The result is a detached
     * RoomFile, so changes to it are stored only by passing it to update.
     */
    @Override
    public RoomFile findById(final long id) {
        final String _sql = "SELECT * FROM FILES WHERE _id = ? LIMIT 1";
        // Takes a pooled query object with one argument slot; the finally block below returns it
        // to the pool with release.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        this.database.assertNotSuspendingTransaction();
        // false skips Room's optional copying of the cursor, and null passes no cancellation
        // signal, so the query runs to completion.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before any row is read. A column
            // missing from the result throws IllegalArgumentException instead of reading a wrong
            // index.
            final int _cursorIndexOfAnchor = CursorUtil.getColumnIndexOrThrow(_cursor, "ANCHOR");
            final int _cursorIndexOfCdStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "CDSTYLE");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATETIME");
            final int _cursorIndexOfData1 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA1");
            final int _cursorIndexOfData10 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA10");
            final int _cursorIndexOfData2 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA2");
            final int _cursorIndexOfData3 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA3");
            final int _cursorIndexOfData4 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA4");
            final int _cursorIndexOfData5 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA5");
            final int _cursorIndexOfData6 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA6");
            final int _cursorIndexOfData7 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA7");
            final int _cursorIndexOfData8 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA8");
            final int _cursorIndexOfData9 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA9");
            final int _cursorIndexOfDataStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "DATASTYLE");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DATE");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfMail = CursorUtil.getColumnIndexOrThrow(_cursor, "MAIL");
            final int _cursorIndexOfMarkerId = CursorUtil.getColumnIndexOrThrow(_cursor, "MARKERID");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "PATH");
            final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "PHONE");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "STATUS");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
            final RoomFile _result;
            // moveToFirst is false on an empty result, which leads to a null return instead of an
            // exception; LIMIT 1 keeps the result to at most one row.
            if (_cursor.moveToFirst()) {
                _result = new RoomFile();
                final Long _tmp;
                // The isNull check keeps NULL apart from a stored number, because getLong is not
                // meant to report NULL and could hand back 0 instead.
                if (_cursor.isNull(_cursorIndexOfAnchor)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfAnchor);
                }
                // DateConverter maps the Long, or null, back into the anchor field; the same
                // conversion is applied to createTime and updateTime below.
                _result.anchor = DateConverter.fromDatabaseValue(_tmp);
                if (_cursor.isNull(_cursorIndexOfCdStyle)) {
                    _result.cdStyle = null;
                } else {
                    // Integer columns such as cdStyle are read with getInt into boxed fields, so a
                    // NULL cell stays null rather than becoming 0.
                    _result.cdStyle = _cursor.getInt(_cursorIndexOfCdStyle);
                }
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfCreateTime)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfCreateTime);
                }
                _result.createTime = DateConverter.fromDatabaseValue(_tmp_1);
                if (_cursor.isNull(_cursorIndexOfData1)) {
                    _result.data1 = null;
                } else {
                    _result.data1 = _cursor.getString(_cursorIndexOfData1);
                }
                if (_cursor.isNull(_cursorIndexOfData10)) {
                    _result.data10 = null;
                } else {
                    _result.data10 = _cursor.getString(_cursorIndexOfData10);
                }
                if (_cursor.isNull(_cursorIndexOfData2)) {
                    _result.data2 = null;
                } else {
                    _result.data2 = _cursor.getString(_cursorIndexOfData2);
                }
                if (_cursor.isNull(_cursorIndexOfData3)) {
                    _result.data3 = null;
                } else {
                    _result.data3 = _cursor.getString(_cursorIndexOfData3);
                }
                if (_cursor.isNull(_cursorIndexOfData4)) {
                    _result.data4 = null;
                } else {
                    _result.data4 = _cursor.getString(_cursorIndexOfData4);
                }
                if (_cursor.isNull(_cursorIndexOfData5)) {
                    _result.data5 = null;
                } else {
                    _result.data5 = _cursor.getString(_cursorIndexOfData5);
                }
                if (_cursor.isNull(_cursorIndexOfData6)) {
                    _result.data6 = null;
                } else {
                    _result.data6 = _cursor.getString(_cursorIndexOfData6);
                }
                if (_cursor.isNull(_cursorIndexOfData7)) {
                    _result.data7 = null;
                } else {
                    _result.data7 = _cursor.getString(_cursorIndexOfData7);
                }
                if (_cursor.isNull(_cursorIndexOfData8)) {
                    _result.data8 = null;
                } else {
                    _result.data8 = _cursor.getString(_cursorIndexOfData8);
                }
                if (_cursor.isNull(_cursorIndexOfData9)) {
                    _result.data9 = null;
                } else {
                    _result.data9 = _cursor.getString(_cursorIndexOfData9);
                }
                if (_cursor.isNull(_cursorIndexOfDataStyle)) {
                    _result.dataStyle = null;
                } else {
                    _result.dataStyle = _cursor.getInt(_cursorIndexOfDataStyle);
                }
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _result.date = null;
                } else {
                    _result.date = _cursor.getString(_cursorIndexOfDate);
                }
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.id = null;
                } else {
                    // id is read with getLong, while cdStyle, dataStyle, markerId and status are
                    // the four fields read with getInt.
                    _result.id = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfMail)) {
                    _result.mail = null;
                } else {
                    _result.mail = _cursor.getString(_cursorIndexOfMail);
                }
                if (_cursor.isNull(_cursorIndexOfMarkerId)) {
                    _result.markerId = null;
                } else {
                    _result.markerId = _cursor.getInt(_cursorIndexOfMarkerId);
                }
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _result.path = null;
                } else {
                    _result.path = _cursor.getString(_cursorIndexOfPath);
                }
                if (_cursor.isNull(_cursorIndexOfPhone)) {
                    _result.phone = null;
                } else {
                    _result.phone = _cursor.getString(_cursorIndexOfPhone);
                }
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _result.status = null;
                } else {
                    _result.status = _cursor.getInt(_cursorIndexOfStatus);
                }
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _result.title = null;
                } else {
                    _result.title = _cursor.getString(_cursorIndexOfTitle);
                }
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfUpdateTime);
                }
                _result.updateTime = DateConverter.fromDatabaseValue(_tmp_2);
            } else {
                // No matching row: the caller receives null and must check for it before using the
                // result.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query object goes back to the pool, and both steps
            // run even if a column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row sorted by CREATETIME, smallest stored value first, with `_id` breaking
     * ties. Rows with NULL CREATETIME come first, because SQLite sorts NULL before every value in
     * ascending order.
     */
    @Override
    public List<RoomFile> findAll() {
        final String _sql = "SELECT * FROM FILES ORDER BY CREATETIME ASC, _id ASC";
        // Zero argument slots, because this SQL has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfAnchor = CursorUtil.getColumnIndexOrThrow(_cursor, "ANCHOR");
            final int _cursorIndexOfCdStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "CDSTYLE");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATETIME");
            final int _cursorIndexOfData1 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA1");
            final int _cursorIndexOfData10 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA10");
            final int _cursorIndexOfData2 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA2");
            final int _cursorIndexOfData3 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA3");
            final int _cursorIndexOfData4 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA4");
            final int _cursorIndexOfData5 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA5");
            final int _cursorIndexOfData6 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA6");
            final int _cursorIndexOfData7 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA7");
            final int _cursorIndexOfData8 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA8");
            final int _cursorIndexOfData9 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA9");
            final int _cursorIndexOfDataStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "DATASTYLE");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DATE");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfMail = CursorUtil.getColumnIndexOrThrow(_cursor, "MAIL");
            final int _cursorIndexOfMarkerId = CursorUtil.getColumnIndexOrThrow(_cursor, "MARKERID");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "PATH");
            final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "PHONE");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "STATUS");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
            // Capacity comes from the row count, and an empty table gives an empty list, never
            // null.
            final List<RoomFile> _result = new ArrayList<RoomFile>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row once, in ORDER
            // BY order.
            while (_cursor.moveToNext()) {
                final RoomFile _item;
                // Each row gets its own new RoomFile, so list elements never share state with one
                // another.
                _item = new RoomFile();
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfAnchor)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfAnchor);
                }
                // Same conversion as in findById; if the stored time format changes, all four
                // readers and both writing adapters must change together.
                _item.anchor = DateConverter.fromDatabaseValue(_tmp);
                if (_cursor.isNull(_cursorIndexOfCdStyle)) {
                    _item.cdStyle = null;
                } else {
                    _item.cdStyle = _cursor.getInt(_cursorIndexOfCdStyle);
                }
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfCreateTime)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfCreateTime);
                }
                // createTime is the value the ORDER BY sorted on, after DateConverter maps it
                // back.
                _item.createTime = DateConverter.fromDatabaseValue(_tmp_1);
                if (_cursor.isNull(_cursorIndexOfData1)) {
                    _item.data1 = null;
                } else {
                    _item.data1 = _cursor.getString(_cursorIndexOfData1);
                }
                if (_cursor.isNull(_cursorIndexOfData10)) {
                    _item.data10 = null;
                } else {
                    _item.data10 = _cursor.getString(_cursorIndexOfData10);
                }
                if (_cursor.isNull(_cursorIndexOfData2)) {
                    _item.data2 = null;
                } else {
                    _item.data2 = _cursor.getString(_cursorIndexOfData2);
                }
                if (_cursor.isNull(_cursorIndexOfData3)) {
                    _item.data3 = null;
                } else {
                    _item.data3 = _cursor.getString(_cursorIndexOfData3);
                }
                if (_cursor.isNull(_cursorIndexOfData4)) {
                    _item.data4 = null;
                } else {
                    _item.data4 = _cursor.getString(_cursorIndexOfData4);
                }
                if (_cursor.isNull(_cursorIndexOfData5)) {
                    _item.data5 = null;
                } else {
                    _item.data5 = _cursor.getString(_cursorIndexOfData5);
                }
                if (_cursor.isNull(_cursorIndexOfData6)) {
                    _item.data6 = null;
                } else {
                    _item.data6 = _cursor.getString(_cursorIndexOfData6);
                }
                if (_cursor.isNull(_cursorIndexOfData7)) {
                    _item.data7 = null;
                } else {
                    _item.data7 = _cursor.getString(_cursorIndexOfData7);
                }
                if (_cursor.isNull(_cursorIndexOfData8)) {
                    _item.data8 = null;
                } else {
                    _item.data8 = _cursor.getString(_cursorIndexOfData8);
                }
                if (_cursor.isNull(_cursorIndexOfData9)) {
                    _item.data9 = null;
                } else {
                    _item.data9 = _cursor.getString(_cursorIndexOfData9);
                }
                if (_cursor.isNull(_cursorIndexOfDataStyle)) {
                    _item.dataStyle = null;
                } else {
                    _item.dataStyle = _cursor.getInt(_cursorIndexOfDataStyle);
                }
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _item.date = null;
                } else {
                    _item.date = _cursor.getString(_cursorIndexOfDate);
                }
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfMail)) {
                    _item.mail = null;
                } else {
                    _item.mail = _cursor.getString(_cursorIndexOfMail);
                }
                if (_cursor.isNull(_cursorIndexOfMarkerId)) {
                    _item.markerId = null;
                } else {
                    _item.markerId = _cursor.getInt(_cursorIndexOfMarkerId);
                }
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _item.path = null;
                } else {
                    _item.path = _cursor.getString(_cursorIndexOfPath);
                }
                if (_cursor.isNull(_cursorIndexOfPhone)) {
                    _item.phone = null;
                } else {
                    _item.phone = _cursor.getString(_cursorIndexOfPhone);
                }
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _item.status = null;
                } else {
                    _item.status = _cursor.getInt(_cursorIndexOfStatus);
                }
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfTitle);
                }
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfUpdateTime);
                }
                _item.updateTime = DateConverter.fromDatabaseValue(_tmp_2);
                // Rows are appended in cursor order, so the list order matches the SQL ordering.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Releases the cursor and the pooled query even if building a row throws midway.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Uses the same row mapping as findAll but sorts only by `_id`. For example, ids 1 and 2 with
     * CREATETIME 200 and 100 come back as 2, 1 from findAll and as 1, 2 from getAll.
     */
    @Override
    public List<RoomFile> getAll() {
        final String _sql = "SELECT * FROM FILES ORDER BY _id ASC";
        // No placeholders, so the pooled query is taken with zero argument slots.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfAnchor = CursorUtil.getColumnIndexOrThrow(_cursor, "ANCHOR");
            final int _cursorIndexOfCdStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "CDSTYLE");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATETIME");
            final int _cursorIndexOfData1 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA1");
            final int _cursorIndexOfData10 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA10");
            final int _cursorIndexOfData2 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA2");
            final int _cursorIndexOfData3 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA3");
            final int _cursorIndexOfData4 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA4");
            final int _cursorIndexOfData5 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA5");
            final int _cursorIndexOfData6 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA6");
            final int _cursorIndexOfData7 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA7");
            final int _cursorIndexOfData8 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA8");
            final int _cursorIndexOfData9 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA9");
            final int _cursorIndexOfDataStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "DATASTYLE");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DATE");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfMail = CursorUtil.getColumnIndexOrThrow(_cursor, "MAIL");
            final int _cursorIndexOfMarkerId = CursorUtil.getColumnIndexOrThrow(_cursor, "MARKERID");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "PATH");
            final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "PHONE");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "STATUS");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
            // An empty table yields an empty ArrayList, so callers can iterate over the result
            // without a null check.
            final List<RoomFile> _result = new ArrayList<RoomFile>(_cursor.getCount());
            // Rows arrive in ascending `_id` order, and the list keeps that order.
            while (_cursor.moveToNext()) {
                final RoomFile _item;
                _item = new RoomFile();
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfAnchor)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfAnchor);
                }
                _item.anchor = DateConverter.fromDatabaseValue(_tmp);
                if (_cursor.isNull(_cursorIndexOfCdStyle)) {
                    _item.cdStyle = null;
                } else {
                    _item.cdStyle = _cursor.getInt(_cursorIndexOfCdStyle);
                }
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfCreateTime)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfCreateTime);
                }
                _item.createTime = DateConverter.fromDatabaseValue(_tmp_1);
                if (_cursor.isNull(_cursorIndexOfData1)) {
                    _item.data1 = null;
                } else {
                    _item.data1 = _cursor.getString(_cursorIndexOfData1);
                }
                if (_cursor.isNull(_cursorIndexOfData10)) {
                    _item.data10 = null;
                } else {
                    _item.data10 = _cursor.getString(_cursorIndexOfData10);
                }
                if (_cursor.isNull(_cursorIndexOfData2)) {
                    _item.data2 = null;
                } else {
                    _item.data2 = _cursor.getString(_cursorIndexOfData2);
                }
                if (_cursor.isNull(_cursorIndexOfData3)) {
                    _item.data3 = null;
                } else {
                    _item.data3 = _cursor.getString(_cursorIndexOfData3);
                }
                if (_cursor.isNull(_cursorIndexOfData4)) {
                    _item.data4 = null;
                } else {
                    _item.data4 = _cursor.getString(_cursorIndexOfData4);
                }
                if (_cursor.isNull(_cursorIndexOfData5)) {
                    _item.data5 = null;
                } else {
                    _item.data5 = _cursor.getString(_cursorIndexOfData5);
                }
                if (_cursor.isNull(_cursorIndexOfData6)) {
                    _item.data6 = null;
                } else {
                    _item.data6 = _cursor.getString(_cursorIndexOfData6);
                }
                if (_cursor.isNull(_cursorIndexOfData7)) {
                    _item.data7 = null;
                } else {
                    _item.data7 = _cursor.getString(_cursorIndexOfData7);
                }
                if (_cursor.isNull(_cursorIndexOfData8)) {
                    _item.data8 = null;
                } else {
                    _item.data8 = _cursor.getString(_cursorIndexOfData8);
                }
                if (_cursor.isNull(_cursorIndexOfData9)) {
                    _item.data9 = null;
                } else {
                    _item.data9 = _cursor.getString(_cursorIndexOfData9);
                }
                if (_cursor.isNull(_cursorIndexOfDataStyle)) {
                    _item.dataStyle = null;
                } else {
                    _item.dataStyle = _cursor.getInt(_cursorIndexOfDataStyle);
                }
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _item.date = null;
                } else {
                    _item.date = _cursor.getString(_cursorIndexOfDate);
                }
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfMail)) {
                    _item.mail = null;
                } else {
                    _item.mail = _cursor.getString(_cursorIndexOfMail);
                }
                if (_cursor.isNull(_cursorIndexOfMarkerId)) {
                    _item.markerId = null;
                } else {
                    _item.markerId = _cursor.getInt(_cursorIndexOfMarkerId);
                }
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _item.path = null;
                } else {
                    _item.path = _cursor.getString(_cursorIndexOfPath);
                }
                if (_cursor.isNull(_cursorIndexOfPhone)) {
                    _item.phone = null;
                } else {
                    _item.phone = _cursor.getString(_cursorIndexOfPhone);
                }
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _item.status = null;
                } else {
                    _item.status = _cursor.getInt(_cursorIndexOfStatus);
                }
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfTitle);
                }
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfUpdateTime);
                }
                // updateTime is converted back last, matching its place as the final column of the
                // INSERT and UPDATE texts.
                _item.updateTime = DateConverter.fromDatabaseValue(_tmp_2);
                // Each fully built RoomFile is added only after all twenty-three columns have been
                // read.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Finds a row by exact TITLE match. When several rows share a title, LIMIT 1 returns one of
     * them, and no ORDER BY decides which.
     */
    @Override
    public RoomFile findByName(final String fileName) {
        final String _sql = "SELECT * FROM FILES WHERE TITLE = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null name binds NULL, and TITLE = NULL is never true, so a null name returns null even
        // when some rows have a NULL title.
        if (fileName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, fileName);
        }
        // The argument is bound before this check, and the cursor is only opened after it passes.
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfAnchor = CursorUtil.getColumnIndexOrThrow(_cursor, "ANCHOR");
            final int _cursorIndexOfCdStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "CDSTYLE");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATETIME");
            final int _cursorIndexOfData1 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA1");
            final int _cursorIndexOfData10 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA10");
            final int _cursorIndexOfData2 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA2");
            final int _cursorIndexOfData3 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA3");
            final int _cursorIndexOfData4 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA4");
            final int _cursorIndexOfData5 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA5");
            final int _cursorIndexOfData6 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA6");
            final int _cursorIndexOfData7 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA7");
            final int _cursorIndexOfData8 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA8");
            final int _cursorIndexOfData9 = CursorUtil.getColumnIndexOrThrow(_cursor, "DATA9");
            final int _cursorIndexOfDataStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "DATASTYLE");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DATE");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfMail = CursorUtil.getColumnIndexOrThrow(_cursor, "MAIL");
            final int _cursorIndexOfMarkerId = CursorUtil.getColumnIndexOrThrow(_cursor, "MARKERID");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "PATH");
            final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "PHONE");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "STATUS");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
            final RoomFile _result;
            // An empty result gives null, as in findById, so an unknown title is not an error.
            if (_cursor.moveToFirst()) {
                _result = new RoomFile();
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfAnchor)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfAnchor);
                }
                _result.anchor = DateConverter.fromDatabaseValue(_tmp);
                if (_cursor.isNull(_cursorIndexOfCdStyle)) {
                    _result.cdStyle = null;
                } else {
                    _result.cdStyle = _cursor.getInt(_cursorIndexOfCdStyle);
                }
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfCreateTime)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfCreateTime);
                }
                _result.createTime = DateConverter.fromDatabaseValue(_tmp_1);
                if (_cursor.isNull(_cursorIndexOfData1)) {
                    _result.data1 = null;
                } else {
                    _result.data1 = _cursor.getString(_cursorIndexOfData1);
                }
                if (_cursor.isNull(_cursorIndexOfData10)) {
                    _result.data10 = null;
                } else {
                    _result.data10 = _cursor.getString(_cursorIndexOfData10);
                }
                if (_cursor.isNull(_cursorIndexOfData2)) {
                    _result.data2 = null;
                } else {
                    _result.data2 = _cursor.getString(_cursorIndexOfData2);
                }
                if (_cursor.isNull(_cursorIndexOfData3)) {
                    _result.data3 = null;
                } else {
                    _result.data3 = _cursor.getString(_cursorIndexOfData3);
                }
                if (_cursor.isNull(_cursorIndexOfData4)) {
                    _result.data4 = null;
                } else {
                    _result.data4 = _cursor.getString(_cursorIndexOfData4);
                }
                if (_cursor.isNull(_cursorIndexOfData5)) {
                    _result.data5 = null;
                } else {
                    _result.data5 = _cursor.getString(_cursorIndexOfData5);
                }
                if (_cursor.isNull(_cursorIndexOfData6)) {
                    _result.data6 = null;
                } else {
                    _result.data6 = _cursor.getString(_cursorIndexOfData6);
                }
                if (_cursor.isNull(_cursorIndexOfData7)) {
                    _result.data7 = null;
                } else {
                    _result.data7 = _cursor.getString(_cursorIndexOfData7);
                }
                if (_cursor.isNull(_cursorIndexOfData8)) {
                    _result.data8 = null;
                } else {
                    _result.data8 = _cursor.getString(_cursorIndexOfData8);
                }
                if (_cursor.isNull(_cursorIndexOfData9)) {
                    _result.data9 = null;
                } else {
                    _result.data9 = _cursor.getString(_cursorIndexOfData9);
                }
                if (_cursor.isNull(_cursorIndexOfDataStyle)) {
                    _result.dataStyle = null;
                } else {
                    _result.dataStyle = _cursor.getInt(_cursorIndexOfDataStyle);
                }
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _result.date = null;
                } else {
                    _result.date = _cursor.getString(_cursorIndexOfDate);
                }
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.id = null;
                } else {
                    _result.id = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfMail)) {
                    _result.mail = null;
                } else {
                    _result.mail = _cursor.getString(_cursorIndexOfMail);
                }
                if (_cursor.isNull(_cursorIndexOfMarkerId)) {
                    _result.markerId = null;
                } else {
                    _result.markerId = _cursor.getInt(_cursorIndexOfMarkerId);
                }
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _result.path = null;
                } else {
                    _result.path = _cursor.getString(_cursorIndexOfPath);
                }
                if (_cursor.isNull(_cursorIndexOfPhone)) {
                    _result.phone = null;
                } else {
                    _result.phone = _cursor.getString(_cursorIndexOfPhone);
                }
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _result.status = null;
                } else {
                    _result.status = _cursor.getInt(_cursorIndexOfStatus);
                }
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _result.title = null;
                } else {
                    // The title returned is the stored one that equalled fileName in the SQL
                    // comparison.
                    _result.title = _cursor.getString(_cursorIndexOfTitle);
                }
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfUpdateTime);
                }
                _result.updateTime = DateConverter.fromDatabaseValue(_tmp_2);
            } else {
                // No row had this title: the caller gets null.
                _result = null;
            }
            return _result;
        } finally {
            // Closes the cursor and then returns the query object to the pool, in the same order
            // as the other readers.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns Collections' shared immutable empty list, so adding to it throws
     * UnsupportedOperationException. It is static and uses no database state, so it needs no
     * instance.
     */
    public static List<Object> emptyList() {
        return Collections.<Object>emptyList();
    }
}
