/*
 * Body of RxGetCheckCode; Gson writes the phone number and smsmode under those exact field names.
 */
package com.zalronex.coordinatemap.DataModel.model.Bean;

public class Mobile {
    private String mobile;
    private String smsmode;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSmsmode() {
        return smsmode;
    }

    public void setSmsmode(String smsmode) {
        this.smsmode = smsmode;
    }
}
