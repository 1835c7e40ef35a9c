/*
 * Computes the great-circle distance between two latitude/longitude points given in degrees,
 * scaling the central angle by a fixed spherical radius.
 */
package com.zalronex.coordinatemap.computing;

/*
 * 计算距离
 * 
 */
 
public class Distance{
	private static final double EARTH_RADIUS = 6378137;
	//传入两组经纬度坐标点，返回它们的距离
    public static double GetDistance(double lat1, double lng1, double lat2,
            double lng2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        // Haversine central angle in radians, where a and b are the latitude and longitude
        // differences; identical points give 0.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        return s;
    }
    //角度转换成弧度
	private static double rad(double d){
        return d * Math.PI / 180.0;
	}
}
