/*
 * Immutable request from the waypoint screen: mapInfo and both lists are stored as given, without
 * copies or checks.
 */
package dto;

import java.util.List;

import app.map.util.MapInfo;

/** What the waypoint screen saves: file, point, texts, icon, the map point, fields and photos. */
public final class SavePointRequest {
    /**
     * fileId and pointId are boxed, so either can be null; nothing here decides what null means.
     */
    public final Long fileId;
    public final Long pointId;
    public final String name;
    public final String remark;
    public final String mapId;
    public final String note;
    public final Integer serial;
    public final MapInfo mapInfo;
    public final List<FieldEntry> entries;
    public final List<String> picturePaths;

    public SavePointRequest(Long fileId, Long pointId, String name, String remark, String mapId,
                            String note, Integer serial, MapInfo mapInfo,
                            List<FieldEntry> entries, List<String> picturePaths) {
        this.fileId = fileId;
        this.pointId = pointId;
        this.name = name;
        this.remark = remark;
        this.mapId = mapId;
        this.note = note;
        this.serial = serial;
        this.mapInfo = mapInfo;
        this.entries = entries;
        this.picturePaths = picturePaths;
    }
}
