package de.mivabex.opentracks.data.entity;

import android.provider.BaseColumns;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Row in the tracks table. id 0 lets Room assign a new key on insert.
 */
@Entity(tableName = "tracks")
public class TrackEntity {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = BaseColumns._ID)
    public long id;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "description")
    public String description;

    /**
     * Boxed fields may be null. The database stores them as NULL.
     */
    @ColumnInfo(name = "starttime")
    public Long startTime;

    @ColumnInfo(name = "stoptime")
    public Long stopTime;

    @ColumnInfo(name = "numpoints")
    public Integer numPoints;

    @ColumnInfo(name = "totaldistance")
    public Double totalDistance;
}
