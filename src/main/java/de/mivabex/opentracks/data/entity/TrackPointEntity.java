/*
 * Maps one row of the trackpoints table that TrackPointDao_Impl reads and writes. An id left at 0
 * makes the insert assign a new _id. The altitude field maps to the elevation column, and
 * horizontalAccuracy maps to accuracy.
 */
package de.mivabex.opentracks.data.entity;

import android.provider.BaseColumns;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "trackpoints")
public class TrackPointEntity {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = BaseColumns._ID)
    public long id;

    @ColumnInfo(name = "trackid")
    public long trackId;

    /**
     * The DAO's location queries keep type 0 rows only when both coordinates are set; other types
     * may lack them.
     */
    @ColumnInfo(name = "type")
    public int type;

    @ColumnInfo(name = "longitude")
    public Double longitude;

    @ColumnInfo(name = "latitude")
    public Double latitude;

    @ColumnInfo(name = "time")
    public Long time;

    @ColumnInfo(name = "elevation")
    public Double altitude;

    @ColumnInfo(name = "accuracy")
    public Float horizontalAccuracy;

    @ColumnInfo(name = "speed")
    public Float speed;

    @ColumnInfo(name = "bearing")
    public Float bearing;
}
