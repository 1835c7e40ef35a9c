package app.coordinate;

import app.circle.model.RoomPoint;
import app.map.util.MapInfo;

public abstract class PointConverter {
    /**
     * endTime comes from the caller rather than the point, while startTime is copied from the
     * point. The activity field is always the same fixed string.
     */
    public static MapInfo toPointData(long endTime, RoomPoint point) {
        MapInfo mapInfo = new MapInfo();
        mapInfo.setActivity("datananageractivty");
        mapInfo.setName(point.name);
        mapInfo.setImagePath(point.imagePath);
        mapInfo.setUrl(point.url);
        mapInfo.setContact(point.contact);
        mapInfo.setTag(point.tag);
        mapInfo.setMapName(point.mapName);
        mapInfo.setMapType(point.mapType);
        mapInfo.setTitle(point.title);
        mapInfo.setStartTime(point.startTime);
        mapInfo.setEndTime(endTime);
        return mapInfo;
    }
}
