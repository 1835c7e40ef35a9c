/*
 * Plain mutable holder for one stored file row, read and written field by field with no logic of
 * its own.
 */
package app.circle.model;

import java.util.Date;

/**
 * A row of FILES (a local data file/folder), fields as FileDaoImpl binds them. TITLE is NOT NULL,
 * so title starts as an empty string; every other field stays null until set.
 */
public class RoomFile {
    public Date anchor;
    public Integer cdStyle;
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
    public Integer dataStyle;
    public String date;
    public Long id;
    public String mail;
    public Integer markerId;
    public String path;
    public String phone;
    public Integer status;
    /**
     * The only field with a default, so a RoomFile made with the no-argument constructor already
     * carries a non-null title.
     */
    public String title = "";
    public Date updateTime;

    public RoomFile() {
    }
}
