package geo;

/**
 * 计算之间的距离
 */
public abstract class GeoDistance {

    /**
     * 计算两个gps坐标之间的长度
     *
     * @param lat1 点一纬度
     * @param lon1 点一经度
     * @param lat2 点二纬度
     * @param lon2 点二经度
     * @return double 长度（米）
     */
    public static double haversineDistance(double lat1, double lon1, double lat2, double lon2) {
        // Uses the WGS84 equatorial radius as a sphere radius, so this is a spherical
        // approximation.
        double EARTH_RADIUS = 6378137.0;
        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = toRadians(lon1) - toRadians(lon2);
        // a and b are the latitude and longitude differences in radians, and 2·asin(...) is the
        // central angle. Example: one degree of latitude gives about 111319 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos
                (radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        return s;
    }

    /**
     * 角度转弧度
     *
     * @param degree 角度
     * @return 弧度
     */
    private static double toRadians(double degree) {
        return degree * Math.PI / 180;
    }
}
