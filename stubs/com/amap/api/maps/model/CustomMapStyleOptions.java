// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.CustomMapStyleOptions (a custom map style; the
// plain map ignores it, the paths and data are only kept for the code to read back).
package com.amap.api.maps.model;

public class CustomMapStyleOptions {
    private String styleDataPath;
    private String styleExtraPath;
    private byte[] styleData;
    private byte[] styleExtraData;

    /**
     * The flag is dropped here, unlike the SDK, which keeps it.
     */
    public CustomMapStyleOptions setEnable(boolean enable) {
        return this;
    }

    public String getStyleDataPath() {
        return styleDataPath;
    }

    public CustomMapStyleOptions setStyleDataPath(String path) {
        this.styleDataPath = path;
        return this;
    }

    public String getStyleExtraPath() {
        return styleExtraPath;
    }

    public CustomMapStyleOptions setStyleExtraPath(String path) {
        this.styleExtraPath = path;
        return this;
    }

    public byte[] getStyleData() {
        return styleData;
    }

    public CustomMapStyleOptions setStyleData(byte[] data) {
        this.styleData = data;
        return this;
    }

    public byte[] getStyleExtraData() {
        return styleExtraData;
    }

    public CustomMapStyleOptions setStyleExtraData(byte[] data) {
        this.styleExtraData = data;
        return this;
    }
}
