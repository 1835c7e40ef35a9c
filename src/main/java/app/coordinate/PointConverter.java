/*
 * Copies a RoomPoint into a MapInfo by reusing its generic fields: contact/tag get the GCJ
 * latitude/longitude, mapName/mapType the WGS pair, title gets point.longitude, and startTime gets
 * the point id.
 */
package app.coordinate;

import app.circle.model.RoomPoint;
import app.map.util.MapInfo;

public abstract class PointConverter {
    public static MapInfo toPointData(long endTime, RoomPoint point) {
        MapInfo mapInfo = new MapInfo();
        mapInfo.setActivity("datananageractivty");
        mapInfo.setImagePath(point.name);
        mapInfo.setUrl(point.describe);
        mapInfo.setContact(point.gcjLatitude);
        mapInfo.setTag(point.gcjLongitude);
        mapInfo.setMapName(point.wgsLatitude);
        mapInfo.setMapType(point.wgsLongitude);
        mapInfo.setTitle(point.longitude);
        mapInfo.setStartTime(point.id);
        mapInfo.setEndTime(endTime);
        return mapInfo;
    }
}
