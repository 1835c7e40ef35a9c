// Stand-in for the AMap search SDK class com.amap.api.services.geocoder.RegeocodeAddress (the address found for a point).
package com.amap.api.services.geocoder;

public final class RegeocodeAddress {
    /**
     * AMap's class also has province, district and more; this stub keeps three fields.
     */
    private final String formatAddress;
    private final String city;
    private final String cityCode;

    RegeocodeAddress(String formatAddress, String city, String cityCode) {
        this.formatAddress = formatAddress;
        this.city = city;
        this.cityCode = cityCode;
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
