/*
 * Implements the coordinate DAO on a Room database with hand-written SQL against the
 * COORDINATE_DATA table. Writes go through Room adapters that turn a RoomCoordinate into bound
 * statement arguments, while reads run a pooled RoomSQLiteQuery and copy each cursor row into a
 * new RoomCoordinate field by field. Each nullable field maps to SQL NULL in both directions.
 * Every write first asserts that no suspending transaction is open, then runs inside its own
 * begin, setTransactionSuccessful, end sequence, so an exception rolls the change back and
 * propagates. Cursors and pooled statements are closed or released in finally blocks, so they go
 * back even when a query throws.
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

import app.circle.model.RoomCoordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CoordinateDaoImpl implements CoordinateDao {

    /**
     * Shared database handle; every adapter and shared statement below is built from it, and every
     * method's assertions and transactions run on it.
     */
    private final RoomDatabase database;

    /**
     * Built once in the constructor and reused by insert, so the INSERT text is supplied only
     * through createQuery rather than per call.
     */
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteByIdStatement;

    /**
     * Each adapter pairs one SQL string from createQuery with a bind step, and Room reuses the
     * compiled statement across calls instead of rebuilding it on every write.
     */
    public CoordinateDaoImpl(RoomDatabase db) {
        this.database = db;

        this.insertionAdapter = new EntityInsertionAdapter(db) {
            @Override
            protected String createQuery() {
                // OR REPLACE makes a row that conflicts on a unique constraint get deleted and
                // replaced by the new one, so insert acts as an upsert in that case. The nine
                // placeholders run _id, DIFX, DIFY, LAT, LON, MIDLAT, NAME, X, Y, and bindEntity
                // must bind in exactly that order.
                return "INSERT OR REPLACE INTO `COORDINATE_DATA` (`_id`,`DIFX`,`DIFY`,`LAT`,`LON`,`MIDLAT`,`NAME`,`X`,`Y`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            //将参数绑定到预编译语句
            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                // Room hands the entity over as Object; passing anything other than a
                // RoomCoordinate fails here with ClassCastException.
                bindEntity(statement, (RoomCoordinate) entity);
            }

            protected void bindEntity(SupportSQLiteStatement statement, RoomCoordinate entity) {
                // Each field is a boxed type, so it is checked for null before bindLong or
                // bindDouble, which would otherwise throw NullPointerException on unboxing; a null
                // field is written as SQL NULL instead.
                if (entity.id == null) {
                        statement.bindNull(1);
                    } else {
                        statement.bindLong(1, entity.id);
                    }
                    if (entity.diffX == null) {
                        statement.bindNull(2);
                    } else {
                        statement.bindDouble(2, entity.diffX);
                    }
                    if (entity.diffY == null) {
                        statement.bindNull(3);
                    } else {
                        statement.bindDouble(3, entity.diffY);
                    }
                    if (entity.lat == null) {
                        statement.bindNull(4);
                    } else {
                        statement.bindDouble(4, entity.lat);
                    }
                    if (entity.lon == null) {
                        statement.bindNull(5);
                    } else {
                        statement.bindDouble(5, entity.lon);
                    }
                    if (entity.midLat == null) {
                        statement.bindNull(6);
                    } else {
                        statement.bindDouble(6, entity.midLat);
                    }
                    // NAME is the only text column and is bound with bindString; every other
                    // non-key column is bound as a double.
                    if (entity.name == null) {
                        statement.bindNull(7);
                    } else {
                        statement.bindString(7, entity.name);
                    }
                    if (entity.x == null) {
                        statement.bindNull(8);
                    } else {
                        statement.bindDouble(8, entity.x);
                    }
                    if (entity.y == null) {
                        statement.bindNull(9);
                    } else {
                        statement.bindDouble(9, entity.y);
                    }
                }
            };

        this.deleteAdapter = new EntityDeletionOrUpdateAdapter(db) {
            @Override
            protected String createQuery() {
                // Only the primary key is matched, so the other fields of the passed entity have
                // no effect on which row is removed.
                return "DELETE FROM `COORDINATE_DATA` WHERE `_id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                bindEntity(statement, (RoomCoordinate) entity);
            }

            protected void bindEntity(SupportSQLiteStatement statement, RoomCoordinate entity) {
                // A null id binds NULL, and because `_id = NULL` is never true in SQL, nothing is
                // deleted and the adapter reports 0 rows.
                if (entity.id == null) {
                        statement.bindNull(1);
                    } else {
                        statement.bindLong(1, entity.id);
                    }
                }
            };

        this.updateAdapter = new EntityDeletionOrUpdateAdapter(db) {
            @Override
            protected String createQuery() {
                // Ten placeholders: nine for the SET list in the same order as the insert, and a
                // tenth for the WHERE key. OR ABORT makes a constraint conflict abort this
                // statement and throw, which the surrounding transaction in update then rolls
                // back.
                return "UPDATE OR ABORT `COORDINATE_DATA` SET `_id` = ?,`DIFX` = ?,`DIFY` = ?,`LAT` = ?,`LON` = ?,`MIDLAT` = ?,`NAME` = ?,`X` = ?,`Y` = ? WHERE `_id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                bindEntity(statement, (RoomCoordinate) entity);
            }

            protected void bindEntity(SupportSQLiteStatement statement, RoomCoordinate entity) {
                if (entity.id == null) {
                        statement.bindNull(1);
                    } else {
                        statement.bindLong(1, entity.id);
                    }
                    if (entity.diffX == null) {
                        statement.bindNull(2);
                    } else {
                        statement.bindDouble(2, entity.diffX);
                    }
                    if (entity.diffY == null) {
                        statement.bindNull(3);
                    } else {
                        statement.bindDouble(3, entity.diffY);
                    }
                    if (entity.lat == null) {
                        statement.bindNull(4);
                    } else {
                        statement.bindDouble(4, entity.lat);
                    }
                    if (entity.lon == null) {
                        statement.bindNull(5);
                    } else {
                        statement.bindDouble(5, entity.lon);
                    }
                    if (entity.midLat == null) {
                        statement.bindNull(6);
                    } else {
                        statement.bindDouble(6, entity.midLat);
                    }
                    if (entity.name == null) {
                        statement.bindNull(7);
                    } else {
                        statement.bindString(7, entity.name);
                    }
                    if (entity.x == null) {
                        statement.bindNull(8);
                    } else {
                        statement.bindDouble(8, entity.x);
                    }
                    if (entity.y == null) {
                        statement.bindNull(9);
                    } else {
                        statement.bindDouble(9, entity.y);
                    }
                    // The WHERE key is bound from the same entity.id as placeholder 1, so an
                    // update rewrites the row in place and never moves it to another id. A null id
                    // matches no row and the update reports 0.
                    if (entity.id == null) {
                        statement.bindNull(10);
                    } else {
                        statement.bindLong(10, entity.id);
                    }
                }
            };

        // Parameterless statement that removes every row of the table when executed.
        this.deleteAllStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM COORDINATE_DATA";
            }
        };
        // Single-placeholder delete used by deleteById, which binds the id directly without
        // building a RoomCoordinate.
        this.deleteByIdStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM COORDINATE_DATA WHERE _id = ?";
            }
        };
    }

    /**
     * Returns the shared immutable empty list from Collections; calling add on it throws
     * UnsupportedOperationException.
     */
    public static List emptyList() {
        return Collections.EMPTY_LIST;
    }

    /**
     * Binds the id to the only placeholder; LIMIT 1 means at most one row is read. Column
     * positions are looked up by name, and getColumnIndexOrThrow throws IllegalArgumentException
     * if the table lacks one of them.
     */
    @Override
    public RoomCoordinate findById(long id) {
        final String _sql = "SELECT * FROM COORDINATE_DATA WHERE _id = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // Room's guard that throws instead of running this blocking query while a suspending
        // transaction is open on the database.
        database.assertNotSuspendingTransaction();
        // false asks for the live cursor without copying it, and null passes no cancellation
        // signal.
        Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int idxId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int idxDiffX = CursorUtil.getColumnIndexOrThrow(_cursor, "DIFX");
            final int idxDiffY = CursorUtil.getColumnIndexOrThrow(_cursor, "DIFY");
            final int idxLat = CursorUtil.getColumnIndexOrThrow(_cursor, "LAT");
            final int idxLon = CursorUtil.getColumnIndexOrThrow(_cursor, "LON");
            final int idxMidLat = CursorUtil.getColumnIndexOrThrow(_cursor, "MIDLAT");
            final int idxName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
            final int idxX = CursorUtil.getColumnIndexOrThrow(_cursor, "X");
            final int idxY = CursorUtil.getColumnIndexOrThrow(_cursor, "Y");

            // Stays null when moveToFirst finds no row, so a missing id returns null rather than
            // throwing.
            RoomCoordinate _result = null;
            if (_cursor.moveToFirst()) {
                _result = new RoomCoordinate();
                if (_cursor.isNull(idxId)) {
                    _result.id = null;
                } else {
                    _result.id = _cursor.getLong(idxId);
                }
                if (_cursor.isNull(idxDiffX)) {
                    _result.diffX = null;
                } else {
                    _result.diffX = _cursor.getDouble(idxDiffX);
                }
                if (_cursor.isNull(idxDiffY)) {
                    _result.diffY = null;
                } else {
                    _result.diffY = _cursor.getDouble(idxDiffY);
                }
                if (_cursor.isNull(idxLat)) {
                    _result.lat = null;
                } else {
                    _result.lat = _cursor.getDouble(idxLat);
                }
                if (_cursor.isNull(idxLon)) {
                    _result.lon = null;
                } else {
                    _result.lon = _cursor.getDouble(idxLon);
                }
                if (_cursor.isNull(idxMidLat)) {
                    _result.midLat = null;
                } else {
                    _result.midLat = _cursor.getDouble(idxMidLat);
                }
                if (_cursor.isNull(idxName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(idxName);
                }
                if (_cursor.isNull(idxX)) {
                    _result.x = null;
                } else {
                    _result.x = _cursor.getDouble(idxX);
                }
                if (_cursor.isNull(idxY)) {
                    _result.y = null;
                } else {
                    _result.y = _cursor.getDouble(idxY);
                }
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released back to Room's pool; after release
            // the statement must not be used again.
            _cursor.close();
            _statement.release();
        }
    }
    //查询个数
    @Override
    public long count() {
        String _sql = "SELECT COUNT(*) FROM COORDINATE_DATA";

        //1.获取查询对象
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);

        //2.确认不在挂起事务中
        database.assertNotSuspendingTransaction();

        //3.获取Cursor查询结果
        Cursor _cursor = DBUtil.query(database, _statement, false, null);

        // COUNT(*) produces one row whose first column is the total; for an empty table that value
        // is 0.
        long _result;
        try {
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                // Reached only if the cursor has no row at all, in which case the count is
                // reported as 0.
                _result = 0;
            }
        } finally {
            //4.关闭Cursor
            _cursor.close();
            //5.释放查询
            _statement.release();
        }

        return _result;
    }

    //删除
    @Override
    public int delete(RoomCoordinate entity){
        // Stays 0 unless handle completes, and the value is only returned after the transaction
        // ends. If handle throws, setTransactionSuccessful is skipped, endTransaction rolls back,
        // and the exception reaches the caller instead of a count.
        int _total = 0;

        //1.执行数据库操作
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            //2.调用deleteAdapter将参数绑定到预编译语句
            //3.执行SQL语句，获取成功结果
            int _result = this.deleteAdapter.handle(entity);
            // handle returns the number of rows the DELETE removed, for example 1 when a row with
            // that id existed and 0 when none did.
            _total = _result;

            //4.提交数据库操作
            this.database.setTransactionSuccessful();
        } finally {
            //5.结束事务
            this.database.endTransaction();
        }
        return _total;
    }
    //删除 byId
    @Override
    public int deleteById(long id){
        // Returns the number of rows removed, 0 when no row has this id.
        int _total = 0;
        //1.确认不在挂起事务中
        this.database.assertNotSuspendingTransaction();

        //2.获取指定的SQLite预编译对象
        final SupportSQLiteStatement _stmt = this.deleteByIdStatement.acquire();

        //3.将参数绑定到预编译语句
        _stmt.bindLong(1, id);

        // The statement is acquired and bound before this try, so the outer finally always hands
        // it back. The inner try ensures endTransaction runs even when the delete throws.
        try {
            this.database.beginTransaction();
            try {
                // executeUpdateDelete returns how many rows the DELETE changed.
                int _result = _stmt.executeUpdateDelete();
                _total = _result;

                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            // Released only after the transaction has ended, so the shared statement is not given
            // back while it is still in use.
            this.deleteByIdStatement.release(_stmt);
        }
        return _total;
    }

    //查询所有数据
    @Override
    public List getAll(){
        //1.SQL语句
        final String _sql = "SELECT * FROM COORDINATE_DATA ORDER BY _id ASC";

        //2.获取查询对象
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);

        //3.确认不在挂起事务中
        database.assertNotSuspendingTransaction();

        //4.获取Cursor查询结果
        Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            //5.从Cursor查询结果集获取相应的字段
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            // Column positions are resolved once, before the loop, and reused for every row rather
            // than looked up per row.
            final int _cursorIndexOfDiffX = CursorUtil.getColumnIndexOrThrow(_cursor, "DIFX");
            final int _cursorIndexOfDiffY = CursorUtil.getColumnIndexOrThrow(_cursor, "DIFY");
            final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "LAT");
            final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "LON");
            final int _cursorIndexOfMidLat = CursorUtil.getColumnIndexOrThrow(_cursor, "MIDLAT");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
            final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "X");
            final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "Y");

            // The list is presized to the cursor's row count. An empty table yields an empty list,
            // never null, and rows come back in ascending _id order.
            List _result = new ArrayList(_cursor.getCount());

            // The cursor starts before the first row, so each moveToNext visits every row exactly
            // once and the loop stops after the last one.
            while (_cursor.moveToNext()) {
                //6.创建实体对象，并设置相应的属性
                final RoomCoordinate _item = new RoomCoordinate();

                // Same NULL-to-null mapping as in findById: a NULL column leaves the boxed field
                // null instead of reading a default 0.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                }

                if (_cursor.isNull(_cursorIndexOfDiffX)) {
                    _item.diffX = null;
                } else {
                    _item.diffX = _cursor.getDouble(_cursorIndexOfDiffX);
                }

                if (_cursor.isNull(_cursorIndexOfDiffY)) {
                    _item.diffY = null;
                } else {
                    _item.diffY = _cursor.getDouble(_cursorIndexOfDiffY);
                }

                if (_cursor.isNull(_cursorIndexOfLat)) {
                    _item.lat = null;
                } else {
                    _item.lat = _cursor.getDouble(_cursorIndexOfLat);
                }

                if (_cursor.isNull(_cursorIndexOfLon)) {
                    _item.lon = null;
                } else {
                    _item.lon = _cursor.getDouble(_cursorIndexOfLon);
                }

                if (_cursor.isNull(_cursorIndexOfMidLat)) {
                    _item.midLat = null;
                } else {
                    _item.midLat = _cursor.getDouble(_cursorIndexOfMidLat);
                }

                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }

                if (_cursor.isNull(_cursorIndexOfX)) {
                    _item.x = null;
                } else {
                    _item.x = _cursor.getDouble(_cursorIndexOfX);
                }

                if (_cursor.isNull(_cursorIndexOfY)) {
                    _item.y = null;
                } else {
                    _item.y = _cursor.getDouble(_cursorIndexOfY);
                }

                //7.将实体对象添加到集合中
                _result.add(_item);
            }

            //8.返回实体集合List对象
            return _result;
        } finally {
            //9.关闭Cursor对象
            _cursor.close();

            //10.释放查询
            _statement.release();
        }
    }
    //插入项目
    @Override
    public long insert(RoomCoordinate entity){
        // Returns the rowid from insertAndReturnId. When OR REPLACE removes a conflicting row, the
        // rowid returned is that of the newly inserted row.
        long _total = 0;

        //1.执行数据库操作
        database.assertNotSuspendingTransaction();
        // The insert runs in its own transaction, so a failure during it rolls back and throws
        // before _total is returned.
        database.beginTransaction();
        try {
            //2.调用insertionAdapter将参数绑定到预编译语句
            //3.执行SQL语句，获取成功结果
            long _result = insertionAdapter.insertAndReturnId(entity);
            _total = _result;

            //4.提交数据库操作
            database.setTransactionSuccessful();
        } finally {
            //5.结束事务
            database.endTransaction();
        }
        return _total;
    }

    //更新项目
    @Override
    public int update(RoomCoordinate entity) {
        // Returns the number of rows changed: 1 when a row with entity.id exists, 0 when the id is
        // null or absent. A constraint conflict throws instead, and the write is rolled back.
        int _total = 0;

        //执行数据库操作
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            //调用updateAdapter将参数绑定到预编译语句
            //执行SQL语句
            //获取成功结果
            int _result = this.updateAdapter.handle(entity);
            _total = _result;

            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return _total;
    }
}
