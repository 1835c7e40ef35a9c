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

    public abstract CoordinateDao getCoordinateDao();

    public abstract NamedEntityDao getNamedEntityDao();

    public abstract KeyedEntityDao getKeyedEntityDao();

    public abstract PictureDataDao getPictureDataDao();

    public abstract ItemDao getItemDao();

    private static volatile CoordinateMapRoomDatabase instance;

    public static CoordinateMapRoomDatabase getInstance(Context context){
        if(instance==null){
            synchronized (CoordinateMapRoomDatabase.class){
                if(instance==null){
                    instance= Room.databaseBuilder(
                                    context.getApplicationContext(),
                                    CoordinateMapRoomDatabase.class,
                                    "files_db")
                            .b()
                            .build();
                }
            }
        }
        return instance;
    }

    public void runTransaction(Runnable task){
        if(task==null){
            return;
        }
        runInTransaction(task);
    }

    public abstract LayerDao getLayerDao();

    public abstract RouteDao getRouteDao();

    public abstract TrackDao2 getTrackDao();

    public abstract NoteDao getNoteDao();
}
