package de.mivabex.opentracks.data.entity;

import android.provider.BaseColumns;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Row in the trackmarkers table. trackId holds the owning track's id.
 */
@Entity(tableName = "trackmarkers")
public class TrackMarkerEntity {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = BaseColumns._ID)
    public long id;

    @ColumnInfo(name = "trackid")
    public long trackId;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "description")
    public String description;

    /**
     * Coordinates and time are boxed, so a marker may lack any of them.
     */
    @ColumnInfo(name = "longitude")
    public Double longitude;

    @ColumnInfo(name = "latitude")
    public Double latitude;

    @ColumnInfo(name = "time")
    public Long time;
}
