/*
 * Declares the Room database that exposes the track, track point and marker DAOs, and hands out
 * one lazily built instance per process. getInstance uses double-checked locking on a volatile
 * field, so concurrent first calls build only one database. The builder also registers the
 * migration from schema version 1 to 2.
 */
package de.mivabex.opentracks.data;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import de.mivabex.opentracks.data.dao.TrackDao;
import de.mivabex.opentracks.data.dao.TrackMarkerDao;
import de.mivabex.opentracks.data.dao.TrackPointDao;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.room.migration.Migration;

public abstract class OpenTracksRoomDatabase extends RoomDatabase {
    public static final String DATABASE_NAME = "opentracks.db";

    private static volatile OpenTracksRoomDatabase instance;

    public abstract TrackDao trackDao();

    public abstract TrackPointDao trackPointDao();

    public abstract TrackMarkerDao trackMarkerDao();

    public static OpenTracksRoomDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (OpenTracksRoomDatabase.class) {
                if (instance == null) {
                    // Builds from the application context, so the singleton holds no shorter-lived
                    // context.
                    instance = Room.databaseBuilder(context.getApplicationContext(), OpenTracksRoomDatabase.class, DATABASE_NAME)
                            .addMigrations(MIGRATION_1_2)
                            .build();
                }
            }
        }
        return instance;
    }

    // Version 2 adds the track markers table.
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The cascading foreign key deletes or renumbers a track's markers along with the
            // track. This SQL must match the schema Room expects for the marker entity, or
            // validation fails when the database opens.
            database.execSQL("CREATE TABLE IF NOT EXISTS `trackmarkers` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trackid` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `latitude` REAL, `longitude` REAL, `time` INTEGER, FOREIGN KEY(`trackid`) REFERENCES `tracks`(`_id`) ON UPDATE CASCADE ON DELETE CASCADE)");
            // The index on trackid serves the per-track marker queries and deletes.
            database.execSQL("CREATE INDEX IF NOT EXISTS `trackmarkers_trackid_index` ON `trackmarkers` (`trackid`)");
        }
    };
}
