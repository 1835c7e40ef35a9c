/*
 * Defines the app's Room database over nine SQLite tables, and hands out one lazily built DAO for
 * each table. Room drives the nested delegate. It calls createAllTables and onCreate for a new
 * file, dropAllTables on a destructive migration, onValidateSchema after creating or migrating,
 * and onOpen once the connection is usable. onOpen stores the connection and starts the
 * invalidation tracker, which watches the same nine table names that clearAllTables empties. Every
 * DAO is built with this instance, so DAO queries, change notifications and clearAllTables all go
 * through the single open helper that createOpenHelper returns.
 */
package com.zalronex.coordinatemap.data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import app.circle.dao.CircleDaoImpl;
import app.circle.dao.CoordinateDao;
import app.circle.dao.CoordinateDaoImpl;
import app.circle.dao.FileDaoImpl;
import app.circle.dao.ItemDao;
import app.circle.dao.KeyedEntityDao;
import app.circle.dao.LayerDao;
import app.circle.dao.NamedEntityDao;
import app.circle.dao.NoteDao;
import app.circle.dao.OlFileDaoImpl;
import app.circle.dao.PictureDataDao;
import app.circle.dao.PictureDataDaoImpl;
import app.circle.dao.PointDaoImpl;
import app.circle.dao.PolygonDaoImpl;
import app.circle.dao.PolylineDaoImpl;
import app.circle.dao.RouteDao;
import app.circle.dao.SqlTextDaoImpl;
import app.circle.dao.TrackDao2;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The unchecked warning is suppressed because raw List, Iterator, HashSet and Map types are used
 * below, for example in the callback loops and the type converter map.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CoordinateMapRoomDatabase_Impl extends CoordinateMapRoomDatabase {
  // Cached DAO for COORDINATE_DATA, null until getDaoOne first runs. It is volatile so that a
  // thread reading it outside the lock sees either null or a fully constructed object, never a
  // half-built one.
  private volatile CoordinateDao coordinateDataDao;

  // Cached FILES DAO, filled on the first getDaoTwo call and then reused for the life of this
  // database object.
  private volatile NamedEntityDao filesDao;

  // Cached OLFILES DAO, created by getDaoThree under the same lock as the other DAO fields.
  private volatile KeyedEntityDao olFilesDao;

  // Cached PICTURE_DATA DAO; it stays null until getDaoFour is first called.
  private volatile PictureDataDao pictureDataDao;

  // Cached POINT_DATA DAO, created once by getDaoFive.
  private volatile ItemDao pointDataDao;

  // Cached SQL_CIRCLE DAO, created once by getDaoSix.
  private volatile LayerDao sqlCircleDao;

  // Cached SQL_POLYGON DAO, created once by getDaoSeven.
  private volatile RouteDao sqlPolygonDao;

  // Cached SQL_POLYLINE DAO, created once by getDaoEight.
  private volatile TrackDao2 sqlPolylineDao;

  // Cached SQL_TEXT DAO, created once by getDaoNine.
  private volatile NoteDao sqlTextDao;

  // Empties all nine tables in one transaction, then shrinks the file. Because every _id column
  // uses AUTOINCREMENT, SQLite keeps each table's sequence counter after the DELETE. If ids 1 to 5
  // existed before clearing, the next insert still gets id 6.
  @Override
  public void clearAllTables() {
    // Room throws here when this is called on the main thread, unless the builder allowed main
    // thread queries. The check comes before any database work, so a rejected call changes
    // nothing.
    super.assertNotMainThread();
    // The writable connection is fetched once and used both for the DELETE statements and for the
    // checkpoint and VACUUM that follow the transaction.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction makes the nine deletes all or nothing. If any DELETE throws,
      // setTransactionSuccessful is never reached and endTransaction rolls every table back.
      super.beginTransaction();
      // The order of the deletes does not matter: the schema checked in onValidateSchema declares
      // no foreign keys, so no table's rows block another's removal.
      _db.execSQL("DELETE FROM `COORDINATE_DATA`");
      _db.execSQL("DELETE FROM `FILES`");
      _db.execSQL("DELETE FROM `OLFILES`");
      _db.execSQL("DELETE FROM `PICTURE_DATA`");
      _db.execSQL("DELETE FROM `POINT_DATA`");
      _db.execSQL("DELETE FROM `SQL_CIRCLE`");
      _db.execSQL("DELETE FROM `SQL_POLYGON`");
      _db.execSQL("DELETE FROM `SQL_POLYLINE`");
      _db.execSQL("DELETE FROM `SQL_TEXT`");
      // Marks the transaction for commit. It has to stay after the last DELETE, or a failure in a
      // later statement would still be committed.
      super.setTransactionSuccessful();
    } finally {
      // Running in finally means the transaction is closed even when a DELETE throws, so the
      // connection is never left inside an open transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM rewrites the database file, so it is skipped on a read-only connection or while a
      // caller's outer transaction is still open.
      if (!_db.isReadOnly() && !_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Tells Room which tables to watch. A write to any listed table marks it changed, and observers
  // registered on the tracker for that table are notified.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because no full text search tables exist, so no shadow table needs to be mapped back
    // to a real table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty because the schema declares no views whose changes would depend on underlying tables.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the CREATE TABLE names exactly. A table left out here would be
    // written without notifying any of its observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "COORDINATE_DATA","FILES","OLFILES","PICTURE_DATA","POINT_DATA","SQL_CIRCLE","SQL_POLYGON","SQL_POLYLINE","SQL_TEXT");
  }

  // Wraps the schema delegate in a RoomOpenHelper and passes it as the callback of a platform open
  // helper. SQLite create, upgrade and open events therefore reach the delegate methods below.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 17 is the schema version. A file at a lower version goes through the migrations
    // given in the configuration. When no migration path exists, Room either fails or, if
    // destructive fallback is enabled, calls dropAllTables and then createAllTables.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(17) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets the statement run harmlessly when the table is already there.
        // AUTOINCREMENT on _id stops SQLite from reusing the ids of deleted rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `COORDINATE_DATA` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `DIFX` REAL, `DIFY` REAL, `LAT` REAL, `LON` REAL, `MIDLAT` REAL, `NAME` TEXT, `X` REAL, `Y` REAL)");
        // TITLE is the only NOT NULL column in FILES, so an insert or update that sets a null
        // title fails with a constraint error. Every other column accepts null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FILES` (`ANCHOR` INTEGER, `CDSTYLE` INTEGER, `CREATETIME` INTEGER, `DATA1` TEXT, `DATA10` TEXT, `DATA2` TEXT, `DATA3` TEXT, `DATA4` TEXT, `DATA5` TEXT, `DATA6` TEXT, `DATA7` TEXT, `DATA8` TEXT, `DATA9` TEXT, `DATASTYLE` INTEGER, `DATE` TEXT, `_id` INTEGER PRIMARY KEY AUTOINCREMENT, `MAIL` TEXT, `MARKERID` INTEGER, `PATH` TEXT, `PHONE` TEXT, `STATUS` INTEGER, `TITLE` TEXT NOT NULL, `UPDATETIME` INTEGER)");
        // OLFILES also requires TITLE. Its DATE is TEXT, like DATE in FILES.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OLFILES` (`ANCHOR` INTEGER, `DATE` TEXT, `_id` INTEGER PRIMARY KEY AUTOINCREMENT, `MAPNAME` TEXT, `MARKERID` INTEGER, `NUM` INTEGER, `TITLE` TEXT NOT NULL)");
        // POINT_ID is a plain INTEGER with no FOREIGN KEY constraint, so SQLite does not check
        // that the referenced point exists, and deleting a point leaves its picture rows in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PICTURE_DATA` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `PATH` TEXT, `POINT_ID` INTEGER)");
        // All latitude, longitude and altitude columns here have TEXT affinity. SQL comparisons or
        // ORDER BY on them are textual, so '10.5' sorts before '9.1'. FILE_ID and OLFILE_ID are
        // unconstrained integers, like POINT_ID.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `POINT_DATA` (`ADDRESS` TEXT, `ALTITUDE` TEXT, `BAIDULATITUDE` TEXT, `BAIDULONGITUDE` TEXT, `CREATETIME` INTEGER, `DATA1` TEXT, `DATA10` TEXT, `DATA2` TEXT, `DATA3` TEXT, `DATA4` TEXT, `DATA5` TEXT, `DATA6` TEXT, `DATA7` TEXT, `DATA8` TEXT, `DATA9` TEXT, `DATE` INTEGER, `DESCRIBE` TEXT, `FILE_ID` INTEGER, `FILENAME` TEXT, `GCJLATITUDE` TEXT, `GCJLONGITUDE` TEXT, `GUID` TEXT, `_id` INTEGER PRIMARY KEY AUTOINCREMENT, `LATITUDE` TEXT, `LONGITUDE` TEXT, `MAILBOX` TEXT, `MARKERID` INTEGER, `NAME` TEXT, `OLFILE_ID` INTEGER, `PHONE` TEXT, `SHOW` INTEGER, `STATUS` INTEGER, `UPDATETIME` INTEGER, `WEBSITE` TEXT, `WGSLATITUDE` TEXT, `WGSLONGITUDE` TEXT)");
        // Each shape table carries two unconstrained integer link columns, one for FILES-style ids
        // and one for OLFILES-style ids. Center and radius are stored as REAL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SQL_CIRCLE` (`CIR_CLE_TO_FILE_ID` INTEGER, `CIR_CLE_TO_OL_FILE_ID` INTEGER, `CREATETIME` INTEGER, `DESCRIBE` TEXT, `FILLCOLOR` INTEGER, `GUID` TEXT, `_id` INTEGER PRIMARY KEY AUTOINCREMENT, `LAT` REAL, `LNG` REAL, `NAME` TEXT, `RADIUS` REAL, `SHOW` INTEGER, `STROKECOLOR` INTEGER, `STROKETYPE` INTEGER, `STROKEWIDTH` INTEGER, `UPDATETIME` INTEGER)");
        // POINTS holds the polygon vertices as a single TEXT value. AREA and DISTANCE are REAL and
        // stored separately from POINTS, so nothing in SQL keeps them in step with it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SQL_POLYGON` (`AREA` REAL, `COLOR` INTEGER, `CREATETIME` INTEGER, `DESCRIBE` TEXT, `DISTANCE` REAL, `GUID` TEXT, `_id` INTEGER PRIMARY KEY AUTOINCREMENT, `INNERCOLOR` INTEGER, `NAME` TEXT, `POINTS` TEXT, `POLY_GON_TO_FILE_ID` INTEGER, `POLY_GON_TO_OL_FILE_ID` INTEGER, `SHOW` INTEGER, `TYPE` INTEGER, `UPDATETIME` INTEGER, `WIDTH` INTEGER)");
        // Same layout as SQL_POLYGON without AREA and INNERCOLOR; its link columns use the POLY_TO
        // prefix.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SQL_POLYLINE` (`COLOR` INTEGER, `CREATETIME` INTEGER, `DESCRIBE` TEXT, `DISTANCE` REAL, `GUID` TEXT, `_id` INTEGER PRIMARY KEY AUTOINCREMENT, `NAME` TEXT, `POINTS` TEXT, `POLY_TO_FILE_ID` INTEGER, `POLY_TO_OL_FILE_ID` INTEGER, `SHOW` INTEGER, `TYPE` INTEGER, `UPDATETIME` INTEGER, `WIDTH` INTEGER)");
        // Text labels have a REAL position (LAT, LNG) and a REAL rotation, plus integer font
        // settings.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SQL_TEXT` (`CREATETIME` INTEGER, `DESCRIBE` TEXT, `FONTCOLOR` INTEGER, `FONTSIZE` INTEGER, `GUID` TEXT, `_id` INTEGER PRIMARY KEY AUTOINCREMENT, `LAT` REAL, `LNG` REAL, `NAME` TEXT, `ROTATE` REAL, `SHOW` INTEGER, `TEXT_TO_FILE_ID` INTEGER, `TEXT_TO_OL_FILE_ID` INTEGER, `UPDATETIME` INTEGER)");
        // Room's bookkeeping table. It holds one row, and that row carries the schema identity
        // hash.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one row even if this runs again. The
        // stored hash equals the first hash string passed to RoomOpenHelper, which is how Room
        // recognizes the schema on later opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dee61ab4c999d4c19ccf703f1fa6676f')");
      }

      // Runs only on destructive migration. It removes the nine tables, but not room_master_table,
      // and then lets callbacks react before the tables are created again.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `COORDINATE_DATA`");
        _db.execSQL("DROP TABLE IF EXISTS `FILES`");
        _db.execSQL("DROP TABLE IF EXISTS `OLFILES`");
        _db.execSQL("DROP TABLE IF EXISTS `PICTURE_DATA`");
        _db.execSQL("DROP TABLE IF EXISTS `POINT_DATA`");
        _db.execSQL("DROP TABLE IF EXISTS `SQL_CIRCLE`");
        _db.execSQL("DROP TABLE IF EXISTS `SQL_POLYGON`");
        _db.execSQL("DROP TABLE IF EXISTS `SQL_POLYLINE`");
        _db.execSQL("DROP TABLE IF EXISTS `SQL_TEXT`");
        // mCallbacks is read into a local once. It is null when the builder registered no
        // callbacks, and the loop is then skipped.
        final List _callbacks = mCallbacks;
        if (_callbacks != null) {
          // Callbacks are notified in registration order, after every table has been dropped.
          final Iterator _iterator = _callbacks.iterator();
          while (_iterator.hasNext()) {
            ((RoomDatabase.Callback) _iterator.next()).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a brand new file. It only forwards the event; the tables
      // already exist when callbacks see it.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // The same null check as in dropAllTables applies: with no callbacks registered, nothing
        // happens.
        final List _callbacks = mCallbacks;
        if (_callbacks != null) {
          final Iterator _iterator = _callbacks.iterator();
          while (_iterator.hasNext()) {
            ((RoomDatabase.Callback) _iterator.next()).onCreate(_db);
          }
        }
      }

      // Runs on every successful open, after creation, migration or validation has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored before the tracker and callbacks run, so anything they trigger
        // through this database already has a live connection.
        mDatabase = _db;
        // Prepares the invalidation tracker's bookkeeping on this connection. It must run before
        // any DAO query, so that writes start being recorded.
        internalInitInvalidationTracker(_db);
        // Callbacks run last, once the tracker is ready, so queries they issue are tracked like
        // any others.
        final List _callbacks = mCallbacks;
        if (_callbacks != null) {
          final Iterator _iterator = _callbacks.iterator();
          while (_iterator.hasNext()) {
            ((RoomDatabase.Callback) _iterator.next()).onOpen(_db);
          }
        }
      }

      // Runs before any migration step.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes the triggers Room uses to keep full text search content in sync, so migrations
        // can alter tables freely. No full text search table is declared in this schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty because nothing removed in onPreMigrate has to be rebuilt for this schema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Checks the nine tables one at a time against their expected layout. It returns a failure
      // at the first mismatch, with a message that names the table and its entity class and shows
      // both the expected and the found structure. Room then refuses to open the database.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity 9 equals the number of COORDINATE_DATA columns. The map is keyed by column
        // name, so the order of the puts does not matter.
        final HashMap<String, TableInfo.Column> _columnsCOORDINATEDATA = new HashMap<String, TableInfo.Column>(9);
        // The Column arguments are name, declared type, whether the column is NOT NULL, and its
        // position in the primary key. Here _id is position 1 and every other column is 0.
        _columnsCOORDINATEDATA.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsCOORDINATEDATA.put("DIFX", new TableInfo.Column("DIFX", "REAL", false, 0, null, 1));
        _columnsCOORDINATEDATA.put("DIFY", new TableInfo.Column("DIFY", "REAL", false, 0, null, 1));
        _columnsCOORDINATEDATA.put("LAT", new TableInfo.Column("LAT", "REAL", false, 0, null, 1));
        _columnsCOORDINATEDATA.put("LON", new TableInfo.Column("LON", "REAL", false, 0, null, 1));
        _columnsCOORDINATEDATA.put("MIDLAT", new TableInfo.Column("MIDLAT", "REAL", false, 0, null, 1));
        _columnsCOORDINATEDATA.put("NAME", new TableInfo.Column("NAME", "TEXT", false, 0, null, 1));
        _columnsCOORDINATEDATA.put("X", new TableInfo.Column("X", "REAL", false, 0, null, 1));
        _columnsCOORDINATEDATA.put("Y", new TableInfo.Column("Y", "REAL", false, 0, null, 1));
        // Both sets are empty, so the expected table declares no foreign keys and no indices.
        final HashSet _foreignKeysCOORDINATEDATA = new HashSet(0);
        final HashSet _indicesCOORDINATEDATA = new HashSet(0);
        final TableInfo _infoCOORDINATEDATA = new TableInfo("COORDINATE_DATA", _columnsCOORDINATEDATA, _foreignKeysCOORDINATEDATA, _indicesCOORDINATEDATA);
        // Reads the table's real structure from the open file. A missing table yields an empty
        // description, which fails the comparison below.
        final TableInfo _existingCOORDINATEDATA = TableInfo.read(_db, "COORDINATE_DATA");
        // Any difference in column names, types, nullability or primary key makes this true, and
        // validation stops at this table.
        if (! _infoCOORDINATEDATA.equals(_existingCOORDINATEDATA)) {
          // The message embeds the entity class name, so a schema failure can be traced to the
          // class whose fields define this table.
          return new RoomOpenHelper.ValidationResult(false, "COORDINATE_DATA(com.zalronex.coordinatemap.data.entity.RoomCoordinateData).\n"
                  + " Expected:\n" + _infoCOORDINATEDATA + "\n"
                  + " Found:\n" + _existingCOORDINATEDATA);
        }
        // FILES has 23 columns, matching its CREATE TABLE statement.
        final HashMap<String, TableInfo.Column> _columnsFILES = new HashMap<String, TableInfo.Column>(23);
        _columnsFILES.put("ANCHOR", new TableInfo.Column("ANCHOR", "INTEGER", false, 0, null, 1));
        _columnsFILES.put("CDSTYLE", new TableInfo.Column("CDSTYLE", "INTEGER", false, 0, null, 1));
        _columnsFILES.put("CREATETIME", new TableInfo.Column("CREATETIME", "INTEGER", false, 0, null, 1));
        _columnsFILES.put("DATA1", new TableInfo.Column("DATA1", "TEXT", false, 0, null, 1));
        _columnsFILES.put("DATA10", new TableInfo.Column("DATA10", "TEXT", false, 0, null, 1));
        _columnsFILES.put("DATA2", new TableInfo.Column("DATA2", "TEXT", false, 0, null, 1));
        _columnsFILES.put("DATA3", new TableInfo.Column("DATA3", "TEXT", false, 0, null, 1));
        _columnsFILES.put("DATA4", new TableInfo.Column("DATA4", "TEXT", false, 0, null, 1));
        _columnsFILES.put("DATA5", new TableInfo.Column("DATA5", "TEXT", false, 0, null, 1));
        _columnsFILES.put("DATA6", new TableInfo.Column("DATA6", "TEXT", false, 0, null, 1));
        _columnsFILES.put("DATA7", new TableInfo.Column("DATA7", "TEXT", false, 0, null, 1));
        _columnsFILES.put("DATA8", new TableInfo.Column("DATA8", "TEXT", false, 0, null, 1));
        _columnsFILES.put("DATA9", new TableInfo.Column("DATA9", "TEXT", false, 0, null, 1));
        _columnsFILES.put("DATASTYLE", new TableInfo.Column("DATASTYLE", "INTEGER", false, 0, null, 1));
        _columnsFILES.put("DATE", new TableInfo.Column("DATE", "TEXT", false, 0, null, 1));
        // _id sits in the middle of the map but is still primary key position 1. Columns are
        // compared by name, not by position.
        _columnsFILES.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsFILES.put("MAIL", new TableInfo.Column("MAIL", "TEXT", false, 0, null, 1));
        _columnsFILES.put("MARKERID", new TableInfo.Column("MARKERID", "INTEGER", false, 0, null, 1));
        _columnsFILES.put("PATH", new TableInfo.Column("PATH", "TEXT", false, 0, null, 1));
        _columnsFILES.put("PHONE", new TableInfo.Column("PHONE", "TEXT", false, 0, null, 1));
        _columnsFILES.put("STATUS", new TableInfo.Column("STATUS", "INTEGER", false, 0, null, 1));
        // TITLE is the only notNull true entry. A file whose FILES.TITLE allows null fails
        // validation, even if all its other columns match.
        _columnsFILES.put("TITLE", new TableInfo.Column("TITLE", "TEXT", true, 0, null, 1));
        _columnsFILES.put("UPDATETIME", new TableInfo.Column("UPDATETIME", "INTEGER", false, 0, null, 1));
        final HashSet _foreignKeysFILES = new HashSet(0);
        final HashSet _indicesFILES = new HashSet(0);
        final TableInfo _infoFILES = new TableInfo("FILES", _columnsFILES, _foreignKeysFILES, _indicesFILES);
        final TableInfo _existingFILES = TableInfo.read(_db, "FILES");
        if (! _infoFILES.equals(_existingFILES)) {
          return new RoomOpenHelper.ValidationResult(false, "FILES(com.zalronex.coordinatemap.data.entity.RoomFiles).\n"
                  + " Expected:\n" + _infoFILES + "\n"
                  + " Found:\n" + _existingFILES);
        }
        // OLFILES is checked only after COORDINATE_DATA and FILES have passed.
        final HashMap<String, TableInfo.Column> _columnsOLFILES = new HashMap<String, TableInfo.Column>(7);
        _columnsOLFILES.put("ANCHOR", new TableInfo.Column("ANCHOR", "INTEGER", false, 0, null, 1));
        _columnsOLFILES.put("DATE", new TableInfo.Column("DATE", "TEXT", false, 0, null, 1));
        _columnsOLFILES.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsOLFILES.put("MAPNAME", new TableInfo.Column("MAPNAME", "TEXT", false, 0, null, 1));
        _columnsOLFILES.put("MARKERID", new TableInfo.Column("MARKERID", "INTEGER", false, 0, null, 1));
        _columnsOLFILES.put("NUM", new TableInfo.Column("NUM", "INTEGER", false, 0, null, 1));
        // The NOT NULL flag must agree with the OLFILES CREATE TABLE statement.
        _columnsOLFILES.put("TITLE", new TableInfo.Column("TITLE", "TEXT", true, 0, null, 1));
        final HashSet _foreignKeysOLFILES = new HashSet(0);
        final HashSet _indicesOLFILES = new HashSet(0);
        final TableInfo _infoOLFILES = new TableInfo("OLFILES", _columnsOLFILES, _foreignKeysOLFILES, _indicesOLFILES);
        final TableInfo _existingOLFILES = TableInfo.read(_db, "OLFILES");
        if (! _infoOLFILES.equals(_existingOLFILES)) {
          return new RoomOpenHelper.ValidationResult(false, "OLFILES(com.zalronex.coordinatemap.data.entity.RoomOlfiles).\n"
                  + " Expected:\n" + _infoOLFILES + "\n"
                  + " Found:\n" + _existingOLFILES);
        }
        // PICTURE_DATA has three columns. POINT_ID is an ordinary INTEGER with no foreign key
        // entry.
        final HashMap<String, TableInfo.Column> _columnsPICTUREDATA = new HashMap<String, TableInfo.Column>(3);
        _columnsPICTUREDATA.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsPICTUREDATA.put("PATH", new TableInfo.Column("PATH", "TEXT", false, 0, null, 1));
        _columnsPICTUREDATA.put("POINT_ID", new TableInfo.Column("POINT_ID", "INTEGER", false, 0, null, 1));
        final HashSet _foreignKeysPICTUREDATA = new HashSet(0);
        final HashSet _indicesPICTUREDATA = new HashSet(0);
        final TableInfo _infoPICTUREDATA = new TableInfo("PICTURE_DATA", _columnsPICTUREDATA, _foreignKeysPICTUREDATA, _indicesPICTUREDATA);
        final TableInfo _existingPICTUREDATA = TableInfo.read(_db, "PICTURE_DATA");
        if (! _infoPICTUREDATA.equals(_existingPICTUREDATA)) {
          return new RoomOpenHelper.ValidationResult(false, "PICTURE_DATA(com.zalronex.coordinatemap.data.entity.RoomPictureData).\n"
                  + " Expected:\n" + _infoPICTUREDATA + "\n"
                  + " Found:\n" + _existingPICTUREDATA);
        }
        // POINT_DATA is the widest table, with 36 columns.
        final HashMap<String, TableInfo.Column> _columnsPOINTDATA = new HashMap<String, TableInfo.Column>(36);
        _columnsPOINTDATA.put("ADDRESS", new TableInfo.Column("ADDRESS", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("ALTITUDE", new TableInfo.Column("ALTITUDE", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("BAIDULATITUDE", new TableInfo.Column("BAIDULATITUDE", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("BAIDULONGITUDE", new TableInfo.Column("BAIDULONGITUDE", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("CREATETIME", new TableInfo.Column("CREATETIME", "INTEGER", false, 0, null, 1));
        _columnsPOINTDATA.put("DATA1", new TableInfo.Column("DATA1", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("DATA10", new TableInfo.Column("DATA10", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("DATA2", new TableInfo.Column("DATA2", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("DATA3", new TableInfo.Column("DATA3", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("DATA4", new TableInfo.Column("DATA4", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("DATA5", new TableInfo.Column("DATA5", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("DATA6", new TableInfo.Column("DATA6", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("DATA7", new TableInfo.Column("DATA7", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("DATA8", new TableInfo.Column("DATA8", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("DATA9", new TableInfo.Column("DATA9", "TEXT", false, 0, null, 1));
        // DATE is INTEGER in POINT_DATA but TEXT in FILES and OLFILES. Each table is validated
        // against its own declaration.
        _columnsPOINTDATA.put("DATE", new TableInfo.Column("DATE", "INTEGER", false, 0, null, 1));
        _columnsPOINTDATA.put("DESCRIBE", new TableInfo.Column("DESCRIBE", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("FILE_ID", new TableInfo.Column("FILE_ID", "INTEGER", false, 0, null, 1));
        _columnsPOINTDATA.put("FILENAME", new TableInfo.Column("FILENAME", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("GCJLATITUDE", new TableInfo.Column("GCJLATITUDE", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("GCJLONGITUDE", new TableInfo.Column("GCJLONGITUDE", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("GUID", new TableInfo.Column("GUID", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsPOINTDATA.put("LATITUDE", new TableInfo.Column("LATITUDE", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("LONGITUDE", new TableInfo.Column("LONGITUDE", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("MAILBOX", new TableInfo.Column("MAILBOX", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("MARKERID", new TableInfo.Column("MARKERID", "INTEGER", false, 0, null, 1));
        _columnsPOINTDATA.put("NAME", new TableInfo.Column("NAME", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("OLFILE_ID", new TableInfo.Column("OLFILE_ID", "INTEGER", false, 0, null, 1));
        _columnsPOINTDATA.put("PHONE", new TableInfo.Column("PHONE", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("SHOW", new TableInfo.Column("SHOW", "INTEGER", false, 0, null, 1));
        _columnsPOINTDATA.put("STATUS", new TableInfo.Column("STATUS", "INTEGER", false, 0, null, 1));
        _columnsPOINTDATA.put("UPDATETIME", new TableInfo.Column("UPDATETIME", "INTEGER", false, 0, null, 1));
        _columnsPOINTDATA.put("WEBSITE", new TableInfo.Column("WEBSITE", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("WGSLATITUDE", new TableInfo.Column("WGSLATITUDE", "TEXT", false, 0, null, 1));
        _columnsPOINTDATA.put("WGSLONGITUDE", new TableInfo.Column("WGSLONGITUDE", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysPOINTDATA = new HashSet(0);
        final HashSet _indicesPOINTDATA = new HashSet(0);
        final TableInfo _infoPOINTDATA = new TableInfo("POINT_DATA", _columnsPOINTDATA, _foreignKeysPOINTDATA, _indicesPOINTDATA);
        final TableInfo _existingPOINTDATA = TableInfo.read(_db, "POINT_DATA");
        if (! _infoPOINTDATA.equals(_existingPOINTDATA)) {
          return new RoomOpenHelper.ValidationResult(false, "POINT_DATA(com.zalronex.coordinatemap.data.entity.RoomPointData).\n"
                  + " Expected:\n" + _infoPOINTDATA + "\n"
                  + " Found:\n" + _existingPOINTDATA);
        }
        // SQL_CIRCLE is checked against 16 columns, including two link columns that carry no
        // foreign key entry.
        final HashMap<String, TableInfo.Column> _columnsSQLCIRCLE = new HashMap<String, TableInfo.Column>(16);
        _columnsSQLCIRCLE.put("CIR_CLE_TO_FILE_ID", new TableInfo.Column("CIR_CLE_TO_FILE_ID", "INTEGER", false, 0, null, 1));
        _columnsSQLCIRCLE.put("CIR_CLE_TO_OL_FILE_ID", new TableInfo.Column("CIR_CLE_TO_OL_FILE_ID", "INTEGER", false, 0, null, 1));
        _columnsSQLCIRCLE.put("CREATETIME", new TableInfo.Column("CREATETIME", "INTEGER", false, 0, null, 1));
        _columnsSQLCIRCLE.put("DESCRIBE", new TableInfo.Column("DESCRIBE", "TEXT", false, 0, null, 1));
        _columnsSQLCIRCLE.put("FILLCOLOR", new TableInfo.Column("FILLCOLOR", "INTEGER", false, 0, null, 1));
        _columnsSQLCIRCLE.put("GUID", new TableInfo.Column("GUID", "TEXT", false, 0, null, 1));
        _columnsSQLCIRCLE.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsSQLCIRCLE.put("LAT", new TableInfo.Column("LAT", "REAL", false, 0, null, 1));
        _columnsSQLCIRCLE.put("LNG", new TableInfo.Column("LNG", "REAL", false, 0, null, 1));
        _columnsSQLCIRCLE.put("NAME", new TableInfo.Column("NAME", "TEXT", false, 0, null, 1));
        _columnsSQLCIRCLE.put("RADIUS", new TableInfo.Column("RADIUS", "REAL", false, 0, null, 1));
        _columnsSQLCIRCLE.put("SHOW", new TableInfo.Column("SHOW", "INTEGER", false, 0, null, 1));
        _columnsSQLCIRCLE.put("STROKECOLOR", new TableInfo.Column("STROKECOLOR", "INTEGER", false, 0, null, 1));
        _columnsSQLCIRCLE.put("STROKETYPE", new TableInfo.Column("STROKETYPE", "INTEGER", false, 0, null, 1));
        _columnsSQLCIRCLE.put("STROKEWIDTH", new TableInfo.Column("STROKEWIDTH", "INTEGER", false, 0, null, 1));
        _columnsSQLCIRCLE.put("UPDATETIME", new TableInfo.Column("UPDATETIME", "INTEGER", false, 0, null, 1));
        final HashSet _foreignKeysSQLCIRCLE = new HashSet(0);
        final HashSet _indicesSQLCIRCLE = new HashSet(0);
        final TableInfo _infoSQLCIRCLE = new TableInfo("SQL_CIRCLE", _columnsSQLCIRCLE, _foreignKeysSQLCIRCLE, _indicesSQLCIRCLE);
        final TableInfo _existingSQLCIRCLE = TableInfo.read(_db, "SQL_CIRCLE");
        if (! _infoSQLCIRCLE.equals(_existingSQLCIRCLE)) {
          return new RoomOpenHelper.ValidationResult(false, "SQL_CIRCLE(com.zalronex.coordinatemap.data.entity.RoomSqlCircle).\n"
                  + " Expected:\n" + _infoSQLCIRCLE + "\n"
                  + " Found:\n" + _existingSQLCIRCLE);
        }
        // SQL_POLYGON is checked against 16 columns.
        final HashMap<String, TableInfo.Column> _columnsSQLPOLYGON = new HashMap<String, TableInfo.Column>(16);
        _columnsSQLPOLYGON.put("AREA", new TableInfo.Column("AREA", "REAL", false, 0, null, 1));
        _columnsSQLPOLYGON.put("COLOR", new TableInfo.Column("COLOR", "INTEGER", false, 0, null, 1));
        _columnsSQLPOLYGON.put("CREATETIME", new TableInfo.Column("CREATETIME", "INTEGER", false, 0, null, 1));
        _columnsSQLPOLYGON.put("DESCRIBE", new TableInfo.Column("DESCRIBE", "TEXT", false, 0, null, 1));
        _columnsSQLPOLYGON.put("DISTANCE", new TableInfo.Column("DISTANCE", "REAL", false, 0, null, 1));
        _columnsSQLPOLYGON.put("GUID", new TableInfo.Column("GUID", "TEXT", false, 0, null, 1));
        _columnsSQLPOLYGON.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsSQLPOLYGON.put("INNERCOLOR", new TableInfo.Column("INNERCOLOR", "INTEGER", false, 0, null, 1));
        _columnsSQLPOLYGON.put("NAME", new TableInfo.Column("NAME", "TEXT", false, 0, null, 1));
        _columnsSQLPOLYGON.put("POINTS", new TableInfo.Column("POINTS", "TEXT", false, 0, null, 1));
        _columnsSQLPOLYGON.put("POLY_GON_TO_FILE_ID", new TableInfo.Column("POLY_GON_TO_FILE_ID", "INTEGER", false, 0, null, 1));
        _columnsSQLPOLYGON.put("POLY_GON_TO_OL_FILE_ID", new TableInfo.Column("POLY_GON_TO_OL_FILE_ID", "INTEGER", false, 0, null, 1));
        _columnsSQLPOLYGON.put("SHOW", new TableInfo.Column("SHOW", "INTEGER", false, 0, null, 1));
        _columnsSQLPOLYGON.put("TYPE", new TableInfo.Column("TYPE", "INTEGER", false, 0, null, 1));
        _columnsSQLPOLYGON.put("UPDATETIME", new TableInfo.Column("UPDATETIME", "INTEGER", false, 0, null, 1));
        _columnsSQLPOLYGON.put("WIDTH", new TableInfo.Column("WIDTH", "INTEGER", false, 0, null, 1));
        final HashSet _foreignKeysSQLPOLYGON = new HashSet(0);
        final HashSet _indicesSQLPOLYGON = new HashSet(0);
        final TableInfo _infoSQLPOLYGON = new TableInfo("SQL_POLYGON", _columnsSQLPOLYGON, _foreignKeysSQLPOLYGON, _indicesSQLPOLYGON);
        final TableInfo _existingSQLPOLYGON = TableInfo.read(_db, "SQL_POLYGON");
        if (! _infoSQLPOLYGON.equals(_existingSQLPOLYGON)) {
          return new RoomOpenHelper.ValidationResult(false, "SQL_POLYGON(com.zalronex.coordinatemap.data.entity.RoomSqlPolygon).\n"
                  + " Expected:\n" + _infoSQLPOLYGON + "\n"
                  + " Found:\n" + _existingSQLPOLYGON);
        }
        // SQL_POLYLINE is checked against 14 columns.
        final HashMap<String, TableInfo.Column> _columnsSQLPOLYLINE = new HashMap<String, TableInfo.Column>(14);
        _columnsSQLPOLYLINE.put("COLOR", new TableInfo.Column("COLOR", "INTEGER", false, 0, null, 1));
        _columnsSQLPOLYLINE.put("CREATETIME", new TableInfo.Column("CREATETIME", "INTEGER", false, 0, null, 1));
        _columnsSQLPOLYLINE.put("DESCRIBE", new TableInfo.Column("DESCRIBE", "TEXT", false, 0, null, 1));
        _columnsSQLPOLYLINE.put("DISTANCE", new TableInfo.Column("DISTANCE", "REAL", false, 0, null, 1));
        _columnsSQLPOLYLINE.put("GUID", new TableInfo.Column("GUID", "TEXT", false, 0, null, 1));
        _columnsSQLPOLYLINE.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsSQLPOLYLINE.put("NAME", new TableInfo.Column("NAME", "TEXT", false, 0, null, 1));
        _columnsSQLPOLYLINE.put("POINTS", new TableInfo.Column("POINTS", "TEXT", false, 0, null, 1));
        _columnsSQLPOLYLINE.put("POLY_TO_FILE_ID", new TableInfo.Column("POLY_TO_FILE_ID", "INTEGER", false, 0, null, 1));
        _columnsSQLPOLYLINE.put("POLY_TO_OL_FILE_ID", new TableInfo.Column("POLY_TO_OL_FILE_ID", "INTEGER", false, 0, null, 1));
        _columnsSQLPOLYLINE.put("SHOW", new TableInfo.Column("SHOW", "INTEGER", false, 0, null, 1));
        _columnsSQLPOLYLINE.put("TYPE", new TableInfo.Column("TYPE", "INTEGER", false, 0, null, 1));
        _columnsSQLPOLYLINE.put("UPDATETIME", new TableInfo.Column("UPDATETIME", "INTEGER", false, 0, null, 1));
        _columnsSQLPOLYLINE.put("WIDTH", new TableInfo.Column("WIDTH", "INTEGER", false, 0, null, 1));
        final HashSet _foreignKeysSQLPOLYLINE = new HashSet(0);
        final HashSet _indicesSQLPOLYLINE = new HashSet(0);
        final TableInfo _infoSQLPOLYLINE = new TableInfo("SQL_POLYLINE", _columnsSQLPOLYLINE, _foreignKeysSQLPOLYLINE, _indicesSQLPOLYLINE);
        final TableInfo _existingSQLPOLYLINE = TableInfo.read(_db, "SQL_POLYLINE");
        if (! _infoSQLPOLYLINE.equals(_existingSQLPOLYLINE)) {
          return new RoomOpenHelper.ValidationResult(false, "SQL_POLYLINE(com.zalronex.coordinatemap.data.entity.RoomSqlPolyline).\n"
                  + " Expected:\n" + _infoSQLPOLYLINE + "\n"
                  + " Found:\n" + _existingSQLPOLYLINE);
        }
        // SQL_TEXT is checked against 14 columns.
        final HashMap<String, TableInfo.Column> _columnsSQLTEXT = new HashMap<String, TableInfo.Column>(14);
        _columnsSQLTEXT.put("CREATETIME", new TableInfo.Column("CREATETIME", "INTEGER", false, 0, null, 1));
        _columnsSQLTEXT.put("DESCRIBE", new TableInfo.Column("DESCRIBE", "TEXT", false, 0, null, 1));
        _columnsSQLTEXT.put("FONTCOLOR", new TableInfo.Column("FONTCOLOR", "INTEGER", false, 0, null, 1));
        _columnsSQLTEXT.put("FONTSIZE", new TableInfo.Column("FONTSIZE", "INTEGER", false, 0, null, 1));
        _columnsSQLTEXT.put("GUID", new TableInfo.Column("GUID", "TEXT", false, 0, null, 1));
        _columnsSQLTEXT.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsSQLTEXT.put("LAT", new TableInfo.Column("LAT", "REAL", false, 0, null, 1));
        _columnsSQLTEXT.put("LNG", new TableInfo.Column("LNG", "REAL", false, 0, null, 1));
        _columnsSQLTEXT.put("NAME", new TableInfo.Column("NAME", "TEXT", false, 0, null, 1));
        _columnsSQLTEXT.put("ROTATE", new TableInfo.Column("ROTATE", "REAL", false, 0, null, 1));
        _columnsSQLTEXT.put("SHOW", new TableInfo.Column("SHOW", "INTEGER", false, 0, null, 1));
        _columnsSQLTEXT.put("TEXT_TO_FILE_ID", new TableInfo.Column("TEXT_TO_FILE_ID", "INTEGER", false, 0, null, 1));
        _columnsSQLTEXT.put("TEXT_TO_OL_FILE_ID", new TableInfo.Column("TEXT_TO_OL_FILE_ID", "INTEGER", false, 0, null, 1));
        _columnsSQLTEXT.put("UPDATETIME", new TableInfo.Column("UPDATETIME", "INTEGER", false, 0, null, 1));
        final HashSet _foreignKeysSQLTEXT = new HashSet(0);
        final HashSet _indicesSQLTEXT = new HashSet(0);
        final TableInfo _infoSQLTEXT = new TableInfo("SQL_TEXT", _columnsSQLTEXT, _foreignKeysSQLTEXT, _indicesSQLTEXT);
        final TableInfo _existingSQLTEXT = TableInfo.read(_db, "SQL_TEXT");
        if (! _infoSQLTEXT.equals(_existingSQLTEXT)) {
          return new RoomOpenHelper.ValidationResult(false, "SQL_TEXT(com.zalronex.coordinatemap.data.entity.RoomSqlText).\n"
                  + " Expected:\n" + _infoSQLTEXT + "\n"
                  + " Found:\n" + _existingSQLTEXT);
        }
        // This point is reached only when all nine tables matched. The null message marks success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "dee61ab4c999d4c19ccf703f1fa6676f", "12d1c35ce1d2903a64227f097254bd2e");
    // The database file name comes from the builder configuration. A null name gives an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The configured factory builds the real open helper, with RoomOpenHelper as its callback.
    // Later calls to getWritableDatabase therefore go through the delegate above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Uses double-checked locking, so the DAO is created at most once and the common path takes no
  // lock.
  @Override
  public CoordinateDao getDaoOne() {
    // Fast path: once the volatile field is set, callers return here without synchronizing.
    if (coordinateDataDao != null) {
      return coordinateDataDao;
    } else {
      // The lock is this database object, which all nine getters share. Two threads creating
      // different DAOs for the first time wait on each other briefly.
      synchronized(this) {
        // Checked again under the lock, because another thread may have created the DAO while this
        // one was waiting.
        if(coordinateDataDao == null) {
          // The DAO gets this database, so its queries run on the open helper built in
          // createOpenHelper.
          coordinateDataDao = new CoordinateDaoImpl(this);
        }
        // Returned inside the lock, so the caller always gets the single shared instance.
        return coordinateDataDao;
      }
    }
  }

  // Same lazy single-instance pattern, for the FILES DAO.
  @Override
  public NamedEntityDao getDaoTwo() {
    if (filesDao != null) {
      return filesDao;
    } else {
      synchronized(this) {
        if(filesDao == null) {
          filesDao = new FileDaoImpl(this);
        }
        return filesDao;
      }
    }
  }

  // Same lazy single-instance pattern, for the OLFILES DAO.
  @Override
  public KeyedEntityDao getDaoThree() {
    if (olFilesDao != null) {
      return olFilesDao;
    } else {
      synchronized(this) {
        if(olFilesDao == null) {
          olFilesDao = new OlFileDaoImpl(this);
        }
        return olFilesDao;
      }
    }
  }

  // Returns an empty list, so no automatic migrations run. Only migrations supplied through the
  // builder configuration can move a file to version 17.
  @Override
  public List getAutoMigrations(Map autoMigrationSpecs) {
    return new ArrayList();
  }

  // Returns an empty set, so the builder is not required to supply any auto migration spec.
  @Override
  public Set getRequiredAutoMigrationSpecs() {
    return new HashSet();
  }

  // Maps each DAO interface to the converter classes that its implementation reports through its
  // static emptyList method. Room checks this map against the type converters supplied to the
  // builder.
  @Override
  protected Map getRequiredTypeConverters() {
    final HashMap _typeConvertersMap = new HashMap();
    _typeConvertersMap.put(CoordinateDao.class, CoordinateDaoImpl.emptyList());
    _typeConvertersMap.put(NamedEntityDao.class, FileDaoImpl.emptyList());
    _typeConvertersMap.put(KeyedEntityDao.class, OlFileDaoImpl.emptyList());
    _typeConvertersMap.put(PictureDataDao.class, PictureDataDaoImpl.emptyList());
    _typeConvertersMap.put(ItemDao.class, PointDaoImpl.emptyList());
    _typeConvertersMap.put(LayerDao.class, CircleDaoImpl.emptyList());
    _typeConvertersMap.put(RouteDao.class, PolygonDaoImpl.emptyList());
    _typeConvertersMap.put(TrackDao2.class, PolylineDaoImpl.emptyList());
    _typeConvertersMap.put(NoteDao.class, SqlTextDaoImpl.emptyList());
    return _typeConvertersMap;
  }

  // Same lazy single-instance pattern, for the PICTURE_DATA DAO.
  @Override
  public PictureDataDao getDaoFour() {
    if (pictureDataDao != null) {
      return pictureDataDao;
    } else {
      synchronized(this) {
        if(pictureDataDao == null) {
          pictureDataDao = new PictureDataDaoImpl(this);
        }
        return pictureDataDao;
      }
    }
  }

  // Same lazy single-instance pattern, for the POINT_DATA DAO.
  @Override
  public ItemDao getDaoFive() {
    if (pointDataDao != null) {
      return pointDataDao;
    } else {
      synchronized(this) {
        if(pointDataDao == null) {
          pointDataDao = new PointDaoImpl(this);
        }
        return pointDataDao;
      }
    }
  }

  // Same lazy single-instance pattern, for the SQL_CIRCLE DAO.
  @Override
  public LayerDao getDaoSix() {
    if (sqlCircleDao != null) {
      return sqlCircleDao;
    } else {
      synchronized(this) {
        if(sqlCircleDao == null) {
          sqlCircleDao = new CircleDaoImpl(this);
        }
        return sqlCircleDao;
      }
    }
  }

  // Same lazy single-instance pattern, for the SQL_POLYGON DAO.
  @Override
  public RouteDao getDaoSeven() {
    if (sqlPolygonDao != null) {
      return sqlPolygonDao;
    } else {
      synchronized(this) {
        if(sqlPolygonDao == null) {
          sqlPolygonDao = new PolygonDaoImpl(this);
        }
        return sqlPolygonDao;
      }
    }
  }

  // Same lazy single-instance pattern, for the SQL_POLYLINE DAO.
  @Override
  public TrackDao2 getDaoEight() {
    if (sqlPolylineDao != null) {
      return sqlPolylineDao;
    } else {
      synchronized(this) {
        if(sqlPolylineDao == null) {
          sqlPolylineDao = new PolylineDaoImpl(this);
        }
        return sqlPolylineDao;
      }
    }
  }

  // Same lazy single-instance pattern, for the SQL_TEXT DAO, the last of the nine getters.
  @Override
  public NoteDao getDaoNine() {
    if (sqlTextDao != null) {
      return sqlTextDao;
    } else {
      synchronized(this) {
        if(sqlTextDao == null) {
          // Created at most once. The check just above runs under the lock that guards every DAO
          // field.
          sqlTextDao = new SqlTextDaoImpl(this);
        }
        return sqlTextDao;
      }
    }
  }
}
