/*
 * Converts between latitude/longitude in degrees and Gauss–Krüger plane coordinates on the WGS84
 * ellipsoid, with x as northing and y as easting plus a 500000 m false easting. project and
 * inverseProject are series expansions about a central meridian that the caller supplies, and
 * projectWithOffset subtracts a local origin from project's output. The last helpers handle
 * eastings with a zone number in front: zoneOf turns the leading digits into a central meridian
 * and eastingWithinZone strips them. inverseProject applies the same zone rule inline. No state is
 * shared.
 */
package geo;

/**
 * 高斯-克吕格投影，采用WGS84椭球参数，角度单位为度。<br/>
 * 根据纬度、经度，求解高斯-克吕格投影下的坐标(X轴正北、Y轴正东)，以及反算。
 */
public abstract class GaussKruger {

    /**
     * @param latitude       纬度
     * @param longitude      经度
     * @param centralMeridian 中央子午线经度
     * @return double[0]=x，double[1]=y
     */
    public static double[] project(double latitude, double longitude, double centralMeridian) {
        double[] resultAxisXY = new double[2];
        // Converts degrees to radians with the constant pi/180. Below, e1 is the prime-vertical
        // radius for a=6378137 and e²=0.00669438, e2 is tan²φ, e3 is e'²cos²φ, and e4 is the
        // longitude difference from the central meridian times cosφ.
        double latRad = 0.0174532925199433 * latitude;
        double e1 = 6378137 / Math.sqrt(1 - 0.0066943799901413165 * Math.sin(latRad) * Math.sin(latRad));
        double e2 = Math.tan(latRad) * Math.tan(latRad);
        double e3 = 0.006739496742276434 * Math.cos(latRad) * Math.cos(latRad);
        double e4 = (longitude * 0.0174532925199433 - centralMeridian * 0.0174532925199433) * Math.cos(latRad);
        // 子午线弧长加纬度方向的改正项
        double e5 =
                (0.9983242984527954 * latRad - 0.002514607060518705 * Math.sin(2 * latRad)
                        + 2.6390465943376213e-06 * Math.sin(4 * latRad)
                        - 3.4180460865957878e-09 * Math.sin(6 * latRad)) * 6378137 + 0 + e1 * Math.tan(latRad)
                        * (e4 * e4 / 2 + (5 - e2 + 9 * e3 + 4 * e3 * e3) * e4 * e4 * e4 * e4 / 24
                        + (61 - 58 * e2 + e2 * e2 + 270 * e3 - 2.224033924951223) * e4 * e4 * e4 * e4 * e4 * e4
                        / 720);
        //X-Y坐标系和经纬度坐标系X,Y轴是反着的，投影计算需要反过来
        resultAxisXY[1] = 500000 + (e4 + (1 - e2 + e3) * e4 * e4 * e4 / 6 + (5 - 18 * e2 + e2 * e2 + 14 * e3
                - 0.39089081105203316) * e4 * e4 * e4 * e4 * e4 / 120) * e1;
        // No false northing is added. At latitude 0 on the central meridian both series vanish, so
        // the result is (0, 500000).
        resultAxisXY[0] = 0 + e5;
        return resultAxisXY;
    }

    /**
     * 高斯-克吕格投影反算。X: North. Y: East
     *
     * @param x               北坐标
     * @param y               东坐标，可带带号前缀
     * @param centralMeridian 中央子午线经度
     * @return double[0]=纬度，double[1]=经度
     */
    public static double[] inverseProject(double x, double y, double centralMeridian) {
        int deltaZone = 0;
        // 东坐标带有带号时，由带号求中央子午线并去掉带号
        if(y>999999) {
            // The zone is the millions part. For y=38500000 the zone is 38; since 38 is above 24,
            // the central meridian is 38*3=114 and y becomes 500000. Zones up to 24 are 6° zones,
            // so zone 20 gives 117.
            deltaZone = (int) (y / 1.0E6);
            centralMeridian = (deltaZone <= 24) ? deltaZone*6-3 : deltaZone*3;
            y -= deltaZone * 1000000L;
        }

        double centralMeridianRad = centralMeridian * 0.0174532925199433;
        // Removes the false easting, so y becomes the distance east of the central meridian,
        // matching what project added.
        y = y - 500000;
        x = x - 0;

        // e1 is the series constant (1−√(1−e²))/(1+√(1−e²)) for the footpoint latitude. mu is the
        // rectifying latitude: the northing divided by the meridian arc scale of 6367449.146 m.
        double e1 = (1.0 - Math.sqrt(0.9933056200098587)) / (Math.sqrt(0.9933056200098587) + 1.0);
        double mu = x / 6.367449145960817E06;
        // 底点纬度
        double phi1 = (e1 * 3.0 / 2.0 - 27.0 * e1 * e1 * e1 / 32.0) * Math.sin(mu * 2.0) + mu
                + (21.0 * e1 * e1 / 16.0 - 55.0 * e1 * e1 * e1 * e1 / 32.0) * Math.sin(mu * 4.0)
                + 151.0 * e1 * e1 * e1 / 96.0 * Math.sin(mu * 6.0)
                + 1097.0 * e1 * e1 * e1 * e1 / 512.0 * Math.sin(mu * 8.0);
        double c1 = 0.006739496742276434 * Math.cos(phi1) * Math.cos(phi1);
        double t1 = Math.tan(phi1) * Math.tan(phi1);
        // n1 and r1 are the prime-vertical and meridian radii of curvature at the footpoint
        // latitude phi1. r1's numerator is a(1−e²).
        double n1 = 6.378137E06 / Math.sqrt(1.0 - Math.sin(phi1) * 0.0066943799901413165 * Math.sin(phi1));
        double r1 = 6.3354393272928195E06 / Math.sqrt((1.0 - Math.sin(phi1) * 0.0066943799901413165 * Math.sin(phi1))
                * (1.0 - Math.sin(phi1) * 0.0066943799901413165 * Math.sin(phi1))
                * (1.0 - 0.0066943799901413165 * Math.sin(phi1) * Math.sin(phi1)));
        double d = y / n1;
        double c1Sq3 = c1 * 3.0 * c1;
        double l = centralMeridianRad + (d - (t1 * 2.0 + 1.0 + c1) * d * d * d / 6.0 + (5.0 - c1 * 2.0 + 28.0 * t1
                - c1Sq3 + 0.05391597393821147 + t1 * 24.0 * t1) * d * d * d * d * d / 120.0) / Math.cos(phi1);
        // Applies the latitude correction to phi1 and converts back to degrees. x and y are reused
        // as the output latitude and longitude.
        x = (phi1 - n1 * Math.tan(phi1) / r1 * (d * d / 2.0
                - (3.0 * t1 + 5.0 + 10.0 * c1 - 4.0 * c1 * c1 - 0.060655470680487905) * d * d * d * d / 24.0
                + (90.0 * t1 + 61.0 + c1 * 298.0 + 45.0 * t1 * t1 - 1.7253111660227671 - c1Sq3) * d * d * d * d
                * d * d / 720.0)) / 0.0174532925199433;
        y = l / 0.0174532925199433;
        return new double[]{x, y};
    }

    /**
     * 高斯-克吕格投影的投影点偏移。<br/>
     * 即:向北为 x轴正方向、向东为 y轴正方向的坐标减去给定偏移，单位为米。
     *
     * @param lat       纬度
     * @param lng       经度
     * @param northing  x方向偏移
     * @param easting   y方向偏移
     * @param lngOrigin 中央子午线经度
     * @return double[0]=x，double[1]=y
     */
    public static double[] projectWithOffset(double lat, double lng, double northing, double easting, double lngOrigin) {
        // The offsets are subtracted after the full projection, so the easting offset is measured
        // against values that already include the 500000 false easting.
        double[] xy = project(lat, lng, lngOrigin);
        xy[0] = xy[0] - northing;
        xy[1] = xy[1] - easting;
        return xy;
    }

    /**
     * Divides by 10 until the magnitude is below 100, keeping the sign. For example, 38500000
     * gives 38, 7 stays 7, and -1234 gives -12.
     */
    public static int leadingTwoDigits(int v) {
        int ret = v;
        while (Math.abs(ret) >= 100) {
            ret /= 10;
        }
        return ret;
    }

    /**
     * 如果E坐标带有带号，那么判断该点所属带的中央子午线。
     * @param easting E坐标
     * @return 中央子午线经度 或 -1（表示不带带号）
     */
    public static double zoneOf(double easting) {
        // Only values above 999999 are read as carrying a zone. The leading digits then map to a
        // meridian with the same cut-off at 24 as inverseProject, so 38500000 gives 114.
        if (easting > 999999) {
            int zone;
            try {
                zone = leadingTwoDigits((int) easting);
                // 带号大于24为三度带，否则为六度带
                zone = zone <= 24 ? zone * 6 - 3 // 6度带
                        : zone * 3; // 三度带
            } catch (NumberFormatException numberFormatException) {
                return -1;
            }
            return zone;
        }
        return -1;
    }

    /**
     * 去掉E坐标前面的带号。
     *
     * @param easting E坐标
     * @return E坐标
     */
    public static double eastingWithinZone(double easting) {
        int tmp;
        try {
            tmp = leadingTwoDigits((int) easting);
        } catch (NumberFormatException numberFormatException) {
            return 0;
        }
        // Subtracts the leading two digits times one million, so 38500000 becomes 500000. The
        // above-999999 test that zoneOf makes is not repeated here.
        return (easting - (tmp * 1000000));
    }
}
