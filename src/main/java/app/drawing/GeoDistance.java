/*
 * Static geometry on longitude and latitude pairs given in degrees. greatCircleDistance returns a
 * spherical law-of-cosines distance as a BigDecimal. segmentDistance builds on it to measure from
 * a point to a segment.
 */
package app.drawing;

import java.math.BigDecimal;

public abstract class GeoDistance
{
    // Distance from a point to a segment; the triangle height comes from Heron's formula.
    public static double segmentDistance(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, double paramDouble5, double paramDouble6)
    {
        // The end tests project in raw degree space: a non-positive dot product puts the point
        // behind the first end, and one at least the squared length puts it beyond the second; the
        // nearer end's distance is then returned.
        double d1 = paramDouble5 - paramDouble3;
        double d2 = paramDouble6 - paramDouble4;
        double d3 = d1 * (paramDouble1 - paramDouble3) + d2 * (paramDouble2 - paramDouble4);
        if (d3 <= 0.0D)
            return greatCircleDistance(paramDouble1, paramDouble2, paramDouble3, paramDouble4).doubleValue();
        if (d3 >= d1 * d1 + d2 * d2)
            return greatCircleDistance(paramDouble1, paramDouble2, paramDouble5, paramDouble6).doubleValue();
        BigDecimal localBigDecimal1 = greatCircleDistance(paramDouble1, paramDouble2, paramDouble3, paramDouble4);
        BigDecimal localBigDecimal2 = greatCircleDistance(paramDouble1, paramDouble2, paramDouble5, paramDouble6);
        BigDecimal localBigDecimal3 = greatCircleDistance(paramDouble3, paramDouble4, paramDouble5, paramDouble6);
        // s is half the perimeter; Heron gives the area as sqrt(s(s-a)(s-b)(s-c)), and the height
        // over base c is 2 * area / c. Rounding mode 6 is half-even, and c is nonzero here because
        // a zero-length segment returns early.
        BigDecimal localBigDecimal4 = localBigDecimal1.add(localBigDecimal2).add(localBigDecimal3).divide(new BigDecimal(2), 6);
        double d4 = Math.sqrt(localBigDecimal4.multiply(localBigDecimal4.subtract(localBigDecimal3).multiply(localBigDecimal4.subtract(localBigDecimal1).multiply(localBigDecimal4.subtract(localBigDecimal2)))).doubleValue());
        return new BigDecimal(d4).multiply(new BigDecimal(2)).divide(localBigDecimal3, 6).doubleValue();
    }

    // Great-circle distance in kilometres between (lon1, lat1) and (lon2, lat2).
    public static BigDecimal greatCircleDistance(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4)
    {
        // Degrees become radians by multiplying by pi/180; the arguments are (lon1, lat1, lon2,
        // lat2).
        double d1 = paramDouble1 * 0.017453292519943295D;
        double d2 = paramDouble3 * 0.017453292519943295D;
        double d3 = paramDouble2 * 0.017453292519943295D;
        double d4 = paramDouble4 * 0.017453292519943295D;
        // Identical points return 0 without going through acos.
        if (d2 == d1 && d3 == d4)
            return new BigDecimal(0);
        // The central angle from the cosine law is multiplied by 6378.0.
        return new BigDecimal(Math.acos(Math.sin(d3) * Math.sin(d4) + Math.cos(d3) * Math.cos(d4) * Math.cos(d2 - d1)) * 6378.0D);
    }
}
