/*
 * Plain mutable holder of a user's id, name, phone, overTime string and integer vipGrade, each
 * read and written through its own getter and setter with no checks.
 */
package com.zalronex.coordinatemap.DataModel.model.Bean;

public class ViPUserBean {
    private String userId;
    private String userName;
    private String userPhone;
    private String overTime;
    /**
     * Primitive int, so it reads 0 until setVipGrade is called; it can never be null like the
     * string fields.
     */
    private int vipGrade;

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

    public String getOverTime() {
        return overTime;
    }

    public void setOverTime(String overTime) {
        this.overTime = overTime;
    }

    public int getVipGrade() {
        return vipGrade;
    }

    public void setVipGrade(int vipGrade) {
        this.vipGrade = vipGrade;
    }
}
