package geo;

import com.amap.api.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 几何相关计算。
 */
public abstract class GeoUtils {


    /**
     * 计算多边形面积
     *
     * @param list 多边形顶点列表
     * @return 多边形面积
     */
    public static double area(List list) {
        // Shoelace formula over the vertices in list order; the modulo joins the last vertex back
        // to the first. Every element must be a PlanePoint or the cast fails. An empty list gives
        // 0.
        int size = list.size();
        double s = 0;
        for (int i = 0; i < size; i++) {
            s += ((PlanePoint) list.get(i)).x * ((PlanePoint) list.get((i + 1) % size)).y - ((PlanePoint) list.get(i)).y * ((PlanePoint) list.get((i + 1) %
                    size)).x;
        }
        s = s / 2;
        // The signed sum is negative for clockwise order, so taking the magnitude makes the result
        // independent of winding. Example: (0,0),(1,0),(1,1),(0,1) sums to 2, giving area 1.
        return (s < 0 ? -s : s);


    }

    /**
     * 计算两点的距离及方位角
     *
     * @param x0 点A经度
     * @param y0 点A纬度
     * @param x1 点B经度
     * @param y1 点B纬度
     * @return double[0]代表距离，double[1]代表方位角
     */
    public static double[] distanceAndBearing(double x0, double y0, double x1, double y1) {
        double[] ret = new double[2];
        double dx = x1 - x0;
        double dy = y1 - y0;
        ret[0] = Math.hypot(dx, dy);
        // Angle is counterclockwise from the +x axis in degrees, in [0, 360). Example: dx=1, dy=1
        // gives 45; dx=1, dy=-1 gives 315; dx=-1, dy=1 gives 135.
        ret[1] = (Math.toDegrees(Math.atan2(dy, dx)) + 360.0) % 360.0;
        return ret;
    }

    /**
     * 根据距离及方位角计算点C坐标
     *
     * @param x0      起点经度
     * @param y0      起点纬度
     * @param az      方位角
     * @param distance 距离
     * @return double[0]代表点C经度，double[1]代表点C纬度
     */
    public static double[] offsetPoint(double x0, double y0, double az, double distance) {
        double[] ret = new double[2];
        // Uses the same angle convention as distanceAndBearing: cos drives x and sin drives y, in
        // the input's own units with no projection. Example: az=90 changes only y.
        ret[0] = x0 + Math.cos(Math.toRadians(az)) * distance;
        ret[1] = y0 + Math.sin(Math.toRadians(az)) * distance;
        return ret;
    }

    /**
     * 用于两点间距离显示
     *
     * @param distance 距离（米）
     * @return 显示文字
     */
    public static String formatDistance(double distance) {
        DecimalFormat decimalFormat;
        // From 1000 m upward the value is shown in km with three decimals. Example: 1500 gives
        // "距离:1.500km  ", and 12.34 gives "距离:12.3m  ". The two trailing spaces are part of the
        // text.
        if (distance >= 1000) {
            decimalFormat = new DecimalFormat("0.000");
            String p2 = decimalFormat.format(distance / 1000);
            return "距离:" + p2 + "km  ";
        } else {
            decimalFormat = new DecimalFormat("0.0");
            String p2 = decimalFormat.format(distance);
            return "距离:" + p2 + "m  ";
        }
    }

    /**
     * 获取某个点的外接四点
     *
     * @param latLng 中心点
     * @param range  距离（米）
     * @return 四个点
     */
    public static List<LatLng> boundingCorners(LatLng latLng, double range) {
        // Corners are added west, north, east, south. Each lies range metres from the center on
        // the projected grid. The center's own longitude is the central meridian, so the series is
        // evaluated near zero offset.
        List<LatLng> latLngs = new ArrayList<>();
        //east lng
        //west -lng
        //north lat
        //south -lat
        double[] metersPoint = GaussKruger.project(latLng.latitude, latLng.longitude, latLng.longitude);
        double x = metersPoint[0];
        double y = metersPoint[1];
        double[] west = GaussKruger.inverseProject(x - range, y, latLng.longitude);
        double[] north = GaussKruger.inverseProject(x, y + range, latLng.longitude);
        double[] east = GaussKruger.inverseProject(x + range, y, latLng.longitude);
        double[] south = GaussKruger.inverseProject(x, y - range, latLng.longitude);
        latLngs.add(new LatLng(west[0], west[1]));
        latLngs.add(new LatLng(north[0], north[1]));
        latLngs.add(new LatLng(east[0], east[1]));
        latLngs.add(new LatLng(south[0], south[1]));
        return latLngs;
    }

    /**
     * 圆周上的点（逆时针，每 5 度一个）
     *
     * @param center 圆心
     * @param radius 半径（米）
     * @return 圆周点
     */
    public static List<LatLng> circlePoints(LatLng center, double radius) {
        // Same grid as boundingCorners: the center's longitude is the central meridian.
        List<LatLng> latLngs = new ArrayList<>();
        double[] c = GaussKruger.project(center.latitude, center.longitude, center.longitude);
        for (int i = 0; i < 72; i++) {
            double a = Math.toRadians(i * 5.0);
            double[] p = GaussKruger.inverseProject(c[0] + Math.cos(a) * radius, c[1] + Math.sin(a) * radius, center.longitude);
            latLngs.add(new LatLng(p[0], p[1]));
        }
        return latLngs;
    }
}
