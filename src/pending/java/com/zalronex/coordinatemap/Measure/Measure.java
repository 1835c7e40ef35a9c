/*
 * Turns stored polygons and polylines into MeasureDistance objects and finds which stored shape a
 * tapped map point hits. setMeasuerParcel copies name, styling and points, converting the stored
 * point string with StringToPoint for the given coordinate type. getAreaMear and getline look
 * shapes up by id through data, convert each, then test it with a ray-crossing test or MapUtil's
 * point-to-segment distance, returning the first match in id order or null.
 */
package com.zalronex.coordinatemap.Measure;

import com.amap.api.maps.model.LatLng;
import com.zalronex.coordinatemap.Activity.data;
import com.zalronex.coordinatemap.Class.StringToPoint;
import com.zalronex.greendao.SqlPolygon;
import com.zalronex.greendao.SqlPolyline;

import java.util.List;

public class Measure {
    /**
     * Style fields are copied only when the stored value is non-null, so a null colour or width
     * leaves whatever MeasureDistance already holds.
     */
    public static MeasureDistance setMeasuerParcel(SqlPolygon polygon, int cootype) {
        MeasureDistance distance = new MeasureDistance();
        distance.setId(polygon.getId());
        distance.setName(polygon.getName());
        distance.setDescribe(polygon.getDescribe());
        distance.setCoortype(cootype);
        if (polygon.getInnercolor() != null) {
            distance.setFillcolor(polygon.getInnercolor());
        }
        if (polygon.getWidth() != null) {
            distance.setLinewidth(polygon.getWidth());
        }
        if (polygon.getColor() != null) {
            distance.setLineColor(polygon.getColor());
        }
        // Type 2 marks an area, matching PointSyle.POLYGON; the polyline overload sets 1, matching
        // PointSyle.LINE.
        distance.setType(2);
        List<LatLng> list = StringToPoint.getGdPoints(polygon.getPoints(), cootype);
        for (int i = 0; i < list.size(); i++) {
            MeasurePoint point = new MeasurePoint();
            point.setLat(list.get(i).latitude);
            point.setLon(list.get(i).longitude);
            distance.addPoint(point);
        }
        return distance;
    }

    public static MeasureDistance setMeasuerParcel(SqlPolyline polygon, int cootype) {
        MeasureDistance distance = new MeasureDistance();
        distance.setId(polygon.getId());
        distance.setName(polygon.getName());
        distance.setCoortype(cootype);
        distance.setDescribe(polygon.getDescribe());
        distance.setType(1);
        if (polygon.getWidth() != null) {
            distance.setLinewidth(polygon.getWidth());
        }
        if (polygon.getColor() != null) {
            distance.setLineColor(polygon.getColor());
        }
        List<LatLng> list = StringToPoint.getGdPoints(polygon.getPoints(), cootype);
        for (int i = 0; i < list.size(); i++) {
            MeasurePoint point = new MeasurePoint();
            point.setLat(list.get(i).latitude);
            point.setLon(list.get(i).longitude);
            distance.addPoint(point);
        }
        return distance;
    }

    /**
     * 判断测点是否在多边形内。
     *
     * @param polygonPoints 多边形坐标点列表。
     * @param point         测点。
     */
    public static boolean isPolygonContainsPoint(List<LatLng> polygonPoints, LatLng point) {
        int nCross = 0;
        // Casts a ray from the point toward larger latitudes and counts the edges it crosses; an
        // odd count means inside. An empty list runs no loop and returns false.
        for (int i = 0; i < polygonPoints.size(); i++) {
            LatLng p1 = polygonPoints.get(i);
            // The modulo pairs the last vertex with the first, so the ring closes without
            // repeating the first point.
            LatLng p2 = polygonPoints.get((i + 1) % polygonPoints.size());
            // 取多边形任意一个边,做测点的水平延长线,求解与当前边的交点个数

            // p1p2是水平线段,要么没有交点,要么有无限个交点
            if (p1.longitude == p2.longitude)
                continue;
            // 交点在p1p2延长线上
            if (point.longitude < Math.min(p1.longitude, p2.longitude))
                continue;
            // 交点在p1p2延长线上
            if (point.longitude >= Math.max(p1.longitude, p2.longitude))
                continue;

            // 求交点的X坐标
            double x = (double) (point.longitude - p1.longitude) * (double) (p2.latitude - p1.latitude)
                    / (double) (p2.longitude - p1.longitude) + p1.latitude;
            // 只统计单边交点
            if (x > point.latitude) {
                // Only edges whose longitude range holds the point count; the range includes its
                // lower end and excludes its upper end, so a shared vertex counts once, e.g. at
                // longitude 10 the edge spanning 10 to 12 counts but the one spanning 8 to 10 does
                // not.
                nCross++;
            }
        }
        // 单边交点为偶数，点在多边形之外
        return (nCross % 2 == 1);
    }

    /**
     * 根据测点获取测量面数据
     *
     * @param Latitude  测点纬坐标
     * @param Longitude 测点经坐标
     * @param ids       面id数据
     * @param cootype   坐标系类型
     */
    public static MeasureDistance getAreaMear(Double Latitude, Double Longitude, List<Long> ids,int cootype) {
        LatLng latLng = new LatLng(Latitude, Longitude);
        for (int p = 0; p < ids.size(); p++) {
            SqlPolygon polygon = data.findPolyGonByID(ids.get(p));
            if (polygon != null) {
                MeasureDistance distance = setMeasuerParcel(polygon,cootype);
                // On a hit a fresh MeasureDistance is built from the same polygon and returned.
                if (isPolygonContainsPoint(distance.getCurPoints(), latLng)) {
                    return setMeasuerParcel(polygon,cootype);
                }
            }
        }
        // Null means no listed polygon contains the point, including when ids is empty or no id
        // resolves to a stored polygon.
        return null;
    }

    /**
     * 根据测点获取测量线实体类
     *
     * @param Latitude  测点纬坐标
     * @param Longitude 测点经坐标
     * @param ids       线id数据
     * @param scale     当前地图的缩放比例尺
     * @param cootype   当前地图的坐标系类型
     */
    public static MeasureDistance getline(Double Latitude, Double Longitude, List<Long> ids, float scale,int cootype) {
        for (int p = 0; p < ids.size(); p++) {
            SqlPolyline polygon = data.findPolyLineByID(ids.get(p));
            if (polygon != null) {
                MeasureDistance distance = setMeasuerParcel(polygon,cootype);
                List<LatLng> curPoints = distance.getCurPoints();
                // Each consecutive pair of points is one segment, so a line with fewer than two
                // points is never matched.
                for (int i = 0; i < curPoints.size() - 1; i++) {
                    // Longitudes go in as x and latitudes as y, the order calculateLineDistance
                    // expects; d comes back in kilometres.
                    double d = MapUtil.PointToSegDist(Longitude, Latitude, curPoints.get(i).longitude
                            , curPoints.get(i).latitude,
                            curPoints.get(i + (1)).longitude,
                            curPoints.get(i + (1)).latitude);
                    // d*1000 turns kilometres into metres before dividing by scale, and the cast
                    // truncates; e.g. d = 0.05 km with scale 2 gives 25, under 30, so this line is
                    // returned.
                    int b = (int) ((d * 1000) / scale);
                    if (b < 30) {
                        return setMeasuerParcel(polygon,cootype);
                    }
                }
            }

        }
        // Null when no segment of any listed line falls under the threshold.
        return null;
    }
}
