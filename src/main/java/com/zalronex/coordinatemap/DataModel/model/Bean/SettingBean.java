/*
 * Holds four remote setting values. When the JSON lacks a key, Gson leaves the primitive fields at
 * 0, and message stays null.
 */
package com.zalronex.coordinatemap.DataModel.model.Bean;

public class SettingBean {
    private int ad;
    private int showAd;
    private int mapbox;
    private String message;

    public int getAd() {
        return ad;
    }

    public void setAd(int ad) {
        this.ad = ad;
    }

    public int getShowAd() {
        return showAd;
    }

    public void setShowAd(int showAd) {
        this.showAd = showAd;
    }

    public int getMapbox() {
        return mapbox;
    }

    public void setMapbox(int mapbox) {
        this.mapbox = mapbox;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
