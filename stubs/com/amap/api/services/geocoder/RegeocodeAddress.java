// Stand-in for the AMap search SDK class com.amap.api.services.geocoder.RegeocodeAddress (the address found for a point).
package com.amap.api.services.geocoder;

public final class RegeocodeAddress {
    private final String formatAddress;
    private final String province;
    private final String city;
    private final String district;
    private final String cityCode;
    private final String adCode;

    RegeocodeAddress(String formatAddress, String province, String city, String district, String cityCode, String adCode) {
        this.formatAddress = formatAddress;
        this.province = province;
        this.city = city;
        this.district = district;
        this.cityCode = cityCode;
        this.adCode = adCode;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
