/*
 * Carries one point's imported values as plain public fields that are filled in and then copied
 * into a stored point. Coordinates and altitude stay as strings. Latitude and longitude appear
 * three times: once plain, once with a wgs prefix and once with a gcj prefix.
 */
package payload;

import java.util.Date;

/**
 * One imported point before it is stored. data.createRoomPointData(long, PointRecord) copies each
 * field into the RoomPoint field of the same name; mailbox, phone and data1..data10 are the
 * file's custom columns (data.setImportPointExtra).
 */
public class PointRecord {
    public String name;
    public String latitude;
    public String longitude;
    public Integer markerId;
    public String describe;
    public String address;
    public Date createTime;
    public Boolean show;
    public String altitude;
    public String wgsLatitude;
    public String wgsLongitude;
    public String gcjLatitude;
    public String gcjLongitude;
    public String mailbox;
    public String phone;
    public Date date;
    public String data1;
    public String data2;
    public String data3;
    public String data4;
    public String data5;
    public String data6;
    public String data7;
    public String data8;
    public String data9;
    public String data10;

    /**
     * Leaves every field null, including the boxed markerId and show.
     */
    public PointRecord() {
    }
}
