/*
 * Feeds DrawPath objects built from latitude/longitude pairs to AreaDistanceFormatter and matches
 * its readout and warning strings. Type 1 paths are read as lines and type 2 paths as areas.
 */
package com.zalronex.coordinatemap.mainmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.drawing.DrawPath;
import app.drawing.GeoPoint;
import app.map2.AreaDistanceFormatter;

/** The measure readout — metres/kilometres for a line, square metres and mu for an area, and the minimum point counts. */
public class MeasureTextTest {

    /**
     * Builds a path of the given type with one GeoPoint per {latitude, longitude} pair, added in
     * array order.
     */
    private static DrawPath path(int type, double[][] points) {
        DrawPath path = new DrawPath();
        path.setType(type);
        for (double[] p : points) {
            GeoPoint point = new GeoPoint();
            point.setLatitude(p[0]);
            point.setLongitude(p[1]);
            path.addPoint(point);
        }
        return path;
    }

    @Test
    public void lineAndAreaReadouts() {
        AreaDistanceFormatter formatter = new AreaDistanceFormatter();
        // A one-point line has no length, so the readout is zero metres.
        assertEquals("距离为：0米", formatter.getMeasurementText(path(1, new double[][]{{30, 120}})));
        // 0.01 degree of latitude is about 1112 m: shown in kilometres with three decimals.
        String line = formatter.getMeasurementText(path(1, new double[][]{{30, 120}, {30.01, 120}}));
        assertTrue(line, line.matches("距离为1\\.11\\d千米"));
        assertEquals("当前仅剩 1 个端点，至少 2 个端点才能保存为线段",
                formatter.getShapeWarning(path(1, new double[][]{{30, 120}})));

        // Two points enclose nothing, so the area is zero.
        assertEquals("面积为：0平方米", formatter.getMeasurementText(path(2, new double[][]{{30, 120}, {30.001, 120}})));
        // A right triangle of about 111 m x 96 m: about 5350 m², about 8 mu.
        String area = formatter.getMeasurementText(path(2, new double[][]{{30, 120}, {30.001, 120}, {30, 120.001}}));
        // With one mu as 666.7 m², 5350 m² gives about 8.02 mu, which matches the mu figure with
        // four decimals.
        assertTrue(area, area.matches("面积为：53\\d\\d\\.\\d平方米\\(8\\.\\d{4}亩\\)"));
    }
}
