/*
 * Provides one process-wide Room database, stored under the name files_db, and exposes nine DAOs
 * through abstract getters that Room implements. Callers obtain it through getInstance and can
 * group DAO work into a single transaction with runTransaction.
 */
package com.zalronex.coordinatemap.data.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.circle.dao.CoordinateDao;
import app.circle.dao.KeyedEntityDao;
import app.circle.dao.ItemDao;
import app.circle.dao.LayerDao;
import app.circle.dao.NamedEntityDao;
import app.circle.dao.NoteDao;
import app.circle.dao.PictureDataDao;
import app.circle.dao.RouteDao;
import app.circle.dao.TrackDao2;

public abstract class CoordinateMapRoomDatabase extends RoomDatabase {

    public abstract CoordinateDao getDaoOne();

    public abstract NamedEntityDao getDaoTwo();

    public abstract KeyedEntityDao getDaoThree();

    public abstract PictureDataDao getDaoFour();

    public abstract ItemDao getDaoFive();

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CoordinateMapRoomDatabase instance;

    public static CoordinateMapRoomDatabase getInstance(Context context){
        if(instance==null){
            synchronized (CoordinateMapRoomDatabase.class){
                if(instance==null){
                    // Built from the application context so the singleton holds no activity;
                    // allowMainThreadQueries lets the DAOs be called from the UI thread.
                    instance= Room.databaseBuilder(
                                    context.getApplicationContext(),
                                    CoordinateMapRoomDatabase.class,
                                    "files_db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }

    /**
     * A null task is ignored; otherwise Room runs it in one transaction that rolls back if it
     * throws.
     */
    public void runTransaction(Runnable task){
        if(task==null){
            return;
        }
        runInTransaction(task);
    }

    public abstract LayerDao getDaoSix();

    public abstract RouteDao getDaoSeven();

    public abstract TrackDao2 getDaoEight();

    public abstract NoteDao getDaoNine();
}
