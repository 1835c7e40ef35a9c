/*
 * Distance helpers for longitude/latitude pairs in degrees: a great-circle distance in kilometres
 * on a sphere of radius 6378, and a point-to-segment distance built on top of it.
 */
package com.zalronex.coordinatemap.Measure;

import java.math.BigDecimal;

public class MapUtil {
    /**
     * 计算两经纬度距离
     *
     * @param x  点1经度
     * @param y  点1纬度
     * @param x1 点2经度
     * @param y1 点2纬度
     **/
    public static BigDecimal calculateLineDistance(double x, double y, double x1, double y1) {
        // 纬度
        double lat1 = Double.parseDouble(y + "") * 0.017453292519943295;
        // Each coordinate is multiplied by π/180 to turn degrees into radians.
        double lat2 = Double.parseDouble(y1 + "") * 0.017453292519943295;
        // 经度
        double lon1 = Double.parseDouble(x + "") * 0.017453292519943295;
        double lon2 = Double.parseDouble(x1 + "") * 0.017453292519943295;
        //地球半径
        BigDecimal R = new BigDecimal(6378);
        // Identical points return zero directly, because rounding in the acos argument can push it
        // just above 1 and give NaN; other points use the spherical law of cosines, with the
        // central angle multiplied by R in km.
        if (lon2 == lon1 && lat2 == lat1) {
            return new BigDecimal(0);
        } else {
            //两点间距离 km，如果想要米的话，结果*1000就可以了
            BigDecimal result = new BigDecimal(Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)) * R.doubleValue());
            return result;
        }
    }

    /**
     * 判断一个点到一条线段的垂线距离
     *
     * @param pX  点的X值
     * @param pY  点的Y值
     * @param x1  线段的X值1
     * @param y1  线段的Y值1
     * @param x2  线段的X值2
     * @param y2  线段的Y值2
     * @return 返回垂线距离
     */
    public static double PointToSegDist(double pX, double pY, double x1, double y1, double x2, double y2) {
        //点到线段两端点的距离
        BigDecimal a, b;
        // cross is the dot product of the segment vector and the vector from the first end to the
        // point, in raw degrees; zero or less means the foot of the perpendicular lies at or
        // before (x1,y1), so that end is nearest.
        double cross = (x2 - x1) * (pX - x1) + (y2 - y1) * (pY - y1);
        if (cross <= 0) {
            return calculateLineDistance(pX, pY, x1, y1).doubleValue();
        }
        double d2 = (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
        // d2 is the squared segment length, so cross at or above it means the foot lies at or
        // beyond (x2,y2).
        if (cross >= d2) {
            return calculateLineDistance(pX, pY, x2, y2).doubleValue();
        }
        a = calculateLineDistance(pX, pY, x1, y1);
        b = calculateLineDistance(pX, pY, x2, y2);
        BigDecimal c = calculateLineDistance(x1, y1, x2, y2);
        // Between the ends, Heron's formula gives the triangle area from its three sides, and the
        // height is 2 × area / c; e.g. sides a=3, b=4, c=5 give s=6, area 6 and height 2.4.
        BigDecimal p = a.add(b).add(c);
        BigDecimal b4 = p.divide(new BigDecimal(2), 6);
        // Math.max keeps rounding from passing a negative value to sqrt when the three points are
        // nearly collinear.
        BigDecimal b5 = new BigDecimal(Math.sqrt(Math.max(0d, b4.multiply((b4.subtract(c)).multiply((b4.subtract(a)).multiply((b4.subtract(b))))).doubleValue())));
        BigDecimal b1 = b5.multiply(new BigDecimal(2));
        BigDecimal b2 = b1.divide(c, 6);
        return b2.doubleValue();
    }
}
