/*
 * Maps a latitude/longitude pair tagged with a source datum code (0=WGS84, 1=BD09, 2=GCJ02) to an
 * AMap LatLng in a target datum, calling CoordTransform's point conversions. Each method switches
 * on the code, and a point already in the target datum is copied unchanged. BD09 reaches WGS84
 * through GCJ02 inside CoordTransform, while WGS84 reaches BD09 through GCJ02 here. Unknown codes
 * give null in the three plain to- methods and (0,0) in the two helpers below. No state is kept,
 * so calls may run in any order.
 */
package geo;

import app.circle.model.RoomPoint;

import com.amap.api.maps.model.LatLng;

/**
 * 统一的坐标转换方法。
 * <p>
 * 基准坐标系：0=WGS84，1=BD09，2=GCJ02。
 */
public abstract class CoordConverter {

    /**
     * 当前位置，转换成百度坐标系。
     *
     * @param lat        纬度
     * @param lng        经度
     * @param rawCoordSy 基准坐标系。0=WGS84，1=BD09，2=GCJ02
     * @return LatLng 百度坐标系的坐标
     */
    public static LatLng toBd09(double lat, double lng, int rawCoordSy) {
        CoordTransform.Point2 p;
        switch (rawCoordSy) {
            case 0: // WGS84
                // Two steps: WGS84 to GCJ02, then GCJ02 to BD09. Points outside CoordTransform's
                // China box skip only the first step, so they still get the BD09 shift.
                p = CoordTransform.gcj02ToBd09(CoordTransform.wgs84ToGcj02
                        (new CoordTransform.Point2(lat, lng)));
                return new LatLng(p.lat, p.lng);
            case 1: // BD09
                return new LatLng(lat, lng);
            case 2: // GCJ02
                p = CoordTransform.gcj02ToBd09(new CoordTransform.Point2(lat, lng));
                return new LatLng(p.lat, p.lng);
            default:
                // Any code other than 0, 1 or 2 yields null, so the result must be checked before
                // its latitude or longitude is read.
                return null;
        }
    }

    /**
     * 当前位置，转换成高德地图坐标系。<br/>
     * @param lat        纬度
     * @param lng        经度
     * @param rawCoordSy 基准坐标系。0=WGS84，1=BD09，2=GCJ02
     * @return LatLng GCJ02坐标
     */
    public static LatLng toGcj02(double lat, double lng, int rawCoordSy) {
        CoordTransform.Point2 p;
        switch (rawCoordSy) {
            case 0: // WGS84
                p = CoordTransform.wgs84ToGcj02(new CoordTransform.Point2(lat, lng));
                return new LatLng(p.lat, p.lng);
            case 1: // BD09
                // There is no China-box test on this path; the BD09 rotation and offset are undone
                // for every point.
                p = CoordTransform.bd09ToGcj02(new CoordTransform.Point2(lat, lng));
                return new LatLng(p.lat, p.lng);
            case 2: // GCJ02
                return new LatLng(lat, lng);
            default:
                return null;
        }
    }

    /**
     * 当前位置，转换成WGS-84坐标系。<br/>
     * @param lat        纬度
     * @param lng        经度
     * @param rawCoordSy 基准坐标系。0=WGS84，1=BD09，2=GCJ02
     * @return LatLng WGS84坐标
     */
    public static LatLng toWgs84(double lat, double lng, int rawCoordSy) {
        CoordTransform.Point2 p;
        switch (rawCoordSy) {
            case 0: // WGS84
                return new LatLng(lat, lng);
            case 1: // BD09
                p = CoordTransform.bd09ToWgs84(new CoordTransform.Point2(lat, lng));
                return new LatLng(p.lat, p.lng);
            case 2: // GCJ02
                // The inverse is approximate: the GCJ02 offset is computed at the GCJ02 point
                // itself and subtracted once, so the result is off by however much the offset
                // changes between the two points.
                p = CoordTransform.gcj02ToWgs84(new CoordTransform.Point2(lat, lng));
                return new LatLng(p.lat, p.lng);
            default:
                return null;
        }
    }

    /**
     * 0 时原样返回，2 时按WGS84转为GCJ02，其余返回(0,0)。
     */
    public static LatLng toGcj02IfNeeded(double lat, double lng, int rawCoordSy) {
        // The result is (0,0) for code 1 and for any code outside 0–2, because no case replaces
        // it.
        LatLng p = new LatLng(0, 0);
        switch (rawCoordSy) {
            case 0: // WGS84
                p = new LatLng(lat, lng);
                break;
            case 1: // BD09

                break;
            case 2: // GCJ02
                // The input goes through the WGS84-to-GCJ02 transform, so a point outside the
                // China box comes back unchanged.
                CoordTransform.Point2 p0 = CoordTransform.wgs84ToGcj02(new CoordTransform.Point2(lat, lng));
                p = new LatLng(p0.lat, p0.lng);
                break;
        }
        return p;
    }

    /**
     * 根据情况，输出对应的点。
     * @param p          坐标数据，为空时返回(0,0)
     * @param rawCoordSy 目标坐标系。0=WGS84，2=GCJ02，其余返回(0,0)
     * @return 对应坐标系的点
     */
    public static LatLng toLatLngFromModel(RoomPoint p, int rawCoordSy) {
        // Starts as (0,0), which is what is returned for a null model, for code 1 and for unknown
        // codes.
        LatLng latLng = new LatLng(0, 0);
        if(p == null) {
            return latLng;
        }
        switch (rawCoordSy) {
            case 0: // WGS84
                // Stored WGS84 values win. Only when wgsLatitude is null is the GCJ02 pair
                // converted with the approximate inverse. Only the latitude is tested, and the
                // longitude is read alongside it.
                if(p.wgsLatitude != null) {
                    latLng = new LatLng(Double.valueOf(p.wgsLatitude), Double.valueOf(p.wgsLongitude));
                } else {
                    CoordTransform.Point2 p0 = CoordTransform.gcj02ToWgs84(new CoordTransform.Point2(Double.valueOf(p.gcjLatitude), Double.valueOf(p.gcjLongitude)));
                    latLng = new LatLng(p0.lat, p0.lng);
                }
                break;
            case 1: // BD09

                break;
            case 2: // GCJ02
                // Mirrors the WGS84 branch: stored GCJ02 values come first, otherwise the WGS84
                // pair is shifted forward.
                if(p.gcjLatitude != null) {
                    latLng = new LatLng(Double.valueOf(p.gcjLatitude), Double.valueOf(p.gcjLongitude));
                } else {
                    CoordTransform.Point2 p0 = CoordTransform.wgs84ToGcj02(new CoordTransform.Point2(Double.valueOf(p.wgsLatitude), Double.valueOf(p.wgsLongitude)));
                    latLng = new LatLng(p0.lat, p0.lng);
                }

                break;
        }
        return latLng;
    }
}
