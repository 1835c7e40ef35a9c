/*
 * Body for adding and editing a map member. Gson writes each field under its own name and by
 * default leaves out fields that are null.
 */
package com.zalronex.coordinatemap.DataModel.model.Bean;

public class MapUserBean {
    private String id;
    private String mapId;
    private String mapName;
    private String userId;
    private String userName;
    private String userPhone;
    private String createBy;
    /**
     * The three permissions are boxed Integers, so one left null is omitted from the JSON, while 0
     * is sent as 0.
     */
    private Integer readPermission;
    private Integer writePermission;
    private Integer deletePermission;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public Integer getReadPermission() {
        return readPermission;
    }

    public void setReadPermission(Integer readPermission) {
        this.readPermission = readPermission;
    }

    public Integer getWritePermission() {
        return writePermission;
    }

    public void setWritePermission(Integer writePermission) {
        this.writePermission = writePermission;
    }

    public Integer getDeletePermission() {
        return deletePermission;
    }

    public void setDeletePermission(Integer deletePermission) {
        this.deletePermission = deletePermission;
    }
}
