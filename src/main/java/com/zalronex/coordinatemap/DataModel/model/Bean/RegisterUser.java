/*
 * Body of RxRegister. Gson writes username, password, phone and smscode as JSON keys of the same
 * names, and by default leaves out fields that are null.
 */
package com.zalronex.coordinatemap.DataModel.model.Bean;

public class RegisterUser {
    private String username;
    private String password;
    private String phone;
    private String smscode;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSmscode() {
        return smscode;
    }

    public void setSmscode(String smscode) {
        this.smscode = smscode;
    }
}
