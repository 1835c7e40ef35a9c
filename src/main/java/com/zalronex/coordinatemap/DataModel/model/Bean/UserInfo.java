/*
 * User record whose id, username, password and phone are saved by SpUtils.setUser; realname and
 * avatar are not saved there. Because setUser clears the stored token when the id is null or
 * empty, passing a UserInfo with no id also logs the user out.
 */
package com.zalronex.coordinatemap.DataModel.model.Bean;

public class UserInfo {
    private String id;
    private String username;
    private String realname;
    private String phone;
    private String password;
    private String avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
