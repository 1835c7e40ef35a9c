/*
 * Maps RoomPoint objects to and from rows of the POINT_DATA table through the Room library, as an
 * ItemDao. The constructor builds reusable statement helpers for insert, update, delete-by-entity,
 * delete-all and delete-by-id, all tied to the one RoomDatabase. Each write method runs its helper
 * inside an explicit transaction. Each read method binds its arguments into a pooled
 * RoomSQLiteQuery, finds every column index by name, copies each row field by field into a new
 * RoomPoint, and closes the cursor and releases the query in a finally block. Dates pass through
 * DateConverter in both directions, and the Boolean show field is stored as 1, 0 or NULL.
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
import app.circle.model.RoomPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access object for the POINT_DATA table. Its five statement helpers are created once per
 * instance, and every query method talks to the same database handle. Every find method sorts by
 * _id ascending except findById, which returns at most one row. The list-returning methods always
 * return a new list, empty when nothing matches, never null.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PointDaoImpl implements ItemDao {
  // Database that every helper below is bound to and on which every transaction in this class
  // begins and ends; all statements and queries of one instance run against this single handle.
  private final RoomDatabase __db;

  // Writes a whole RoomPoint with INSERT OR REPLACE; its bind method sets all 36 placeholders in
  // the order of the column list in its SQL.
  private final EntityInsertionAdapter<RoomPoint> __insertionAdapterOfRoomPoint;

  // Deletes one row chosen only by the entity's id; no other field of the passed RoomPoint affects
  // which row goes.
  private final EntityDeletionOrUpdateAdapter<RoomPoint> __deletionAdapterOfRoomPoint;

  // Rewrites every column of the row whose _id equals the entity's id, using 37 placeholders: 36
  // for the SET list and one more for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<RoomPoint> __updateAdapterOfRoomPoint;

  // Shared statement that removes every row of POINT_DATA with no WHERE clause; it takes no
  // arguments.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Shared statement used by deleteById; callers must acquire it, bind the id at index 1, and
  // release it afterwards so later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Only builds the helper objects and stores the database; no SQL runs here. Each helper supplies
  // its SQL text through createQuery, and the statements are compiled and reused when the helpers
  // are used.
  public PointDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Anonymous insertion adapter: createQuery supplies the SQL and bind copies one RoomPoint into
    // the compiled statement before each insert.
    this.__insertionAdapterOfRoomPoint = new EntityInsertionAdapter<RoomPoint>(__db) {
      @Override
      protected String createQuery() {
        // The column list fixes the meaning of each placeholder: position n binds the n-th column
        // named here. The names are in sorted text order, so DATA10 sits between DATA1 and DATA2.
        // OR REPLACE means a new row that clashes with an existing one on a uniqueness rule
        // removes the old row instead of failing. Adding a column means changing this list, the
        // placeholder count and every bind index after it together.
        return "INSERT OR REPLACE INTO `POINT_DATA` (`ADDRESS`,`ALTITUDE`,`BAIDULATITUDE`,`BAIDULONGITUDE`,`CREATETIME`,`DATA1`,`DATA10`,`DATA2`,`DATA3`,`DATA4`,`DATA5`,`DATA6`,`DATA7`,`DATA8`,`DATA9`,`DATE`,`DESCRIBE`,`FILE_ID`,`FILENAME`,`GCJLATITUDE`,`GCJLONGITUDE`,`GUID`,`_id`,`LATITUDE`,`LONGITUDE`,`MAILBOX`,`MARKERID`,`NAME`,`OLFILE_ID`,`PHONE`,`SHOW`,`STATUS`,`UPDATETIME`,`WEBSITE`,`WGSLATITUDE`,`WGSLONGITUDE`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds all 36 values in column-list order. Each nullable field is tested first and written
      // with bindNull when absent, because the typed bind calls take only non-null values. Strings
      // go through bindString and numbers, converted dates and the encoded Boolean through
      // bindLong.
      @Override
      protected void bind(SupportSQLiteStatement stmt, RoomPoint value) {
        // Position 1 is ADDRESS, the first column in the list; a null address is stored as SQL
        // NULL, not as an empty string.
        if (value.address == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.address);
        }
        if (value.altitude == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.altitude);
        }
        // The Baidu latitude and longitude at positions 3 and 4 are bound as strings, so the text
        // held in the fields is stored as it is, with no numeric parsing.
        if (value.baiduLatitude == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.baiduLatitude);
        }
        if (value.baiduLongitude == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.baiduLongitude);
        }
        // CREATETIME at position 5: the Date is first turned into a Long by DateConverter, and
        // whatever that returns is stored as an integer, or as NULL when the converter gives null.
        final Long _tmp;
        _tmp = DateConverter.toTimestamp(value.createTime);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        // DATA1 takes position 6. The DATA block then follows the sorted column order, not the
        // numeric one.
        if (value.data1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.data1);
        }
        // Position 7 is DATA10, not DATA2, because of the sorted column list; for example data2
        // goes to 8 and data9 to 15. Swapping these indices would silently store values in the
        // wrong columns.
        if (value.data10 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.data10);
        }
        if (value.data2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.data2);
        }
        if (value.data3 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.data3);
        }
        if (value.data4 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.data4);
        }
        if (value.data5 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.data5);
        }
        if (value.data6 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.data6);
        }
        if (value.data7 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.data7);
        }
        if (value.data8 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.data8);
        }
        // DATA9 at position 15 closes the DATA block; DATE follows at 16.
        if (value.data9 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.data9);
        }
        // DATE at position 16 goes through the same Date to Long conversion as CREATETIME, with
        // null from the converter stored as NULL.
        final Long _tmp_1;
        _tmp_1 = DateConverter.toTimestamp(value.date);
        if (_tmp_1 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_1);
        }
        if (value.describe == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.describe);
        }
        // FILE_ID at position 18 is numeric and bound with bindLong; findAllByGroupId later
        // selects rows by this column.
        if (value.fileId == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.fileId);
        }
        if (value.fileName == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.fileName);
        }
        // The GCJ coordinate pair takes positions 20 and 21 and, like the other coordinate fields,
        // is stored as text.
        if (value.gcjLatitude == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.gcjLatitude);
        }
        if (value.gcjLongitude == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.gcjLongitude);
        }
        // GUID at position 22 is plain text. Nothing in this class checks it for uniqueness.
        if (value.guid == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.guid);
        }
        // The id is part of the insert at position 23, so a caller-set id is written as given and
        // can make OR REPLACE overwrite the row with that id. A null id is bound as NULL, and the
        // table definition then decides the key.
        if (value.id == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, value.id);
        }
        if (value.latitude == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.latitude);
        }
        if (value.longitude == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.longitude);
        }
        if (value.mailbox == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.mailbox);
        }
        // MARKERID at position 27 is written with bindLong, while the read methods load it back
        // with getInt.
        if (value.markerId == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, value.markerId);
        }
        if (value.name == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.name);
        }
        // OLFILE_ID at position 29 is numeric; findAllByParentId filters on this column.
        if (value.olFileId == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindLong(29, value.olFileId);
        }
        if (value.phone == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.phone);
        }
        // The Boolean show field is turned into an Integer first so that all three states survive:
        // true becomes 1, false 0, and null stays null and is bound as NULL at position 31.
        final Integer _tmp_2;
        if (value.show == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.show ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindLong(31, _tmp_2);
        }
        // STATUS at position 32 is bound as an integer.
        if (value.status == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindLong(32, value.status);
        }
        // UPDATETIME at position 33 uses the same Date conversion as the other two date columns.
        final Long _tmp_3;
        _tmp_3 = DateConverter.toTimestamp(value.updateTime);
        if (_tmp_3 == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindLong(33, _tmp_3);
        }
        if (value.website == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.website);
        }
        // The WGS coordinate pair fills the last two positions, 35 and 36, matching the final two
        // names in the column list.
        if (value.wgsLatitude == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.wgsLatitude);
        }
        if (value.wgsLongitude == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.wgsLongitude);
        }
      }
    };
    // Anonymous adapter for deletes by entity: its single placeholder receives only the entity's
    // id.
    this.__deletionAdapterOfRoomPoint = new EntityDeletionOrUpdateAdapter<RoomPoint>(__db) {
      @Override
      protected String createQuery() {
        // Removes at most the rows whose _id equals the bound value. The count of removed rows is
        // returned to delete through handle.
        return "DELETE FROM `POINT_DATA` WHERE `_id` = ?";
      }

      // When id is null the placeholder becomes NULL, and because a comparison with NULL is never
      // true in SQL, no row is deleted and the count is 0.
      @Override
      protected void bind(SupportSQLiteStatement stmt, RoomPoint value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    // Anonymous update adapter: its bind repeats the insert's 36 bindings and then adds the id
    // once more for the WHERE clause.
    this.__updateAdapterOfRoomPoint = new EntityDeletionOrUpdateAdapter<RoomPoint>(__db) {
      @Override
      protected String createQuery() {
        // The SET list matches the insert's column order exactly, including _id at position 23,
        // and the extra placeholder 37 picks the row. OR ABORT makes a constraint violation abort
        // this statement with an error instead of replacing or skipping rows.
        return "UPDATE OR ABORT `POINT_DATA` SET `ADDRESS` = ?,`ALTITUDE` = ?,`BAIDULATITUDE` = ?,`BAIDULONGITUDE` = ?,`CREATETIME` = ?,`DATA1` = ?,`DATA10` = ?,`DATA2` = ?,`DATA3` = ?,`DATA4` = ?,`DATA5` = ?,`DATA6` = ?,`DATA7` = ?,`DATA8` = ?,`DATA9` = ?,`DATE` = ?,`DESCRIBE` = ?,`FILE_ID` = ?,`FILENAME` = ?,`GCJLATITUDE` = ?,`GCJLONGITUDE` = ?,`GUID` = ?,`_id` = ?,`LATITUDE` = ?,`LONGITUDE` = ?,`MAILBOX` = ?,`MARKERID` = ?,`NAME` = ?,`OLFILE_ID` = ?,`PHONE` = ?,`SHOW` = ?,`STATUS` = ?,`UPDATETIME` = ?,`WEBSITE` = ?,`WGSLATITUDE` = ?,`WGSLONGITUDE` = ? WHERE `_id` = ?";
      }

      // Positions 1 to 36 must stay in step with the SET list above, just as the insert's bind
      // stays in step with its column list. Position 37 is bound last and selects the target row.
      @Override
      protected void bind(SupportSQLiteStatement stmt, RoomPoint value) {
        if (value.address == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.address);
        }
        if (value.altitude == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.altitude);
        }
        if (value.baiduLatitude == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.baiduLatitude);
        }
        if (value.baiduLongitude == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.baiduLongitude);
        }
        // CREATETIME at position 5 is converted exactly as on insert, so a value read back and
        // written again through update keeps the same stored number.
        final Long _tmp;
        _tmp = DateConverter.toTimestamp(value.createTime);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        if (value.data1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.data1);
        }
        if (value.data10 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.data10);
        }
        if (value.data2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.data2);
        }
        if (value.data3 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.data3);
        }
        if (value.data4 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.data4);
        }
        if (value.data5 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.data5);
        }
        if (value.data6 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.data6);
        }
        if (value.data7 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.data7);
        }
        if (value.data8 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.data8);
        }
        if (value.data9 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.data9);
        }
        // DATE at position 16 uses the same Date to Long path, with NULL when the converter
        // returns null.
        final Long _tmp_1;
        _tmp_1 = DateConverter.toTimestamp(value.date);
        if (_tmp_1 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_1);
        }
        if (value.describe == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.describe);
        }
        if (value.fileId == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.fileId);
        }
        if (value.fileName == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.fileName);
        }
        if (value.gcjLatitude == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.gcjLatitude);
        }
        if (value.gcjLongitude == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.gcjLongitude);
        }
        if (value.guid == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.guid);
        }
        // Position 23 sets _id to the entity's own id, so the key column is rewritten with the
        // value that also selects the row.
        if (value.id == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, value.id);
        }
        if (value.latitude == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.latitude);
        }
        if (value.longitude == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.longitude);
        }
        if (value.mailbox == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.mailbox);
        }
        if (value.markerId == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, value.markerId);
        }
        if (value.name == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.name);
        }
        if (value.olFileId == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindLong(29, value.olFileId);
        }
        if (value.phone == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.phone);
        }
        // Show is encoded the same way as on insert: true gives 1, false 0, null gives NULL.
        final Integer _tmp_2;
        if (value.show == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.show ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindLong(31, _tmp_2);
        }
        if (value.status == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindLong(32, value.status);
        }
        // UPDATETIME at position 33 is converted like the other dates. Nothing here refreshes it,
        // so the stored value is whatever the caller set.
        final Long _tmp_3;
        _tmp_3 = DateConverter.toTimestamp(value.updateTime);
        if (_tmp_3 == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindLong(33, _tmp_3);
        }
        if (value.website == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.website);
        }
        if (value.wgsLatitude == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.wgsLatitude);
        }
        if (value.wgsLongitude == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.wgsLongitude);
        }
        // Position 37 feeds WHERE `_id` = ?. For an item with id 5 the statement becomes SET ...,
        // `_id` = 5, ... WHERE `_id` = 5 and changes at most that row. A null id matches nothing,
        // so update returns 0.
        if (value.id == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindLong(37, value.id);
        }
      }
    };
    // Shared statement for clearing the whole table. Its SQL has no placeholders, so nothing needs
    // binding before it runs.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every row in POINT_DATA in one statement, with no filter.
        final String _query = "DELETE FROM POINT_DATA";
        return _query;
      }
    };
    // Shared statement behind deleteById, acquired and released around each call so the compiled
    // form can be reused.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder takes the id as a long. The column name is written without
        // backticks here, unlike in the adapters' SQL.
        final String _query = "DELETE FROM POINT_DATA WHERE _id = ?";
        return _query;
      }
    };
  }

  // Returns the JDK's shared immutable empty list typed as List of Object; any attempt to add to
  // it throws UnsupportedOperationException. It does not touch the database.
  public static List<Object> emptyList() {
    return Collections.emptyList();
  }

  // Loads the single row whose _id equals the argument, or returns null when no row has that id.
  @Override
  public RoomPoint findById(long id) {
    // LIMIT 1 caps the result at one row, so only the first matching row is ever read.
    final String _sql = "SELECT * FROM POINT_DATA WHERE _id = ? LIMIT 1";
    // Takes a query object from Room's pool sized for one bind argument; it must be released after
    // use, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bind indices start at 1, so the id fills the only placeholder.
    _statement.bindLong(_argIndex, id);
    // Room's guard against running this blocking read inside a suspending transaction on the
    // current thread; it throws instead of letting the read go ahead.
    __db.assertNotSuspendingTransaction();
    // Runs the query on the database with no cursor copy and no cancellation signal, so the
    // returned cursor must be closed here.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name rather than assumed from SELECT *, so a changed
      // column order in the table does not matter. A missing column makes getColumnIndexOrThrow
      // throw before any row is read.
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "ADDRESS");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "ALTITUDE");
      final int _cursorIndexOfBaiduLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "BAIDULATITUDE");
      final int _cursorIndexOfBaiduLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "BAIDULONGITUDE");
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
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DATE");
      final int _cursorIndexOfDescribe = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIBE");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_ID");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "FILENAME");
      final int _cursorIndexOfGcjLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "GCJLATITUDE");
      final int _cursorIndexOfGcjLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "GCJLONGITUDE");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "LATITUDE");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "LONGITUDE");
      final int _cursorIndexOfMailbox = CursorUtil.getColumnIndexOrThrow(_cursor, "MAILBOX");
      final int _cursorIndexOfMarkerId = CursorUtil.getColumnIndexOrThrow(_cursor, "MARKERID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
      final int _cursorIndexOfOlFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "OLFILE_ID");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "PHONE");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "SHOW");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "STATUS");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
      final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "WEBSITE");
      final int _cursorIndexOfWgsLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "WGSLATITUDE");
      final int _cursorIndexOfWgsLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "WGSLONGITUDE");
      // Declared final and assigned on exactly one of the two branches below, either to a filled
      // entity or to null.
      final RoomPoint _result;
      // moveToFirst is false for an empty cursor, which is how an unknown id ends up as a null
      // return instead of an exception.
      if(_cursor.moveToFirst()) {
        _result = new RoomPoint();
        // Every column is checked with isNull before the typed getter, because reading a NULL as a
        // string or number would not give a Java null.
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _result.address = null;
        } else {
          _result.address = _cursor.getString(_cursorIndexOfAddress);
        }
        if (_cursor.isNull(_cursorIndexOfAltitude)) {
          _result.altitude = null;
        } else {
          _result.altitude = _cursor.getString(_cursorIndexOfAltitude);
        }
        if (_cursor.isNull(_cursorIndexOfBaiduLatitude)) {
          _result.baiduLatitude = null;
        } else {
          _result.baiduLatitude = _cursor.getString(_cursorIndexOfBaiduLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfBaiduLongitude)) {
          _result.baiduLongitude = null;
        } else {
          _result.baiduLongitude = _cursor.getString(_cursorIndexOfBaiduLongitude);
        }
        // The stored timestamp is read into a nullable Long first, so a NULL CREATETIME reaches
        // DateConverter as null and not as 0.
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        // DateConverter turns the Long back into the Date field, the reverse of toTimestamp used
        // by the adapters.
        _result.createTime = DateConverter.fromTimestamp(_tmp);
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
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDate);
        }
        _result.date = DateConverter.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfDescribe)) {
          _result.describe = null;
        } else {
          _result.describe = _cursor.getString(_cursorIndexOfDescribe);
        }
        // FILE_ID is read with getLong into the fileId field, matching the bindLong used when
        // writing.
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _result.fileId = null;
        } else {
          _result.fileId = _cursor.getLong(_cursorIndexOfFileId);
        }
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _result.fileName = null;
        } else {
          _result.fileName = _cursor.getString(_cursorIndexOfFileName);
        }
        if (_cursor.isNull(_cursorIndexOfGcjLatitude)) {
          _result.gcjLatitude = null;
        } else {
          _result.gcjLatitude = _cursor.getString(_cursorIndexOfGcjLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfGcjLongitude)) {
          _result.gcjLongitude = null;
        } else {
          _result.gcjLongitude = _cursor.getString(_cursorIndexOfGcjLongitude);
        }
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _result.guid = null;
        } else {
          _result.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        // The key is read back from _id the same way, so the returned entity carries the id used
        // to find it.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _result.latitude = null;
        } else {
          _result.latitude = _cursor.getString(_cursorIndexOfLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _result.longitude = null;
        } else {
          _result.longitude = _cursor.getString(_cursorIndexOfLongitude);
        }
        if (_cursor.isNull(_cursorIndexOfMailbox)) {
          _result.mailbox = null;
        } else {
          _result.mailbox = _cursor.getString(_cursorIndexOfMailbox);
        }
        // MARKERID is read with getInt even though it is written with bindLong, so the field
        // receives the value as an int.
        if (_cursor.isNull(_cursorIndexOfMarkerId)) {
          _result.markerId = null;
        } else {
          _result.markerId = _cursor.getInt(_cursorIndexOfMarkerId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfOlFileId)) {
          _result.olFileId = null;
        } else {
          _result.olFileId = _cursor.getLong(_cursorIndexOfOlFileId);
        }
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _result.phone = null;
        } else {
          _result.phone = _cursor.getString(_cursorIndexOfPhone);
        }
        // SHOW is read as a nullable Integer so that NULL stays distinct from 0.
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfShow)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfShow);
        }
        // Any nonzero value decodes to true. For example a stored 1 gives true, 0 gives false, and
        // NULL gives null.
        _result.show = _tmp_2 == null ? null : _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.status = null;
        } else {
          _result.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _result.updateTime = DateConverter.fromTimestamp(_tmp_3);
        if (_cursor.isNull(_cursorIndexOfWebsite)) {
          _result.website = null;
        } else {
          _result.website = _cursor.getString(_cursorIndexOfWebsite);
        }
        if (_cursor.isNull(_cursorIndexOfWgsLatitude)) {
          _result.wgsLatitude = null;
        } else {
          _result.wgsLatitude = _cursor.getString(_cursorIndexOfWgsLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfWgsLongitude)) {
          _result.wgsLongitude = null;
        } else {
          _result.wgsLongitude = _cursor.getString(_cursorIndexOfWgsLongitude);
        }
      } else {
        // No row matched, so callers must handle a null result.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query run in finally, so both happen even when a
      // column lookup or getter throws. The query must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose OLFILE_ID equals the argument, oldest _id first, as a new list that is
  // empty when nothing matches.
  @Override
  public List<RoomPoint> findAllByParentId(long parentId) {
    // The filter is on OLFILE_ID, the column bound at position 29 on insert. Ordering by _id
    // ascending gives a stable order across calls.
    final String _sql = "SELECT * FROM POINT_DATA WHERE OLFILE_ID = ? ORDER BY _id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The parent id fills the single placeholder at index 1.
    _statement.bindLong(_argIndex, parentId);
    __db.assertNotSuspendingTransaction();
    // Same guarded, uncopied query as findById; the cursor is closed in the finally below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "ADDRESS");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "ALTITUDE");
      final int _cursorIndexOfBaiduLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "BAIDULATITUDE");
      final int _cursorIndexOfBaiduLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "BAIDULONGITUDE");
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
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DATE");
      final int _cursorIndexOfDescribe = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIBE");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_ID");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "FILENAME");
      final int _cursorIndexOfGcjLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "GCJLATITUDE");
      final int _cursorIndexOfGcjLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "GCJLONGITUDE");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "LATITUDE");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "LONGITUDE");
      final int _cursorIndexOfMailbox = CursorUtil.getColumnIndexOrThrow(_cursor, "MAILBOX");
      final int _cursorIndexOfMarkerId = CursorUtil.getColumnIndexOrThrow(_cursor, "MARKERID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
      final int _cursorIndexOfOlFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "OLFILE_ID");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "PHONE");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "SHOW");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "STATUS");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
      final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "WEBSITE");
      final int _cursorIndexOfWgsLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "WGSLATITUDE");
      final int _cursorIndexOfWgsLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "WGSLONGITUDE");
      // The list is pre-sized from the cursor's row count, so adding rows does not regrow it. With
      // zero rows it starts empty and is returned empty.
      final List<RoomPoint> _result = new ArrayList<RoomPoint>(_cursor.getCount());
      // A fresh cursor sits before its first row, so moveToNext visits every row, including the
      // first, and stops when it returns false.
      while(_cursor.moveToNext()) {
        final RoomPoint _item;
        // A new RoomPoint is made for each row, so entries in the list never share state.
        _item = new RoomPoint();
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _item.address = null;
        } else {
          _item.address = _cursor.getString(_cursorIndexOfAddress);
        }
        if (_cursor.isNull(_cursorIndexOfAltitude)) {
          _item.altitude = null;
        } else {
          _item.altitude = _cursor.getString(_cursorIndexOfAltitude);
        }
        if (_cursor.isNull(_cursorIndexOfBaiduLatitude)) {
          _item.baiduLatitude = null;
        } else {
          _item.baiduLatitude = _cursor.getString(_cursorIndexOfBaiduLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfBaiduLongitude)) {
          _item.baiduLongitude = null;
        } else {
          _item.baiduLongitude = _cursor.getString(_cursorIndexOfBaiduLongitude);
        }
        // The creation time goes through a nullable Long and DateConverter, the same as in
        // findById.
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _item.createTime = DateConverter.fromTimestamp(_tmp);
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
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDate);
        }
        _item.date = DateConverter.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfDescribe)) {
          _item.describe = null;
        } else {
          _item.describe = _cursor.getString(_cursorIndexOfDescribe);
        }
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _item.fileId = null;
        } else {
          _item.fileId = _cursor.getLong(_cursorIndexOfFileId);
        }
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _item.fileName = null;
        } else {
          _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        }
        if (_cursor.isNull(_cursorIndexOfGcjLatitude)) {
          _item.gcjLatitude = null;
        } else {
          _item.gcjLatitude = _cursor.getString(_cursorIndexOfGcjLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfGcjLongitude)) {
          _item.gcjLongitude = null;
        } else {
          _item.gcjLongitude = _cursor.getString(_cursorIndexOfGcjLongitude);
        }
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item.guid = null;
        } else {
          _item.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _item.latitude = null;
        } else {
          _item.latitude = _cursor.getString(_cursorIndexOfLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _item.longitude = null;
        } else {
          _item.longitude = _cursor.getString(_cursorIndexOfLongitude);
        }
        if (_cursor.isNull(_cursorIndexOfMailbox)) {
          _item.mailbox = null;
        } else {
          _item.mailbox = _cursor.getString(_cursorIndexOfMailbox);
        }
        if (_cursor.isNull(_cursorIndexOfMarkerId)) {
          _item.markerId = null;
        } else {
          _item.markerId = _cursor.getInt(_cursorIndexOfMarkerId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        // OLFILE_ID is the column this query filters on, so every returned item carries the
        // requested parent id here.
        if (_cursor.isNull(_cursorIndexOfOlFileId)) {
          _item.olFileId = null;
        } else {
          _item.olFileId = _cursor.getLong(_cursorIndexOfOlFileId);
        }
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _item.phone = null;
        } else {
          _item.phone = _cursor.getString(_cursorIndexOfPhone);
        }
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfShow)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfShow);
        }
        _item.show = _tmp_2 == null ? null : _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.updateTime = DateConverter.fromTimestamp(_tmp_3);
        if (_cursor.isNull(_cursorIndexOfWebsite)) {
          _item.website = null;
        } else {
          _item.website = _cursor.getString(_cursorIndexOfWebsite);
        }
        if (_cursor.isNull(_cursorIndexOfWgsLatitude)) {
          _item.wgsLatitude = null;
        } else {
          _item.wgsLatitude = _cursor.getString(_cursorIndexOfWgsLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfWgsLongitude)) {
          _item.wgsLongitude = null;
        } else {
          _item.wgsLongitude = _cursor.getString(_cursorIndexOfWgsLongitude);
        }
        // Items are appended in cursor order, which the ORDER BY makes ascending _id.
        _result.add(_item);
      }
      // Never null: an unmatched parent id gives an empty list.
      return _result;
    } finally {
      // Cleanup runs whether the loop finishes or throws. The cursor is closed before the pooled
      // query is released.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose FILE_ID equals the argument, in ascending _id order.
  @Override
  public List<RoomPoint> findAllByGroupId(long groupId) {
    // Same shape as the parent-id query, but filtered on FILE_ID, the column bound at position 18
    // on insert.
    final String _sql = "SELECT * FROM POINT_DATA WHERE FILE_ID = ? ORDER BY _id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The group id fills the only placeholder.
    _statement.bindLong(_argIndex, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "ADDRESS");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "ALTITUDE");
      final int _cursorIndexOfBaiduLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "BAIDULATITUDE");
      final int _cursorIndexOfBaiduLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "BAIDULONGITUDE");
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
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DATE");
      final int _cursorIndexOfDescribe = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIBE");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_ID");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "FILENAME");
      final int _cursorIndexOfGcjLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "GCJLATITUDE");
      final int _cursorIndexOfGcjLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "GCJLONGITUDE");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "LATITUDE");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "LONGITUDE");
      final int _cursorIndexOfMailbox = CursorUtil.getColumnIndexOrThrow(_cursor, "MAILBOX");
      final int _cursorIndexOfMarkerId = CursorUtil.getColumnIndexOrThrow(_cursor, "MARKERID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
      final int _cursorIndexOfOlFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "OLFILE_ID");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "PHONE");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "SHOW");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "STATUS");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
      final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "WEBSITE");
      final int _cursorIndexOfWgsLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "WGSLATITUDE");
      final int _cursorIndexOfWgsLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "WGSLONGITUDE");
      // Sized from getCount so a large group is collected without reallocation.
      final List<RoomPoint> _result = new ArrayList<RoomPoint>(_cursor.getCount());
      // Walks each matching row once, from before the first row to past the last.
      while(_cursor.moveToNext()) {
        final RoomPoint _item;
        _item = new RoomPoint();
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _item.address = null;
        } else {
          _item.address = _cursor.getString(_cursorIndexOfAddress);
        }
        if (_cursor.isNull(_cursorIndexOfAltitude)) {
          _item.altitude = null;
        } else {
          _item.altitude = _cursor.getString(_cursorIndexOfAltitude);
        }
        if (_cursor.isNull(_cursorIndexOfBaiduLatitude)) {
          _item.baiduLatitude = null;
        } else {
          _item.baiduLatitude = _cursor.getString(_cursorIndexOfBaiduLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfBaiduLongitude)) {
          _item.baiduLongitude = null;
        } else {
          _item.baiduLongitude = _cursor.getString(_cursorIndexOfBaiduLongitude);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _item.createTime = DateConverter.fromTimestamp(_tmp);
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
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDate);
        }
        _item.date = DateConverter.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfDescribe)) {
          _item.describe = null;
        } else {
          _item.describe = _cursor.getString(_cursorIndexOfDescribe);
        }
        // FILE_ID is the filter column, so every item in this list has fileId equal to the
        // requested group id.
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _item.fileId = null;
        } else {
          _item.fileId = _cursor.getLong(_cursorIndexOfFileId);
        }
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _item.fileName = null;
        } else {
          _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        }
        if (_cursor.isNull(_cursorIndexOfGcjLatitude)) {
          _item.gcjLatitude = null;
        } else {
          _item.gcjLatitude = _cursor.getString(_cursorIndexOfGcjLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfGcjLongitude)) {
          _item.gcjLongitude = null;
        } else {
          _item.gcjLongitude = _cursor.getString(_cursorIndexOfGcjLongitude);
        }
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item.guid = null;
        } else {
          _item.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _item.latitude = null;
        } else {
          _item.latitude = _cursor.getString(_cursorIndexOfLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _item.longitude = null;
        } else {
          _item.longitude = _cursor.getString(_cursorIndexOfLongitude);
        }
        if (_cursor.isNull(_cursorIndexOfMailbox)) {
          _item.mailbox = null;
        } else {
          _item.mailbox = _cursor.getString(_cursorIndexOfMailbox);
        }
        if (_cursor.isNull(_cursorIndexOfMarkerId)) {
          _item.markerId = null;
        } else {
          _item.markerId = _cursor.getInt(_cursorIndexOfMarkerId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfOlFileId)) {
          _item.olFileId = null;
        } else {
          _item.olFileId = _cursor.getLong(_cursorIndexOfOlFileId);
        }
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _item.phone = null;
        } else {
          _item.phone = _cursor.getString(_cursorIndexOfPhone);
        }
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfShow)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfShow);
        }
        _item.show = _tmp_2 == null ? null : _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.updateTime = DateConverter.fromTimestamp(_tmp_3);
        if (_cursor.isNull(_cursorIndexOfWebsite)) {
          _item.website = null;
        } else {
          _item.website = _cursor.getString(_cursorIndexOfWebsite);
        }
        if (_cursor.isNull(_cursorIndexOfWgsLatitude)) {
          _item.wgsLatitude = null;
        } else {
          _item.wgsLatitude = _cursor.getString(_cursorIndexOfWgsLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfWgsLongitude)) {
          _item.wgsLongitude = null;
        } else {
          _item.wgsLongitude = _cursor.getString(_cursorIndexOfWgsLongitude);
        }
        // Each filled entity is appended before the cursor moves on.
        _result.add(_item);
      }
      // An empty list, not null, when no row has that FILE_ID.
      return _result;
    } finally {
      // Releases the cursor and then the query object, even on failure.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the rows whose SHOW column equals the flag, in ascending _id order.
  @Override
  public List<RoomPoint> findAllByFlag(boolean flag) {
    // Compares SHOW with an integer, so only rows stored with exactly 1 or 0 can match. Rows with
    // SHOW NULL match neither true nor false.
    final String _sql = "SELECT * FROM POINT_DATA WHERE SHOW = ? ORDER BY _id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Encodes the flag the way the adapters store show: true becomes 1 and false 0.
    final int _tmp = flag ? 1 : 0;
    // The encoded flag fills the only placeholder.
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    // Same query call as the other finders, with the cursor closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "ADDRESS");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "ALTITUDE");
      final int _cursorIndexOfBaiduLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "BAIDULATITUDE");
      final int _cursorIndexOfBaiduLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "BAIDULONGITUDE");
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
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DATE");
      final int _cursorIndexOfDescribe = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIBE");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_ID");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "FILENAME");
      final int _cursorIndexOfGcjLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "GCJLATITUDE");
      final int _cursorIndexOfGcjLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "GCJLONGITUDE");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "LATITUDE");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "LONGITUDE");
      final int _cursorIndexOfMailbox = CursorUtil.getColumnIndexOrThrow(_cursor, "MAILBOX");
      final int _cursorIndexOfMarkerId = CursorUtil.getColumnIndexOrThrow(_cursor, "MARKERID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
      final int _cursorIndexOfOlFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "OLFILE_ID");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "PHONE");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "SHOW");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "STATUS");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
      final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "WEBSITE");
      final int _cursorIndexOfWgsLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "WGSLATITUDE");
      final int _cursorIndexOfWgsLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "WGSLONGITUDE");
      // Starts at the cursor's row count, so the list holds exactly the shown rows once the loop
      // ends.
      final List<RoomPoint> _result = new ArrayList<RoomPoint>(_cursor.getCount());
      // Each iteration builds one entity from the current row.
      while(_cursor.moveToNext()) {
        final RoomPoint _item;
        _item = new RoomPoint();
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _item.address = null;
        } else {
          _item.address = _cursor.getString(_cursorIndexOfAddress);
        }
        if (_cursor.isNull(_cursorIndexOfAltitude)) {
          _item.altitude = null;
        } else {
          _item.altitude = _cursor.getString(_cursorIndexOfAltitude);
        }
        if (_cursor.isNull(_cursorIndexOfBaiduLatitude)) {
          _item.baiduLatitude = null;
        } else {
          _item.baiduLatitude = _cursor.getString(_cursorIndexOfBaiduLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfBaiduLongitude)) {
          _item.baiduLongitude = null;
        } else {
          _item.baiduLongitude = _cursor.getString(_cursorIndexOfBaiduLongitude);
        }
        // Numbering of the temporaries starts at _tmp_1 here because _tmp already holds the
        // encoded flag; the conversion is the same as in the other finders.
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _item.createTime = DateConverter.fromTimestamp(_tmp_1);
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
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfDate);
        }
        _item.date = DateConverter.fromTimestamp(_tmp_2);
        if (_cursor.isNull(_cursorIndexOfDescribe)) {
          _item.describe = null;
        } else {
          _item.describe = _cursor.getString(_cursorIndexOfDescribe);
        }
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _item.fileId = null;
        } else {
          _item.fileId = _cursor.getLong(_cursorIndexOfFileId);
        }
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _item.fileName = null;
        } else {
          _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        }
        if (_cursor.isNull(_cursorIndexOfGcjLatitude)) {
          _item.gcjLatitude = null;
        } else {
          _item.gcjLatitude = _cursor.getString(_cursorIndexOfGcjLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfGcjLongitude)) {
          _item.gcjLongitude = null;
        } else {
          _item.gcjLongitude = _cursor.getString(_cursorIndexOfGcjLongitude);
        }
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item.guid = null;
        } else {
          _item.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _item.latitude = null;
        } else {
          _item.latitude = _cursor.getString(_cursorIndexOfLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _item.longitude = null;
        } else {
          _item.longitude = _cursor.getString(_cursorIndexOfLongitude);
        }
        if (_cursor.isNull(_cursorIndexOfMailbox)) {
          _item.mailbox = null;
        } else {
          _item.mailbox = _cursor.getString(_cursorIndexOfMailbox);
        }
        if (_cursor.isNull(_cursorIndexOfMarkerId)) {
          _item.markerId = null;
        } else {
          _item.markerId = _cursor.getInt(_cursorIndexOfMarkerId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfOlFileId)) {
          _item.olFileId = null;
        } else {
          _item.olFileId = _cursor.getLong(_cursorIndexOfOlFileId);
        }
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _item.phone = null;
        } else {
          _item.phone = _cursor.getString(_cursorIndexOfPhone);
        }
        // SHOW is read back as a nullable Integer. For rows in this result it equals the bound
        // flag value.
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfShow)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfShow);
        }
        // Decodes 1 to true and 0 to false, so every returned item's show equals the flag passed
        // in.
        _item.show = _tmp_3 == null ? null : _tmp_3 != 0;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.updateTime = DateConverter.fromTimestamp(_tmp_4);
        if (_cursor.isNull(_cursorIndexOfWebsite)) {
          _item.website = null;
        } else {
          _item.website = _cursor.getString(_cursorIndexOfWebsite);
        }
        if (_cursor.isNull(_cursorIndexOfWgsLatitude)) {
          _item.wgsLatitude = null;
        } else {
          _item.wgsLatitude = _cursor.getString(_cursorIndexOfWgsLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfWgsLongitude)) {
          _item.wgsLongitude = null;
        } else {
          _item.wgsLongitude = _cursor.getString(_cursorIndexOfWgsLongitude);
        }
        // Appended in ascending _id order.
        _result.add(_item);
      }
      // Empty when no row has that SHOW value.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Writes one RoomPoint with INSERT OR REPLACE inside its own transaction and returns the row id
  // SQLite reports.
  @Override
  public long insert(RoomPoint item) {
    // Refuses to run inside a suspending transaction, the same guard the reads use.
    __db.assertNotSuspendingTransaction();
    // The explicit transaction makes the insert commit or roll back as one unit. If a caller has
    // already opened a transaction, this one nests inside it.
    __db.beginTransaction();
    try {
      // The adapter binds every field and executes the insert, returning the inserted row's id.
      final long _result = __insertionAdapterOfRoomPoint.insertAndReturnId(item);
      // Marking success before returning is what lets endTransaction commit. If the insert throws,
      // this line is skipped and the work is rolled back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Always ends the transaction: it commits when it was marked successful, otherwise it rolls
      // back.
      __db.endTransaction();
    }
  }

  // Rewrites all columns of the row whose _id matches item.id and returns how many rows changed: 1
  // for an existing id, 0 for an unknown or null id.
  @Override
  public int update(RoomPoint item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the 37 values, runs the UPDATE and returns the number of rows it changed.
      final int _result = __updateAdapterOfRoomPoint.handle(item);
      // Only reached when the update did not throw, so an aborted update is rolled back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row whose _id equals item.id and returns the number of rows deleted, 0 or 1.
  @Override
  public int delete(RoomPoint item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Only the id is bound, so the entity's other fields can be stale without affecting which
      // row is deleted.
      final int _total = __deletionAdapterOfRoomPoint.handle(item);
      // The delete commits only after it succeeded. An exception skips this line and
      // endTransaction rolls back.
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes by raw id without needing an entity and returns the count of deleted rows; an id with
  // no row gives 0.
  @Override
  public int deleteById(long id) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement. The outer finally hands it back even if binding or
    // execution fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // The id is bound before the transaction opens. This works because binding only fills the
    // statement and does not touch table data.
    _stmt.bindLong(_argIndex, id);
    try {
      // Opened inside the outer try so the statement is released whether or not the transaction
      // could begin.
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns the number of rows removed by the DELETE.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // Commits if marked successful, otherwise rolls back, before the statement is released in
        // the outer finally.
        __db.endTransaction();
      }
    } finally {
      // Returning the statement to the shared helper lets the next deleteById reuse it. Missing
      // this would leave the helper holding a statement still marked in use.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  // Returns rows whose NAME equals the given string exactly, in ascending _id order.
  @Override
  public List<RoomPoint> findAllByName(String str) {
    // Uses = rather than LIKE, so no wildcards apply and the whole name must match.
    final String _sql = "SELECT * FROM POINT_DATA WHERE NAME = ? ORDER BY _id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name is bound as NULL. Because NAME = NULL is never true in SQL, the result is an
    // empty list rather than the rows with no name.
    if (str == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, str);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the name query and hands back a cursor that this method must close.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "ADDRESS");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "ALTITUDE");
      final int _cursorIndexOfBaiduLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "BAIDULATITUDE");
      final int _cursorIndexOfBaiduLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "BAIDULONGITUDE");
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
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DATE");
      final int _cursorIndexOfDescribe = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIBE");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_ID");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "FILENAME");
      final int _cursorIndexOfGcjLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "GCJLATITUDE");
      final int _cursorIndexOfGcjLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "GCJLONGITUDE");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "LATITUDE");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "LONGITUDE");
      final int _cursorIndexOfMailbox = CursorUtil.getColumnIndexOrThrow(_cursor, "MAILBOX");
      final int _cursorIndexOfMarkerId = CursorUtil.getColumnIndexOrThrow(_cursor, "MARKERID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
      final int _cursorIndexOfOlFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "OLFILE_ID");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "PHONE");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "SHOW");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "STATUS");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
      final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "WEBSITE");
      final int _cursorIndexOfWgsLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "WGSLATITUDE");
      final int _cursorIndexOfWgsLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "WGSLONGITUDE");
      // Sized to the number of rows with that exact name.
      final List<RoomPoint> _result = new ArrayList<RoomPoint>(_cursor.getCount());
      // Visits each same-named row once.
      while(_cursor.moveToNext()) {
        final RoomPoint _item;
        _item = new RoomPoint();
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _item.address = null;
        } else {
          _item.address = _cursor.getString(_cursorIndexOfAddress);
        }
        if (_cursor.isNull(_cursorIndexOfAltitude)) {
          _item.altitude = null;
        } else {
          _item.altitude = _cursor.getString(_cursorIndexOfAltitude);
        }
        if (_cursor.isNull(_cursorIndexOfBaiduLatitude)) {
          _item.baiduLatitude = null;
        } else {
          _item.baiduLatitude = _cursor.getString(_cursorIndexOfBaiduLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfBaiduLongitude)) {
          _item.baiduLongitude = null;
        } else {
          _item.baiduLongitude = _cursor.getString(_cursorIndexOfBaiduLongitude);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _item.createTime = DateConverter.fromTimestamp(_tmp);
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
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDate);
        }
        _item.date = DateConverter.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfDescribe)) {
          _item.describe = null;
        } else {
          _item.describe = _cursor.getString(_cursorIndexOfDescribe);
        }
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _item.fileId = null;
        } else {
          _item.fileId = _cursor.getLong(_cursorIndexOfFileId);
        }
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _item.fileName = null;
        } else {
          _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        }
        if (_cursor.isNull(_cursorIndexOfGcjLatitude)) {
          _item.gcjLatitude = null;
        } else {
          _item.gcjLatitude = _cursor.getString(_cursorIndexOfGcjLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfGcjLongitude)) {
          _item.gcjLongitude = null;
        } else {
          _item.gcjLongitude = _cursor.getString(_cursorIndexOfGcjLongitude);
        }
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item.guid = null;
        } else {
          _item.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _item.latitude = null;
        } else {
          _item.latitude = _cursor.getString(_cursorIndexOfLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _item.longitude = null;
        } else {
          _item.longitude = _cursor.getString(_cursorIndexOfLongitude);
        }
        if (_cursor.isNull(_cursorIndexOfMailbox)) {
          _item.mailbox = null;
        } else {
          _item.mailbox = _cursor.getString(_cursorIndexOfMailbox);
        }
        if (_cursor.isNull(_cursorIndexOfMarkerId)) {
          _item.markerId = null;
        } else {
          _item.markerId = _cursor.getInt(_cursorIndexOfMarkerId);
        }
        // NAME is the filter column, so every returned item's name equals the argument.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfOlFileId)) {
          _item.olFileId = null;
        } else {
          _item.olFileId = _cursor.getLong(_cursorIndexOfOlFileId);
        }
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _item.phone = null;
        } else {
          _item.phone = _cursor.getString(_cursorIndexOfPhone);
        }
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfShow)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfShow);
        }
        _item.show = _tmp_2 == null ? null : _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.updateTime = DateConverter.fromTimestamp(_tmp_3);
        if (_cursor.isNull(_cursorIndexOfWebsite)) {
          _item.website = null;
        } else {
          _item.website = _cursor.getString(_cursorIndexOfWebsite);
        }
        if (_cursor.isNull(_cursorIndexOfWgsLatitude)) {
          _item.wgsLatitude = null;
        } else {
          _item.wgsLatitude = _cursor.getString(_cursorIndexOfWgsLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfWgsLongitude)) {
          _item.wgsLongitude = null;
        } else {
          _item.wgsLongitude = _cursor.getString(_cursorIndexOfWgsLongitude);
        }
        // Each entity is added in ascending _id order.
        _result.add(_item);
      }
      // Empty when no row has that name or when the argument was null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows whose NAME or DESCRIBE matches the given LIKE pattern, in ascending _id order.
  @Override
  public List<RoomPoint> findAllByKey(String name) {
    // Both sides use LIKE with the same pattern. No % is added here, so callers must include their
    // own wildcards: "%park%" matches any name or description containing park, while "park"
    // matches only whole values equal to it. SQLite's default LIKE ignores case for ASCII letters.
    final String _sql = "SELECT * FROM POINT_DATA WHERE NAME LIKE ? OR DESCRIBE LIKE ? ORDER BY _id ASC";
    // Two bind slots are reserved because the pattern appears once for each column.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null pattern becomes NULL. NULL LIKE gives no true result, so a null argument returns an
    // empty list.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // The same pattern is bound again at index 2 for the DESCRIBE test; leaving it unbound would
    // leave that placeholder NULL.
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // Guard before the blocking read, as in every query method here.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "ADDRESS");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "ALTITUDE");
      final int _cursorIndexOfBaiduLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "BAIDULATITUDE");
      final int _cursorIndexOfBaiduLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "BAIDULONGITUDE");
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
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DATE");
      final int _cursorIndexOfDescribe = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIBE");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_ID");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "FILENAME");
      final int _cursorIndexOfGcjLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "GCJLATITUDE");
      final int _cursorIndexOfGcjLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "GCJLONGITUDE");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "LATITUDE");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "LONGITUDE");
      final int _cursorIndexOfMailbox = CursorUtil.getColumnIndexOrThrow(_cursor, "MAILBOX");
      final int _cursorIndexOfMarkerId = CursorUtil.getColumnIndexOrThrow(_cursor, "MARKERID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
      final int _cursorIndexOfOlFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "OLFILE_ID");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "PHONE");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "SHOW");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "STATUS");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
      final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "WEBSITE");
      final int _cursorIndexOfWgsLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "WGSLATITUDE");
      final int _cursorIndexOfWgsLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "WGSLONGITUDE");
      // Sized to the count of rows matching either column.
      final List<RoomPoint> _result = new ArrayList<RoomPoint>(_cursor.getCount());
      // A row that matches both NAME and DESCRIBE still appears once, since it is a single row of
      // the cursor.
      while(_cursor.moveToNext()) {
        final RoomPoint _item;
        _item = new RoomPoint();
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _item.address = null;
        } else {
          _item.address = _cursor.getString(_cursorIndexOfAddress);
        }
        if (_cursor.isNull(_cursorIndexOfAltitude)) {
          _item.altitude = null;
        } else {
          _item.altitude = _cursor.getString(_cursorIndexOfAltitude);
        }
        if (_cursor.isNull(_cursorIndexOfBaiduLatitude)) {
          _item.baiduLatitude = null;
        } else {
          _item.baiduLatitude = _cursor.getString(_cursorIndexOfBaiduLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfBaiduLongitude)) {
          _item.baiduLongitude = null;
        } else {
          _item.baiduLongitude = _cursor.getString(_cursorIndexOfBaiduLongitude);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _item.createTime = DateConverter.fromTimestamp(_tmp);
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
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDate);
        }
        _item.date = DateConverter.fromTimestamp(_tmp_1);
        // DESCRIBE is one of the two columns tested by the pattern, so each item matches in this
        // field or in name.
        if (_cursor.isNull(_cursorIndexOfDescribe)) {
          _item.describe = null;
        } else {
          _item.describe = _cursor.getString(_cursorIndexOfDescribe);
        }
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _item.fileId = null;
        } else {
          _item.fileId = _cursor.getLong(_cursorIndexOfFileId);
        }
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _item.fileName = null;
        } else {
          _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        }
        if (_cursor.isNull(_cursorIndexOfGcjLatitude)) {
          _item.gcjLatitude = null;
        } else {
          _item.gcjLatitude = _cursor.getString(_cursorIndexOfGcjLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfGcjLongitude)) {
          _item.gcjLongitude = null;
        } else {
          _item.gcjLongitude = _cursor.getString(_cursorIndexOfGcjLongitude);
        }
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item.guid = null;
        } else {
          _item.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _item.latitude = null;
        } else {
          _item.latitude = _cursor.getString(_cursorIndexOfLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _item.longitude = null;
        } else {
          _item.longitude = _cursor.getString(_cursorIndexOfLongitude);
        }
        if (_cursor.isNull(_cursorIndexOfMailbox)) {
          _item.mailbox = null;
        } else {
          _item.mailbox = _cursor.getString(_cursorIndexOfMailbox);
        }
        if (_cursor.isNull(_cursorIndexOfMarkerId)) {
          _item.markerId = null;
        } else {
          _item.markerId = _cursor.getInt(_cursorIndexOfMarkerId);
        }
        // NAME is the other column tested by the pattern.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfOlFileId)) {
          _item.olFileId = null;
        } else {
          _item.olFileId = _cursor.getLong(_cursorIndexOfOlFileId);
        }
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _item.phone = null;
        } else {
          _item.phone = _cursor.getString(_cursorIndexOfPhone);
        }
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfShow)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfShow);
        }
        _item.show = _tmp_2 == null ? null : _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.updateTime = DateConverter.fromTimestamp(_tmp_3);
        if (_cursor.isNull(_cursorIndexOfWebsite)) {
          _item.website = null;
        } else {
          _item.website = _cursor.getString(_cursorIndexOfWebsite);
        }
        if (_cursor.isNull(_cursorIndexOfWgsLatitude)) {
          _item.wgsLatitude = null;
        } else {
          _item.wgsLatitude = _cursor.getString(_cursorIndexOfWgsLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfWgsLongitude)) {
          _item.wgsLongitude = null;
        } else {
          _item.wgsLongitude = _cursor.getString(_cursorIndexOfWgsLongitude);
        }
        // Appended in ascending _id order.
        _result.add(_item);
      }
      // Empty, never null, when nothing matches.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Loads every row of POINT_DATA into a new list ordered by ascending _id. The whole table is
  // read at once.
  @Override
  public List<RoomPoint> getAll() {
    // No WHERE clause, so the size of the result grows with the table.
    final String _sql = "SELECT * FROM POINT_DATA ORDER BY _id ASC";
    // Zero bind arguments, since the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor covers the whole table and is closed in the finally below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "ADDRESS");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "ALTITUDE");
      final int _cursorIndexOfBaiduLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "BAIDULATITUDE");
      final int _cursorIndexOfBaiduLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "BAIDULONGITUDE");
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
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DATE");
      final int _cursorIndexOfDescribe = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIBE");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_ID");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "FILENAME");
      final int _cursorIndexOfGcjLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "GCJLATITUDE");
      final int _cursorIndexOfGcjLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "GCJLONGITUDE");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "LATITUDE");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "LONGITUDE");
      final int _cursorIndexOfMailbox = CursorUtil.getColumnIndexOrThrow(_cursor, "MAILBOX");
      final int _cursorIndexOfMarkerId = CursorUtil.getColumnIndexOrThrow(_cursor, "MARKERID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
      final int _cursorIndexOfOlFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "OLFILE_ID");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "PHONE");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "SHOW");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "STATUS");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATETIME");
      final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "WEBSITE");
      final int _cursorIndexOfWgsLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "WGSLATITUDE");
      final int _cursorIndexOfWgsLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "WGSLONGITUDE");
      // Pre-sized to the full table's row count; an empty table gives an empty list.
      final List<RoomPoint> _result = new ArrayList<RoomPoint>(_cursor.getCount());
      // Each row of the table is visited exactly once.
      while(_cursor.moveToNext()) {
        final RoomPoint _item;
        _item = new RoomPoint();
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _item.address = null;
        } else {
          _item.address = _cursor.getString(_cursorIndexOfAddress);
        }
        if (_cursor.isNull(_cursorIndexOfAltitude)) {
          _item.altitude = null;
        } else {
          _item.altitude = _cursor.getString(_cursorIndexOfAltitude);
        }
        if (_cursor.isNull(_cursorIndexOfBaiduLatitude)) {
          _item.baiduLatitude = null;
        } else {
          _item.baiduLatitude = _cursor.getString(_cursorIndexOfBaiduLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfBaiduLongitude)) {
          _item.baiduLongitude = null;
        } else {
          _item.baiduLongitude = _cursor.getString(_cursorIndexOfBaiduLongitude);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        // Timestamps become Dates through the same converter as in the other finders, and NULL
        // stays null.
        _item.createTime = DateConverter.fromTimestamp(_tmp);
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
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDate);
        }
        _item.date = DateConverter.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfDescribe)) {
          _item.describe = null;
        } else {
          _item.describe = _cursor.getString(_cursorIndexOfDescribe);
        }
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _item.fileId = null;
        } else {
          _item.fileId = _cursor.getLong(_cursorIndexOfFileId);
        }
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _item.fileName = null;
        } else {
          _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        }
        if (_cursor.isNull(_cursorIndexOfGcjLatitude)) {
          _item.gcjLatitude = null;
        } else {
          _item.gcjLatitude = _cursor.getString(_cursorIndexOfGcjLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfGcjLongitude)) {
          _item.gcjLongitude = null;
        } else {
          _item.gcjLongitude = _cursor.getString(_cursorIndexOfGcjLongitude);
        }
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item.guid = null;
        } else {
          _item.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _item.latitude = null;
        } else {
          _item.latitude = _cursor.getString(_cursorIndexOfLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _item.longitude = null;
        } else {
          _item.longitude = _cursor.getString(_cursorIndexOfLongitude);
        }
        if (_cursor.isNull(_cursorIndexOfMailbox)) {
          _item.mailbox = null;
        } else {
          _item.mailbox = _cursor.getString(_cursorIndexOfMailbox);
        }
        if (_cursor.isNull(_cursorIndexOfMarkerId)) {
          _item.markerId = null;
        } else {
          _item.markerId = _cursor.getInt(_cursorIndexOfMarkerId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfOlFileId)) {
          _item.olFileId = null;
        } else {
          _item.olFileId = _cursor.getLong(_cursorIndexOfOlFileId);
        }
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _item.phone = null;
        } else {
          _item.phone = _cursor.getString(_cursorIndexOfPhone);
        }
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfShow)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfShow);
        }
        // Decodes SHOW the same way as elsewhere: nonzero is true, 0 is false, NULL is null.
        _item.show = _tmp_2 == null ? null : _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.updateTime = DateConverter.fromTimestamp(_tmp_3);
        if (_cursor.isNull(_cursorIndexOfWebsite)) {
          _item.website = null;
        } else {
          _item.website = _cursor.getString(_cursorIndexOfWebsite);
        }
        if (_cursor.isNull(_cursorIndexOfWgsLatitude)) {
          _item.wgsLatitude = null;
        } else {
          _item.wgsLatitude = _cursor.getString(_cursorIndexOfWgsLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfWgsLongitude)) {
          _item.wgsLongitude = null;
        } else {
          _item.wgsLongitude = _cursor.getString(_cursorIndexOfWgsLongitude);
        }
        // Every row ends up in the list in ascending _id order.
        _result.add(_item);
      }
      // An empty table yields an empty list.
      return _result;
    } finally {
      // Cursor and pooled query are released even if mapping a row throws partway through the
      // table.
      _cursor.close();
      _statement.release();
    }
  }
}
