/*
 * Reads and writes rows of the SQL_CIRCLE table as DetailRecord objects for the LayerDao
 * interface, using Room's runtime helpers. Writes go through three entity adapters built once in
 * the constructor (insert-or-replace, delete by key, update by key) and two shared statements that
 * delete one row by _id or clear the table, and each write runs in its own transaction on the same
 * RoomDatabase. Reads take a pooled RoomSQLiteQuery, open a cursor, copy each row column by column
 * into a new DetailRecord, and close the cursor and release the query in a finally block. The
 * DetailRecord field named timestamp is the one bound to and read from the _id column, so it acts
 * as the row key for lookups, deletes and updates.
 */
package app.circle.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.circle.model.DetailRecord;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import converter.DateConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every public method works on the one database passed to the constructor. Each write method wraps
 * its work in a transaction, and each read method checks that it is not inside a suspending
 * transaction before it queries.
 */
public final class CircleDaoImpl implements LayerDao {
    /**
     * Database shared by all adapters and statements below. It supplies the transactions and
     * cursors, and every method of this class goes through it.
     */
    private final RoomDatabase __db;
    /**
     * Deletes one DetailRecord by matching its timestamp field against the _id column. Used only
     * by delete(DetailRecord).
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDetailRecord;
    /**
     * Reusable compiled statement that removes every row. No method of this class acquires it; it
     * is only built in the constructor.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    /**
     * Reusable compiled statement for deleteById. It must be acquired and released around each use
     * so the same compiled statement can be handed out again.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;
    /**
     * Insert-or-replace adapter used by insert(). It binds all sixteen mapped fields in the column
     * order of its SQL.
     */
    private final EntityInsertionAdapter __insertionAdapterOfDetailRecord;
    /**
     * Update adapter used by update(). It rewrites all sixteen columns of the row whose _id equals
     * the record's timestamp field.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfDetailRecord;

    /**
     * Supplies the SQL that deleteById binds and runs. The single placeholder is the _id to
     * remove.
     */
    class DeleteByIdStatement extends SharedSQLiteStatement {
        DeleteByIdStatement(RoomDatabase roomDatabase) {
            super(roomDatabase);
        }

        @Override
        public String createQuery() {
            // Matches no row when the bound id is absent from the table, so deleteById then
            // returns 0.
            return "DELETE FROM SQL_CIRCLE WHERE _id = ?";
        }
    }

    /**
     * Supplies the SQL for clearing the whole table. It has no placeholders, so nothing is bound
     * before it runs.
     */
    class DeleteAllStatement extends SharedSQLiteStatement {
        DeleteAllStatement(RoomDatabase roomDatabase) {
            super(roomDatabase);
        }

        @Override
        public String createQuery() {
            // No WHERE clause: every row of SQL_CIRCLE is removed in one statement.
            return "DELETE FROM SQL_CIRCLE";
        }
    }

    /**
     * Turns one DetailRecord into the sixteen positional arguments of an INSERT OR REPLACE. Any
     * null field is written as SQL NULL instead of being skipped.
     */
    class CircleInsertionAdapter extends EntityInsertionAdapter<DetailRecord> {
        CircleInsertionAdapter(RoomDatabase roomDatabase) {
            super(roomDatabase);
        }

        @Override
        protected String createQuery() {
            // OR REPLACE means that a row whose _id (or other unique key) already exists is
            // deleted and the new one inserted, so insert() also overwrites. Placeholder positions
            // 1 to 16 follow this column list exactly, and bind() uses the same numbers, so a
            // column added or moved here must be moved in bind() too.
            return "INSERT OR REPLACE INTO `SQL_CIRCLE` (`CIR_CLE_TO_FILE_ID`,`CIR_CLE_TO_OL_FILE_ID`,`CREATETIME`,`DESCRIBE`,`FILLCOLOR`,`GUID`,`_id`,`LAT`,`LNG`,`NAME`,`RADIUS`,`SHOW`,`STROKECOLOR`,`STROKETYPE`,`STROKEWIDTH`,`UPDATETIME`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }

        /**
         * Binds fields by position: parentId to 1, childId to 2, startDate to 3, code to 4, level
         * to 5, description to 6, timestamp to 7 (_id), latitude to 8, longitude to 9, address to
         * 10, altitude to 11, active to 12, count to 13, rank to 14, score to 15 and endDate to
         * 16.
         */
        @Override
        protected void bind(SupportSQLiteStatement sqlStatement, DetailRecord detailRecord) {
            // Each boxed field is checked before unboxing. Calling longValue() on a null Long
            // would throw, so null goes in as an explicit bindNull.
            if (detailRecord.parentId == null) {
                sqlStatement.bindNull(1);
            } else {
                sqlStatement.bindLong(1, detailRecord.parentId.longValue());
            }
            if (detailRecord.childId == null) {
                sqlStatement.bindNull(2);
            } else {
                sqlStatement.bindLong(2, detailRecord.childId.longValue());
            }
            // The Date is first turned into a Long by DateConverter, and the null check is made on
            // that result, not on the Date. Whatever the converter returns is stored in
            // CREATETIME.
            Long l = DateConverter.dateToTimestamp(detailRecord.startDate);
            if (l == null) {
                sqlStatement.bindNull(3);
            } else {
                sqlStatement.bindLong(3, l.longValue());
            }
            if (detailRecord.code == null) {
                sqlStatement.bindNull(4);
            } else {
                sqlStatement.bindString(4, detailRecord.code);
            }
            if (detailRecord.level == null) {
                sqlStatement.bindNull(5);
            } else {
                // Integer fields are widened to long because the statement only offers bindLong
                // for integer values; the stored number stays the same.
                sqlStatement.bindLong(5, (long) detailRecord.level.intValue());
            }
            if (detailRecord.description == null) {
                sqlStatement.bindNull(6);
            } else {
                sqlStatement.bindString(6, detailRecord.description);
            }
            // The timestamp field fills the _id column. When it is null, the _id column gets NULL.
            if (detailRecord.timestamp == null) {
                sqlStatement.bindNull(7);
            } else {
                sqlStatement.bindLong(7, detailRecord.timestamp.longValue());
            }
            if (detailRecord.latitude == null) {
                sqlStatement.bindNull(8);
            } else {
                sqlStatement.bindDouble(8, detailRecord.latitude.doubleValue());
            }
            if (detailRecord.longitude == null) {
                sqlStatement.bindNull(9);
            } else {
                sqlStatement.bindDouble(9, detailRecord.longitude.doubleValue());
            }
            if (detailRecord.address == null) {
                sqlStatement.bindNull(10);
            } else {
                sqlStatement.bindString(10, detailRecord.address);
            }
            if (detailRecord.altitude == null) {
                sqlStatement.bindNull(11);
            } else {
                sqlStatement.bindDouble(11, detailRecord.altitude.doubleValue());
            }
            // Booleans become 1 or 0 (true gives 1, false gives 0), and null stays null so the
            // SHOW column can hold NULL. This matches how the read methods turn SHOW back into a
            // Boolean.
            Integer integer = detailRecord.active == null ? null : Integer.valueOf(detailRecord.active.booleanValue() ? 1 : 0);
            if (integer == null) {
                sqlStatement.bindNull(12);
            } else {
                sqlStatement.bindLong(12, (long) integer.intValue());
            }
            if (detailRecord.count == null) {
                sqlStatement.bindNull(13);
            } else {
                sqlStatement.bindLong(13, (long) detailRecord.count.intValue());
            }
            if (detailRecord.rank == null) {
                sqlStatement.bindNull(14);
            } else {
                sqlStatement.bindLong(14, (long) detailRecord.rank.intValue());
            }
            if (detailRecord.score == null) {
                sqlStatement.bindNull(15);
            } else {
                sqlStatement.bindLong(15, (long) detailRecord.score.intValue());
            }
            // Same conversion as startDate: endDate goes through DateConverter and lands in
            // UPDATETIME, or NULL when the converter returns null.
            Long l2 = DateConverter.dateToTimestamp(detailRecord.endDate);
            if (l2 == null) {
                sqlStatement.bindNull(16);
            } else {
                sqlStatement.bindLong(16, l2.longValue());
            }
        }
    }

    /**
     * Delete adapter keyed only by _id. The other fields of the record are ignored, so a record
     * with just timestamp set is enough to delete its row.
     */
    class CircleDeletionAdapter extends EntityDeletionOrUpdateAdapter<DetailRecord> {
        CircleDeletionAdapter(RoomDatabase roomDatabase) {
            super(roomDatabase);
        }

        @Override
        protected String createQuery() {
            // Exactly one placeholder, for the _id to remove.
            return "DELETE FROM `SQL_CIRCLE` WHERE `_id` = ?";
        }

        /**
         * Binds only position 1 from the timestamp field. If timestamp is null, the comparison
         * `_id` = NULL is never true in SQL, so nothing is deleted and handle() returns 0.
         */
        @Override
        protected void bind(SupportSQLiteStatement sqlStatement, DetailRecord detailRecord) {
            if (detailRecord.timestamp == null) {
                sqlStatement.bindNull(1);
            } else {
                sqlStatement.bindLong(1, detailRecord.timestamp.longValue());
            }
        }
    }

    /**
     * Update adapter that overwrites every mapped column of one row. It locates the row by _id.
     */
    class CircleUpdateAdapter extends EntityDeletionOrUpdateAdapter<DetailRecord> {
        CircleUpdateAdapter(RoomDatabase roomDatabase) {
            super(roomDatabase);
        }

        @Override
        protected String createQuery() {
            // OR ABORT makes a constraint violation fail this statement, leaving the row
            // untouched; update() then throws before it marks the transaction successful. The 17th
            // placeholder, in the WHERE clause, picks the row, and the first 16 mirror the insert
            // column order.
            return "UPDATE OR ABORT `SQL_CIRCLE` SET `CIR_CLE_TO_FILE_ID` = ?,`CIR_CLE_TO_OL_FILE_ID` = ?,`CREATETIME` = ?,`DESCRIBE` = ?,`FILLCOLOR` = ?,`GUID` = ?,`_id` = ?,`LAT` = ?,`LNG` = ?,`NAME` = ?,`RADIUS` = ?,`SHOW` = ?,`STROKECOLOR` = ?,`STROKETYPE` = ?,`STROKEWIDTH` = ?,`UPDATETIME` = ? WHERE `_id` = ?";
        }

        /**
         * Positions 1 to 16 are bound the same way as in the insertion adapter, plus position 17
         * for the WHERE key. Keeping both lists aligned with their SQL is what keeps each field in
         * its right column.
         */
        @Override
        protected void bind(SupportSQLiteStatement sqlStatement, DetailRecord detailRecord) {
            if (detailRecord.parentId == null) {
                sqlStatement.bindNull(1);
            } else {
                sqlStatement.bindLong(1, detailRecord.parentId.longValue());
            }
            if (detailRecord.childId == null) {
                sqlStatement.bindNull(2);
            } else {
                sqlStatement.bindLong(2, detailRecord.childId.longValue());
            }
            Long l = DateConverter.dateToTimestamp(detailRecord.startDate);
            if (l == null) {
                sqlStatement.bindNull(3);
            } else {
                sqlStatement.bindLong(3, l.longValue());
            }
            if (detailRecord.code == null) {
                sqlStatement.bindNull(4);
            } else {
                sqlStatement.bindString(4, detailRecord.code);
            }
            if (detailRecord.level == null) {
                sqlStatement.bindNull(5);
            } else {
                sqlStatement.bindLong(5, (long) detailRecord.level.intValue());
            }
            if (detailRecord.description == null) {
                sqlStatement.bindNull(6);
            } else {
                sqlStatement.bindString(6, detailRecord.description);
            }
            // Position 7 writes the new _id value. Because it comes from the same field as the key
            // in position 17, an update never moves a row to a different _id.
            if (detailRecord.timestamp == null) {
                sqlStatement.bindNull(7);
            } else {
                sqlStatement.bindLong(7, detailRecord.timestamp.longValue());
            }
            if (detailRecord.latitude == null) {
                sqlStatement.bindNull(8);
            } else {
                sqlStatement.bindDouble(8, detailRecord.latitude.doubleValue());
            }
            if (detailRecord.longitude == null) {
                sqlStatement.bindNull(9);
            } else {
                sqlStatement.bindDouble(9, detailRecord.longitude.doubleValue());
            }
            if (detailRecord.address == null) {
                sqlStatement.bindNull(10);
            } else {
                sqlStatement.bindString(10, detailRecord.address);
            }
            if (detailRecord.altitude == null) {
                sqlStatement.bindNull(11);
            } else {
                sqlStatement.bindDouble(11, detailRecord.altitude.doubleValue());
            }
            Integer integer = detailRecord.active == null ? null : Integer.valueOf(detailRecord.active.booleanValue() ? 1 : 0);
            if (integer == null) {
                sqlStatement.bindNull(12);
            } else {
                sqlStatement.bindLong(12, (long) integer.intValue());
            }
            if (detailRecord.count == null) {
                sqlStatement.bindNull(13);
            } else {
                sqlStatement.bindLong(13, (long) detailRecord.count.intValue());
            }
            if (detailRecord.rank == null) {
                sqlStatement.bindNull(14);
            } else {
                sqlStatement.bindLong(14, (long) detailRecord.rank.intValue());
            }
            if (detailRecord.score == null) {
                sqlStatement.bindNull(15);
            } else {
                sqlStatement.bindLong(15, (long) detailRecord.score.intValue());
            }
            Long l2 = DateConverter.dateToTimestamp(detailRecord.endDate);
            if (l2 == null) {
                sqlStatement.bindNull(16);
            } else {
                sqlStatement.bindLong(16, l2.longValue());
            }
            // Key for the WHERE clause, from the same timestamp field. Example: a record with
            // timestamp 42 updates the row with _id 42; if no such row exists, zero rows change.
            if (detailRecord.timestamp == null) {
                sqlStatement.bindNull(17);
            } else {
                sqlStatement.bindLong(17, detailRecord.timestamp.longValue());
            }
        }
    }

    /**
     * Builds every adapter and statement once against the same database, so all of them share its
     * connection and transactions. The SQL of each adapter is compiled when the adapter is first
     * used.
     */
    public CircleDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfDetailRecord = new CircleInsertionAdapter(roomDatabase);
        this.__deletionAdapterOfDetailRecord = new CircleDeletionAdapter(roomDatabase);
        this.__updateAdapterOfDetailRecord = new CircleUpdateAdapter(roomDatabase);
        this.__preparedStmtOfDeleteAll = new DeleteAllStatement(roomDatabase);
        this.__preparedStmtOfDeleteById = new DeleteByIdStatement(roomDatabase);
    }

    /**
     * Returns every row ordered by ascending _id. When the table is empty, the result is an empty
     * ArrayList, never null.
     */
    @Override
    public List getAll() {
        // The argument count 0 tells the pool this query has no placeholders. The pooled object
        // must be released after use, which the finally block does.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM SQL_CIRCLE ORDER BY _id ASC", 0);
        // Fails fast when called from inside a suspending (coroutine) transaction, where this
        // blocking query could deadlock.
        this.__db.assertNotSuspendingTransaction();
        // The false argument returns the live database cursor rather than a copied one, and null
        // means no cancellation signal.
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            // Column indexes are looked up once, before the loop, by name. getColumnIndexOrThrow
            // throws if a name is missing from the result, which would only happen if the table
            // lacked that column.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "CIR_CLE_TO_FILE_ID");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "CIR_CLE_TO_OL_FILE_ID");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "CREATETIME");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "DESCRIBE");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "FILLCOLOR");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "GUID");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "_id");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "LAT");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "LNG");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "NAME");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "RADIUS");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "SHOW");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "STROKECOLOR");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "STROKETYPE");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "STROKEWIDTH");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "UPDATETIME");
            // Pre-sizes the list to the cursor's row count so adding rows does not trigger growth.
            List arrayList = new ArrayList(query.getCount());
            // moveToNext starts before the first row, so the loop visits each row once and does
            // nothing when the cursor is empty.
            while (query.moveToNext()) {
                DetailRecord detailRecord = new DetailRecord();
                if (query.isNull(columnIndexOrThrow)) {
                    detailRecord.parentId = null;
                } else {
                    detailRecord.parentId = Long.valueOf(query.getLong(columnIndexOrThrow));
                }
                if (query.isNull(columnIndexOrThrow2)) {
                    detailRecord.childId = null;
                } else {
                    detailRecord.childId = Long.valueOf(query.getLong(columnIndexOrThrow2));
                }
                // The timestamp is read as a Long only when the column is not NULL. DateConverter
                // then turns it, or the null, into the startDate field.
                detailRecord.startDate = DateConverter.fromTimestamp(query.isNull(columnIndexOrThrow3) ? null : Long.valueOf(query.getLong(columnIndexOrThrow3)));
                if (query.isNull(columnIndexOrThrow4)) {
                    detailRecord.code = null;
                } else {
                    detailRecord.code = query.getString(columnIndexOrThrow4);
                }
                if (query.isNull(columnIndexOrThrow5)) {
                    detailRecord.level = null;
                } else {
                    detailRecord.level = Integer.valueOf(query.getInt(columnIndexOrThrow5));
                }
                if (query.isNull(columnIndexOrThrow6)) {
                    detailRecord.description = null;
                } else {
                    detailRecord.description = query.getString(columnIndexOrThrow6);
                }
                // The _id column fills the timestamp field, which the delete and update adapters
                // later bind as the row key.
                if (query.isNull(columnIndexOrThrow7)) {
                    detailRecord.timestamp = null;
                } else {
                    detailRecord.timestamp = Long.valueOf(query.getLong(columnIndexOrThrow7));
                }
                if (query.isNull(columnIndexOrThrow8)) {
                    detailRecord.latitude = null;
                } else {
                    detailRecord.latitude = Double.valueOf(query.getDouble(columnIndexOrThrow8));
                }
                if (query.isNull(columnIndexOrThrow9)) {
                    detailRecord.longitude = null;
                } else {
                    detailRecord.longitude = Double.valueOf(query.getDouble(columnIndexOrThrow9));
                }
                if (query.isNull(columnIndexOrThrow10)) {
                    detailRecord.address = null;
                } else {
                    detailRecord.address = query.getString(columnIndexOrThrow10);
                }
                if (query.isNull(columnIndexOrThrow11)) {
                    detailRecord.altitude = null;
                } else {
                    detailRecord.altitude = Double.valueOf(query.getDouble(columnIndexOrThrow11));
                }
                // SHOW is read as an integer first so that NULL can be told apart from 0.
                Integer valueOf = query.isNull(columnIndexOrThrow12) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow12));
                // Any non-zero value maps to true. Example: stored 1 gives true, stored 0 gives
                // false, a stored 2 would also give true, and NULL gives null.
                detailRecord.active = valueOf == null ? null : Boolean.valueOf(valueOf.intValue() != 0);
                if (query.isNull(columnIndexOrThrow13)) {
                    detailRecord.count = null;
                } else {
                    detailRecord.count = Integer.valueOf(query.getInt(columnIndexOrThrow13));
                }
                if (query.isNull(columnIndexOrThrow14)) {
                    detailRecord.rank = null;
                } else {
                    detailRecord.rank = Integer.valueOf(query.getInt(columnIndexOrThrow14));
                }
                if (query.isNull(columnIndexOrThrow15)) {
                    detailRecord.score = null;
                } else {
                    detailRecord.score = Integer.valueOf(query.getInt(columnIndexOrThrow15));
                }
                detailRecord.endDate = DateConverter.fromTimestamp(query.isNull(columnIndexOrThrow16) ? null : Long.valueOf(query.getLong(columnIndexOrThrow16)));
                arrayList.add(detailRecord);
            }
            // The return sits inside try, so the finally block still closes the cursor and
            // releases the query after the list is built.
            return arrayList;
        } finally {
            // The cursor is closed before the query goes back to the pool. Both run even when a
            // column lookup or getter throws.
            query.close();
            acquire.release();
        }
    }

    /**
     * Looks up a single row by _id and returns null when there is none. The mapping is the same as
     * in getAll().
     */
    @Override
    public DetailRecord findById(long j) {
        DetailRecord detailRecord;
        // LIMIT 1 stops after the first match. The one placeholder is the _id to find.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM SQL_CIRCLE WHERE _id = ? LIMIT 1", 1);
        // Binds the id at position 1, since SQLite placeholders are numbered from 1.
        acquire.bindLong(1, j);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "CIR_CLE_TO_FILE_ID");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "CIR_CLE_TO_OL_FILE_ID");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "CREATETIME");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "DESCRIBE");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "FILLCOLOR");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "GUID");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "_id");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "LAT");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "LNG");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "NAME");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "RADIUS");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "SHOW");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "STROKECOLOR");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "STROKETYPE");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "STROKEWIDTH");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "UPDATETIME");
            // moveToFirst returns false on an empty result, so a missing id skips all mapping.
            if (query.moveToFirst()) {
                detailRecord = new DetailRecord();
                if (query.isNull(columnIndexOrThrow)) {
                    detailRecord.parentId = null;
                } else {
                    detailRecord.parentId = Long.valueOf(query.getLong(columnIndexOrThrow));
                }
                if (query.isNull(columnIndexOrThrow2)) {
                    detailRecord.childId = null;
                } else {
                    detailRecord.childId = Long.valueOf(query.getLong(columnIndexOrThrow2));
                }
                detailRecord.startDate = DateConverter.fromTimestamp(query.isNull(columnIndexOrThrow3) ? null : Long.valueOf(query.getLong(columnIndexOrThrow3)));
                if (query.isNull(columnIndexOrThrow4)) {
                    detailRecord.code = null;
                } else {
                    detailRecord.code = query.getString(columnIndexOrThrow4);
                }
                if (query.isNull(columnIndexOrThrow5)) {
                    detailRecord.level = null;
                } else {
                    detailRecord.level = Integer.valueOf(query.getInt(columnIndexOrThrow5));
                }
                if (query.isNull(columnIndexOrThrow6)) {
                    detailRecord.description = null;
                } else {
                    detailRecord.description = query.getString(columnIndexOrThrow6);
                }
                if (query.isNull(columnIndexOrThrow7)) {
                    detailRecord.timestamp = null;
                } else {
                    detailRecord.timestamp = Long.valueOf(query.getLong(columnIndexOrThrow7));
                }
                if (query.isNull(columnIndexOrThrow8)) {
                    detailRecord.latitude = null;
                } else {
                    detailRecord.latitude = Double.valueOf(query.getDouble(columnIndexOrThrow8));
                }
                if (query.isNull(columnIndexOrThrow9)) {
                    detailRecord.longitude = null;
                } else {
                    detailRecord.longitude = Double.valueOf(query.getDouble(columnIndexOrThrow9));
                }
                if (query.isNull(columnIndexOrThrow10)) {
                    detailRecord.address = null;
                } else {
                    detailRecord.address = query.getString(columnIndexOrThrow10);
                }
                if (query.isNull(columnIndexOrThrow11)) {
                    detailRecord.altitude = null;
                } else {
                    detailRecord.altitude = Double.valueOf(query.getDouble(columnIndexOrThrow11));
                }
                Integer valueOf = query.isNull(columnIndexOrThrow12) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow12));
                detailRecord.active = valueOf == null ? null : Boolean.valueOf(valueOf.intValue() != 0);
                if (query.isNull(columnIndexOrThrow13)) {
                    detailRecord.count = null;
                } else {
                    detailRecord.count = Integer.valueOf(query.getInt(columnIndexOrThrow13));
                }
                if (query.isNull(columnIndexOrThrow14)) {
                    detailRecord.rank = null;
                } else {
                    detailRecord.rank = Integer.valueOf(query.getInt(columnIndexOrThrow14));
                }
                if (query.isNull(columnIndexOrThrow15)) {
                    detailRecord.score = null;
                } else {
                    detailRecord.score = Integer.valueOf(query.getInt(columnIndexOrThrow15));
                }
                detailRecord.endDate = DateConverter.fromTimestamp(query.isNull(columnIndexOrThrow16) ? null : Long.valueOf(query.getLong(columnIndexOrThrow16)));
            } else {
                // No matching row: the caller receives null, not an empty record.
                detailRecord = null;
            }
            return detailRecord;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Returns rows whose CIR_CLE_TO_FILE_ID, the column read into parentId, equals the argument,
     * ordered by ascending _id. Rows with NULL in that column never match.
     */
    @Override
    public List findAllByGroupId(long j) {
        // Apart from this WHERE clause and the bound id, the body maps rows exactly as getAll()
        // does.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM SQL_CIRCLE WHERE CIR_CLE_TO_FILE_ID = ? ORDER BY _id ASC", 1);
        acquire.bindLong(1, j);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "CIR_CLE_TO_FILE_ID");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "CIR_CLE_TO_OL_FILE_ID");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "CREATETIME");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "DESCRIBE");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "FILLCOLOR");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "GUID");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "_id");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "LAT");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "LNG");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "NAME");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "RADIUS");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "SHOW");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "STROKECOLOR");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "STROKETYPE");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "STROKEWIDTH");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "UPDATETIME");
            List arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                DetailRecord detailRecord = new DetailRecord();
                if (query.isNull(columnIndexOrThrow)) {
                    detailRecord.parentId = null;
                } else {
                    detailRecord.parentId = Long.valueOf(query.getLong(columnIndexOrThrow));
                }
                if (query.isNull(columnIndexOrThrow2)) {
                    detailRecord.childId = null;
                } else {
                    detailRecord.childId = Long.valueOf(query.getLong(columnIndexOrThrow2));
                }
                detailRecord.startDate = DateConverter.fromTimestamp(query.isNull(columnIndexOrThrow3) ? null : Long.valueOf(query.getLong(columnIndexOrThrow3)));
                if (query.isNull(columnIndexOrThrow4)) {
                    detailRecord.code = null;
                } else {
                    detailRecord.code = query.getString(columnIndexOrThrow4);
                }
                if (query.isNull(columnIndexOrThrow5)) {
                    detailRecord.level = null;
                } else {
                    detailRecord.level = Integer.valueOf(query.getInt(columnIndexOrThrow5));
                }
                if (query.isNull(columnIndexOrThrow6)) {
                    detailRecord.description = null;
                } else {
                    detailRecord.description = query.getString(columnIndexOrThrow6);
                }
                if (query.isNull(columnIndexOrThrow7)) {
                    detailRecord.timestamp = null;
                } else {
                    detailRecord.timestamp = Long.valueOf(query.getLong(columnIndexOrThrow7));
                }
                if (query.isNull(columnIndexOrThrow8)) {
                    detailRecord.latitude = null;
                } else {
                    detailRecord.latitude = Double.valueOf(query.getDouble(columnIndexOrThrow8));
                }
                if (query.isNull(columnIndexOrThrow9)) {
                    detailRecord.longitude = null;
                } else {
                    detailRecord.longitude = Double.valueOf(query.getDouble(columnIndexOrThrow9));
                }
                if (query.isNull(columnIndexOrThrow10)) {
                    detailRecord.address = null;
                } else {
                    detailRecord.address = query.getString(columnIndexOrThrow10);
                }
                if (query.isNull(columnIndexOrThrow11)) {
                    detailRecord.altitude = null;
                } else {
                    detailRecord.altitude = Double.valueOf(query.getDouble(columnIndexOrThrow11));
                }
                Integer valueOf = query.isNull(columnIndexOrThrow12) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow12));
                detailRecord.active = valueOf == null ? null : Boolean.valueOf(valueOf.intValue() != 0);
                if (query.isNull(columnIndexOrThrow13)) {
                    detailRecord.count = null;
                } else {
                    detailRecord.count = Integer.valueOf(query.getInt(columnIndexOrThrow13));
                }
                if (query.isNull(columnIndexOrThrow14)) {
                    detailRecord.rank = null;
                } else {
                    detailRecord.rank = Integer.valueOf(query.getInt(columnIndexOrThrow14));
                }
                if (query.isNull(columnIndexOrThrow15)) {
                    detailRecord.score = null;
                } else {
                    detailRecord.score = Integer.valueOf(query.getInt(columnIndexOrThrow15));
                }
                detailRecord.endDate = DateConverter.fromTimestamp(query.isNull(columnIndexOrThrow16) ? null : Long.valueOf(query.getLong(columnIndexOrThrow16)));
                arrayList.add(detailRecord);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Returns rows whose CIR_CLE_TO_OL_FILE_ID equals the argument. That column is read into the
     * childId field, not parentId. Results are ordered by ascending _id.
     */
    @Override
    public List findAllByParentId(long j) {
        // Only the filter column differs from findAllByGroupId; the mapping loop and cleanup are
        // the same.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM SQL_CIRCLE WHERE CIR_CLE_TO_OL_FILE_ID = ? ORDER BY _id ASC", 1);
        acquire.bindLong(1, j);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "CIR_CLE_TO_FILE_ID");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "CIR_CLE_TO_OL_FILE_ID");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "CREATETIME");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "DESCRIBE");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "FILLCOLOR");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "GUID");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "_id");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "LAT");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "LNG");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "NAME");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "RADIUS");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "SHOW");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "STROKECOLOR");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "STROKETYPE");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "STROKEWIDTH");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "UPDATETIME");
            List arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                DetailRecord detailRecord = new DetailRecord();
                if (query.isNull(columnIndexOrThrow)) {
                    detailRecord.parentId = null;
                } else {
                    detailRecord.parentId = Long.valueOf(query.getLong(columnIndexOrThrow));
                }
                if (query.isNull(columnIndexOrThrow2)) {
                    detailRecord.childId = null;
                } else {
                    detailRecord.childId = Long.valueOf(query.getLong(columnIndexOrThrow2));
                }
                detailRecord.startDate = DateConverter.fromTimestamp(query.isNull(columnIndexOrThrow3) ? null : Long.valueOf(query.getLong(columnIndexOrThrow3)));
                if (query.isNull(columnIndexOrThrow4)) {
                    detailRecord.code = null;
                } else {
                    detailRecord.code = query.getString(columnIndexOrThrow4);
                }
                if (query.isNull(columnIndexOrThrow5)) {
                    detailRecord.level = null;
                } else {
                    detailRecord.level = Integer.valueOf(query.getInt(columnIndexOrThrow5));
                }
                if (query.isNull(columnIndexOrThrow6)) {
                    detailRecord.description = null;
                } else {
                    detailRecord.description = query.getString(columnIndexOrThrow6);
                }
                if (query.isNull(columnIndexOrThrow7)) {
                    detailRecord.timestamp = null;
                } else {
                    detailRecord.timestamp = Long.valueOf(query.getLong(columnIndexOrThrow7));
                }
                if (query.isNull(columnIndexOrThrow8)) {
                    detailRecord.latitude = null;
                } else {
                    detailRecord.latitude = Double.valueOf(query.getDouble(columnIndexOrThrow8));
                }
                if (query.isNull(columnIndexOrThrow9)) {
                    detailRecord.longitude = null;
                } else {
                    detailRecord.longitude = Double.valueOf(query.getDouble(columnIndexOrThrow9));
                }
                if (query.isNull(columnIndexOrThrow10)) {
                    detailRecord.address = null;
                } else {
                    detailRecord.address = query.getString(columnIndexOrThrow10);
                }
                if (query.isNull(columnIndexOrThrow11)) {
                    detailRecord.altitude = null;
                } else {
                    detailRecord.altitude = Double.valueOf(query.getDouble(columnIndexOrThrow11));
                }
                Integer valueOf = query.isNull(columnIndexOrThrow12) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow12));
                detailRecord.active = valueOf == null ? null : Boolean.valueOf(valueOf.intValue() != 0);
                if (query.isNull(columnIndexOrThrow13)) {
                    detailRecord.count = null;
                } else {
                    detailRecord.count = Integer.valueOf(query.getInt(columnIndexOrThrow13));
                }
                if (query.isNull(columnIndexOrThrow14)) {
                    detailRecord.rank = null;
                } else {
                    detailRecord.rank = Integer.valueOf(query.getInt(columnIndexOrThrow14));
                }
                if (query.isNull(columnIndexOrThrow15)) {
                    detailRecord.score = null;
                } else {
                    detailRecord.score = Integer.valueOf(query.getInt(columnIndexOrThrow15));
                }
                detailRecord.endDate = DateConverter.fromTimestamp(query.isNull(columnIndexOrThrow16) ? null : Long.valueOf(query.getLong(columnIndexOrThrow16)));
                arrayList.add(detailRecord);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Returns rows whose SHOW column equals the flag, ordered by ascending _id. It reads back the
     * same 1/0 encoding the adapters write.
     */
    @Override
    public List findAllByFlag(boolean z) {
        // Equality means only stored values 1 or 0 can match. Rows with SHOW NULL are never
        // returned for either flag, and a stored 2 would read as true but not match a true query.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM SQL_CIRCLE WHERE SHOW = ? ORDER BY _id ASC", 1);
        // The boolean is encoded exactly as the adapters store it: true gives 1, false gives 0.
        acquire.bindLong(1, (long) (z ? 1 : 0));
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "CIR_CLE_TO_FILE_ID");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "CIR_CLE_TO_OL_FILE_ID");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "CREATETIME");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "DESCRIBE");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "FILLCOLOR");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "GUID");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "_id");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "LAT");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "LNG");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "NAME");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "RADIUS");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "SHOW");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "STROKECOLOR");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "STROKETYPE");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "STROKEWIDTH");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "UPDATETIME");
            List arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                DetailRecord detailRecord = new DetailRecord();
                if (query.isNull(columnIndexOrThrow)) {
                    detailRecord.parentId = null;
                } else {
                    detailRecord.parentId = Long.valueOf(query.getLong(columnIndexOrThrow));
                }
                if (query.isNull(columnIndexOrThrow2)) {
                    detailRecord.childId = null;
                } else {
                    detailRecord.childId = Long.valueOf(query.getLong(columnIndexOrThrow2));
                }
                detailRecord.startDate = DateConverter.fromTimestamp(query.isNull(columnIndexOrThrow3) ? null : Long.valueOf(query.getLong(columnIndexOrThrow3)));
                if (query.isNull(columnIndexOrThrow4)) {
                    detailRecord.code = null;
                } else {
                    detailRecord.code = query.getString(columnIndexOrThrow4);
                }
                if (query.isNull(columnIndexOrThrow5)) {
                    detailRecord.level = null;
                } else {
                    detailRecord.level = Integer.valueOf(query.getInt(columnIndexOrThrow5));
                }
                if (query.isNull(columnIndexOrThrow6)) {
                    detailRecord.description = null;
                } else {
                    detailRecord.description = query.getString(columnIndexOrThrow6);
                }
                if (query.isNull(columnIndexOrThrow7)) {
                    detailRecord.timestamp = null;
                } else {
                    detailRecord.timestamp = Long.valueOf(query.getLong(columnIndexOrThrow7));
                }
                if (query.isNull(columnIndexOrThrow8)) {
                    detailRecord.latitude = null;
                } else {
                    detailRecord.latitude = Double.valueOf(query.getDouble(columnIndexOrThrow8));
                }
                if (query.isNull(columnIndexOrThrow9)) {
                    detailRecord.longitude = null;
                } else {
                    detailRecord.longitude = Double.valueOf(query.getDouble(columnIndexOrThrow9));
                }
                if (query.isNull(columnIndexOrThrow10)) {
                    detailRecord.address = null;
                } else {
                    detailRecord.address = query.getString(columnIndexOrThrow10);
                }
                if (query.isNull(columnIndexOrThrow11)) {
                    detailRecord.altitude = null;
                } else {
                    detailRecord.altitude = Double.valueOf(query.getDouble(columnIndexOrThrow11));
                }
                Integer valueOf = query.isNull(columnIndexOrThrow12) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow12));
                detailRecord.active = valueOf == null ? null : Boolean.valueOf(valueOf.intValue() != 0);
                if (query.isNull(columnIndexOrThrow13)) {
                    detailRecord.count = null;
                } else {
                    detailRecord.count = Integer.valueOf(query.getInt(columnIndexOrThrow13));
                }
                if (query.isNull(columnIndexOrThrow14)) {
                    detailRecord.rank = null;
                } else {
                    detailRecord.rank = Integer.valueOf(query.getInt(columnIndexOrThrow14));
                }
                if (query.isNull(columnIndexOrThrow15)) {
                    detailRecord.score = null;
                } else {
                    detailRecord.score = Integer.valueOf(query.getInt(columnIndexOrThrow15));
                }
                detailRecord.endDate = DateConverter.fromTimestamp(query.isNull(columnIndexOrThrow16) ? null : Long.valueOf(query.getLong(columnIndexOrThrow16)));
                arrayList.add(detailRecord);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Inserts or replaces one record and returns the row id SQLite reports for it.
     */
    @Override
    public long insert(DetailRecord detailRecord) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // insertAndReturnId gives the rowid of the written row, or -1 if SQLite reports no
            // insert. With OR REPLACE, a clash on _id replaces the old row and still yields a row
            // id.
            long insertAndReturnId = this.__insertionAdapterOfDetailRecord.insertAndReturnId(detailRecord);
            // Marks the transaction to commit. If the insert throws, this line is skipped, and
            // endTransaction rolls the work back.
            this.__db.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            // Runs on both success and failure. It commits only if setTransactionSuccessful was
            // reached.
            this.__db.endTransaction();
        }
    }

    /**
     * Deletes the row whose _id equals the record's timestamp field. Returns how many rows were
     * removed: 1 when found, 0 when not.
     */
    @Override
    public int delete(DetailRecord detailRecord) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle() binds the record through the deletion adapter and runs the statement,
            // returning the affected-row count.
            int handle = this.__deletionAdapterOfDetailRecord.handle(detailRecord);
            this.__db.setTransactionSuccessful();
            return handle;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Updates the row whose _id equals the record's timestamp field. Returns the number of changed
     * rows, 0 when the id is not present.
     */
    @Override
    public int update(DetailRecord detailRecord) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // A constraint failure under OR ABORT throws from here, so the transaction is never
            // marked successful and is rolled back in finally.
            int handle = this.__updateAdapterOfDetailRecord.handle(detailRecord);
            this.__db.setTransactionSuccessful();
            return handle;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Deletes by raw id without needing a record. Returns the number of rows removed, 0 or 1 for a
     * unique _id.
     */
    @Override
    public int deleteById(long j) {
        this.__db.assertNotSuspendingTransaction();
        // Takes the shared compiled statement, or a fresh one if it is already in use. It is
        // handed back in the outer finally block.
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteById.acquire();
        // The id must be bound before execution because the statement has one placeholder.
        acquire.bindLong(1, j);
        try {
            // The transaction begins after binding and inside the outer try, so the statement is
            // released even if beginTransaction itself throws.
            this.__db.beginTransaction();
            try {
                int executeUpdateDelete = acquire.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
                return executeUpdateDelete;
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            // Returning the statement lets the next deleteById reuse the compiled SQL instead of
            // preparing it again.
            this.__preparedStmtOfDeleteById.release(acquire);
        }
    }

    // This DAO needs no extra type converters.
    public static List emptyList() {
        // Returns the shared immutable empty list; callers that try to add to it get
        // UnsupportedOperationException.
        return Collections.EMPTY_LIST;
    }
}
