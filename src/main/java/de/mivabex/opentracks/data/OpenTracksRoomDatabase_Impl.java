/*
 * Defines the SQLite schema behind a track-recording database of tracks, their points and their
 * markers, and hands out the access objects for each table. Room calls createOpenHelper to build
 * the connection helper, whose delegate creates tables on first open, checks the stored schema
 * against the expected one on later opens, and turns on foreign keys on every open.
 * createInvalidationTracker names the same three tables so that writes to them reach observers.
 * The three DAO getters lazily build one shared instance each, guarded by this object's monitor.
 */
package de.mivabex.opentracks.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import de.mivabex.opentracks.data.dao.TrackDao;
import de.mivabex.opentracks.data.dao.TrackDao_Impl;
import de.mivabex.opentracks.data.dao.TrackMarkerDao;
import de.mivabex.opentracks.data.dao.TrackMarkerDao_Impl;
import de.mivabex.opentracks.data.dao.TrackPointDao;
import de.mivabex.opentracks.data.dao.TrackPointDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.migration.Migration;

public final class OpenTracksRoomDatabase_Impl extends OpenTracksRoomDatabase {
  /**
   * Created on first call to trackDao(); volatile so the unsynchronized first read in the getter
   * sees a fully built instance from another thread.
   */
  private volatile TrackDao _trackDao;

  private volatile TrackMarkerDao _trackMarkerDao;

  private volatile TrackPointDao _trackPointDao;

  @Override
  public void clearAllTables() {
    // Fails fast when called on the main thread, because the deletes, checkpoint and VACUUM below
    // block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Delays foreign key checks until commit, so the order of the deletes cannot fail
      // mid-transaction even though trackpoints and trackmarkers reference tracks.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `tracks`");
      _db.execSQL("DELETE FROM `trackpoints`");
      _db.execSQL("DELETE FROM `trackmarkers`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs a full WAL checkpoint after the transaction ends, so the pages written by the deletes
      // are in the main file before VACUUM rebuilds it; the cursor is closed at once because only
      // the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM writes the whole file, so it is skipped on a read-only connection or while a
      // caller's outer transaction is still open.
      if (!_db.isReadOnly() && !_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views are declared, so both maps stay empty and only the three
    // real tables are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tracks","trackpoints","trackmarkers");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 passed to the delegate is the schema version that RoomOpenHelper compares with the
    // version stored in the file to decide whether to create, migrate or open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // numpoints and totaldistance default to 0, so a freshly inserted track without them reads
        // as zero rather than NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tracks` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `description` TEXT, `starttime` INTEGER, `stoptime` INTEGER, `numpoints` INTEGER DEFAULT 0, `totaldistance` REAL DEFAULT 0)");
        // ON DELETE CASCADE removes a track's points when the track row goes, and ON UPDATE
        // CASCADE rewrites their trackid if the track's _id changes; both only take effect with
        // foreign_keys turned on in onOpen.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `trackpoints` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trackid` INTEGER NOT NULL, `type` INTEGER NOT NULL, `longitude` REAL, `latitude` REAL, `time` INTEGER, `elevation` REAL, `accuracy` REAL, `speed` REAL, `bearing` REAL, FOREIGN KEY(`trackid`) REFERENCES `tracks`(`_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Indexing trackid speeds both per-track queries and the cascade lookups done when a track
        // is deleted or renumbered.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `trackpoints_trackid_index` ON `trackpoints` (`trackid`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `trackmarkers` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trackid` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `latitude` REAL, `longitude` REAL, `time` INTEGER, FOREIGN KEY(`trackid`) REFERENCES `tracks`(`_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `trackmarkers_trackid_index` ON `trackmarkers` (`trackid`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Keeps a single row with a fixed id; its hash is the same string passed as the first hash
        // to RoomOpenHelper below, which compares the two on open to detect a schema mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '13da82253fe93c22be2d8707cb1d0b4f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Called by RoomOpenHelper when it discards the old schema instead of migrating it;
        // createAllTables then rebuilds the tables.
        _db.execSQL("DROP TABLE IF EXISTS `tracks`");
        _db.execSQL("DROP TABLE IF EXISTS `trackpoints`");
        _db.execSQL("DROP TABLE IF EXISTS `trackmarkers`");
        // mCallbacks is null when no RoomDatabase.Callback was registered, so the null check skips
        // notification in that case.
        List<?> _callbacks = mCallbacks;
        if (_callbacks != null) {
          Iterator<?> _iterator = _callbacks.iterator();
          while (_iterator.hasNext()) {
            ((RoomDatabase.Callback) _iterator.next()).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        List<?> _callbacks = mCallbacks;
        if (_callbacks != null) {
          Iterator<?> _iterator = _callbacks.iterator();
          while (_iterator.hasNext()) {
            ((RoomDatabase.Callback) _iterator.next()).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection in the base class before any callback runs, so callbacks and
        // later queries use this same connection.
        mDatabase = _db;
        // SQLite leaves foreign key enforcement off per connection, so it is enabled on each open;
        // without it the cascades declared on trackpoints and trackmarkers would not fire.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking for the three tables named in createInvalidationTracker on this
        // connection.
        internalInitInvalidationTracker(_db);
        List<?> _callbacks = mCallbacks;
        if (_callbacks != null) {
          Iterator<?> _iterator = _callbacks.iterator();
          while (_iterator.hasNext()) {
            ((RoomDatabase.Callback) _iterator.next()).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text sync triggers before migration steps alter tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // Each Column takes name, type affinity, not-null flag, primary key position, default
        // value and a source flag; for example, _id is not null and is primary key column 1, while
        // the other columns use position 0 for non-key.
        final HashMap<String, TableInfo.Column> _columnsTracks = new HashMap<String, TableInfo.Column>(7);
        _columnsTracks.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsTracks.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsTracks.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsTracks.put("starttime", new TableInfo.Column("starttime", "INTEGER", false, 0, null, 1));
        _columnsTracks.put("stoptime", new TableInfo.Column("stoptime", "INTEGER", false, 0, null, 1));
        // The default "0" must match the DEFAULT 0 in the CREATE statement, otherwise the
        // comparison below reports a mismatch for an unchanged table.
        _columnsTracks.put("numpoints", new TableInfo.Column("numpoints", "INTEGER", false, 0, "0", 1));
        _columnsTracks.put("totaldistance", new TableInfo.Column("totaldistance", "REAL", false, 0, "0", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTracks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTracks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTracks = new TableInfo("tracks", _columnsTracks, _foreignKeysTracks, _indicesTracks);
        // Reads the live column, foreign key and index layout of the table so that it can be
        // compared with the expected layout built above.
        final TableInfo _existingTracks = TableInfo.read(_db, "tracks");
        // Returns on the first table that differs, with expected and found layouts in the message;
        // tables are checked in the order tracks, trackpoints, trackmarkers, so a bad trackpoints
        // table hides any problem in trackmarkers.
        if (!_infoTracks.equals(_existingTracks)) {
          return new RoomOpenHelper.ValidationResult(false, "tracks(de.mivabex.opentracks.data.entity.TrackEntity).\n"
                  + " Expected:\n" + _infoTracks + "\n"
                  + " Found:\n" + _existingTracks);
        }
        final HashMap<String, TableInfo.Column> _columnsTrackpoints = new HashMap<String, TableInfo.Column>(10);
        _columnsTrackpoints.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsTrackpoints.put("trackid", new TableInfo.Column("trackid", "INTEGER", true, 0, null, 1));
        _columnsTrackpoints.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsTrackpoints.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, 1));
        _columnsTrackpoints.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, 1));
        _columnsTrackpoints.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, 1));
        _columnsTrackpoints.put("elevation", new TableInfo.Column("elevation", "REAL", false, 0, null, 1));
        _columnsTrackpoints.put("accuracy", new TableInfo.Column("accuracy", "REAL", false, 0, null, 1));
        _columnsTrackpoints.put("speed", new TableInfo.Column("speed", "REAL", false, 0, null, 1));
        _columnsTrackpoints.put("bearing", new TableInfo.Column("bearing", "REAL", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackpoints = new HashSet<TableInfo.ForeignKey>(1);
        // Expects one key from trackid to tracks._id with CASCADE for both update and delete,
        // matching the CREATE statement exactly.
        _foreignKeysTrackpoints.add(new TableInfo.ForeignKey("tracks", "CASCADE", "CASCADE", Arrays.asList("trackid"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _indicesTrackpoints = new HashSet<TableInfo.Index>(1);
        // Expects a non-unique, ascending single-column index whose name matches the one created
        // in createAllTables.
        _indicesTrackpoints.add(new TableInfo.Index("trackpoints_trackid_index", false, Arrays.asList("trackid"), Arrays.asList("ASC")));
        final TableInfo _infoTrackpoints = new TableInfo("trackpoints", _columnsTrackpoints, _foreignKeysTrackpoints, _indicesTrackpoints);
        final TableInfo _existingTrackpoints = TableInfo.read(_db, "trackpoints");
        if (!_infoTrackpoints.equals(_existingTrackpoints)) {
          return new RoomOpenHelper.ValidationResult(false, "trackpoints(de.mivabex.opentracks.data.entity.TrackPointEntity).\n"
                  + " Expected:\n" + _infoTrackpoints + "\n"
                  + " Found:\n" + _existingTrackpoints);
        }
        final HashMap<String, TableInfo.Column> _columnsTrackmarkers = new HashMap<String, TableInfo.Column>(7);
        _columnsTrackmarkers.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsTrackmarkers.put("trackid", new TableInfo.Column("trackid", "INTEGER", true, 0, null, 1));
        _columnsTrackmarkers.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsTrackmarkers.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsTrackmarkers.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, 1));
        _columnsTrackmarkers.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, 1));
        _columnsTrackmarkers.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackmarkers = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysTrackmarkers.add(new TableInfo.ForeignKey("tracks", "CASCADE", "CASCADE", Arrays.asList("trackid"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _indicesTrackmarkers = new HashSet<TableInfo.Index>(1);
        _indicesTrackmarkers.add(new TableInfo.Index("trackmarkers_trackid_index", false, Arrays.asList("trackid"), Arrays.asList("ASC")));
        final TableInfo _infoTrackmarkers = new TableInfo("trackmarkers", _columnsTrackmarkers, _foreignKeysTrackmarkers, _indicesTrackmarkers);
        final TableInfo _existingTrackmarkers = TableInfo.read(_db, "trackmarkers");
        if (!_infoTrackmarkers.equals(_existingTrackmarkers)) {
          return new RoomOpenHelper.ValidationResult(false, "trackmarkers(de.mivabex.opentracks.data.entity.TrackMarkerEntity).\n"
                  + " Expected:\n" + _infoTrackmarkers + "\n"
                  + " Found:\n" + _existingTrackmarkers);
        }
        // Every table matched, so opening goes on with a valid result and no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "13da82253fe93c22be2d8707cb1d0b4f", "76ec047a1c9ffeb732ce75f99a257868");
    // Builds the open configuration from the database name and the RoomOpenHelper callback, so the
    // create, validate and open steps above run whenever the factory's helper opens the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Returns a new empty list each time, so no automatic migrations are applied between schema
    // versions.
    return new ArrayList<Migration>();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration spec classes are required, so an empty set is returned.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports as needed, so
    // the base class can check that all of them were supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TrackDao.class, TrackDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TrackPointDao.class, TrackPointDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TrackMarkerDao.class, TrackMarkerDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public TrackDao trackDao() {
    // Double-checked locking: the volatile read skips locking once the DAO exists, and the second
    // check inside the lock stops two threads from each building one, so callers always share a
    // single instance.
    if (_trackDao != null) {
      return _trackDao;
    } else {
      synchronized(this) {
        if(_trackDao == null) {
          _trackDao = new TrackDao_Impl(this);
        }
        return _trackDao;
      }
    }
  }

  @Override
  public TrackMarkerDao trackMarkerDao() {
    // Same double-checked lazy creation as trackDao(), sharing this object's monitor.
    if (_trackMarkerDao != null) {
      return _trackMarkerDao;
    } else {
      synchronized(this) {
        if(_trackMarkerDao == null) {
          _trackMarkerDao = new TrackMarkerDao_Impl(this);
        }
        return _trackMarkerDao;
      }
    }
  }

  @Override
  public TrackPointDao trackPointDao() {
    // Same double-checked lazy creation as trackDao(), sharing this object's monitor.
    if (_trackPointDao != null) {
      return _trackPointDao;
    } else {
      synchronized(this) {
        if(_trackPointDao == null) {
          _trackPointDao = new TrackPointDao_Impl(this);
        }
        return _trackPointDao;
      }
    }
  }
}
