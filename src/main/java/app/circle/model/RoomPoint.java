/*
 * Plain mutable holder for one stored point row; callers read and write the public fields
 * directly, and no field depends on another.
 */
package app.circle.model;

import java.util.Date;

/**
 * A row of POINT_DATA, fields as PointDaoImpl binds them. Coordinates and altitude are kept as
 * text. Every field is boxed and starts null.
 */
public class RoomPoint {
    public String address;
    public String altitude;
    /**
     * One position is stored as several latitude/longitude text pairs, one per coordinate system;
     * nothing here keeps the pairs consistent, so code that writes one pair must update the others
     * itself.
     */
    public String baiduLatitude;
    public String baiduLongitude;
    public Date createTime;
    public String data1;
    public String data10;
    public String data2;
    public String data3;
    public String data4;
    public String data5;
    public String data6;
    public String data7;
    public String data8;
    public String data9;
    public Date date;
    public String describe;
    public Long fileId;
    public String fileName;
    public String gcjLatitude;
    public String gcjLongitude;
    public String guid;
    public Long id;
    public String latitude;
    public String longitude;
    public String mailbox;
    public Integer markerId;
    public String name;
    public Long olFileId;
    public String phone;
    /**
     * Boxed, so null is a third state separate from false.
     */
    public Boolean show;
    public Integer status;
    public Date updateTime;
    public String website;
    public String wgsLatitude;
    public String wgsLongitude;

    public RoomPoint() {
    }
}
