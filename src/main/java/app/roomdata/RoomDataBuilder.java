/*
 * Converts between the room files and points stored through the `data` class and the DTOs the
 * caller works with; all methods are static. A file carries field labels (mail, phone and ten
 * custom slots), and each point carries the matching values. buildEntries zips the labels and
 * values into FieldEntry pairs for display, and applyEntries writes an edited list back.
 * buildPointInfo and saveRoomPoint pick a mode from the MapInfo activity string: "mainactivity"
 * means a new point built from the map coordinates, and anything else means an existing point
 * whose id comes from getStartTime(). Opening or creating a file also makes it the current file in
 * `data`.
 */
package app.roomdata;

import com.zalronex.coordinatemap.Activity.data;

import geo.CoordTransform;
import geo.DmsConverter;

import dto.FieldEntry;
import dto.FileResult;
import dto.FileSummary;
import dto.PointInfo;
import dto.SavePointRequest;
import dto.SaveResult;

import app.circle.model.RoomFile;
import app.circle.model.RoomPoint;

import app.map.util.MapInfo;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class RoomDataBuilder {
    /**
     * Drops entries whose label is null or blank and turns a null value into "", so callers never
     * see empty labels or null values.
     */
    private static void addEntry(List target, String type, String value) {
        if (type == null || type.trim().isEmpty()) {
            return;
        }

        target.add(new FieldEntry(type, value == null ? "" : value));
    }

    /**
     * Writes an edited entry list into the file's labels and the point's values; it does nothing
     * if any argument is null.
     */
    private static void applyEntries(RoomFile file, RoomPoint point, List entries) {
        if (file == null || point == null || entries == null) {
            return;
        }

        int index = 1; // 自定义字段序号，从 1 开始

        for (FieldEntry entry : (List<FieldEntry>) entries) {
            // Null entries and entries without a label are skipped and use up no custom slot.
            if (entry == null || entry.label == null) {
                continue;
            }

            // 电话、邮箱写入固定字段，其余依次写入 10 个自定义字段槽位
            switch (entry.label) {
                // The file stores the label text itself, so buildEntries later emits this label
                // again and a round trip lands back in this case.
                case "电话":
                    file.phone = entry.label;
                    point.phone = entry.value;
                    break;
                case "邮箱":
                    file.mail = entry.label;
                    point.mailbox = entry.value;
                    break;
                default:
                    // 自定义字段按1-10的顺序映射
                    switch (index) {
                        case 1:
                            file.data1  = entry.label;
                            point.data1 = entry.value;
                            break;
                        case 2:
                            file.data2  = entry.label;
                            point.data2 = entry.value;
                            break;
                        case 3:
                            file.data3  = entry.label;
                            point.data3 = entry.value;
                            break;
                        case 4:
                            file.data4  = entry.label;
                            point.data4 = entry.value;
                            break;
                        case 5:
                            file.data5  = entry.label;
                            point.data5 = entry.value;
                            break;
                        case 6:
                            file.data6  = entry.label;
                            point.data6 = entry.value;
                            break;
                        case 7:
                            file.data7  = entry.label;
                            point.data7 = entry.value;
                            break;
                        case 8:
                            file.data8  = entry.label;
                            point.data8 = entry.value;
                            break;
                        case 9:
                            file.data9  = entry.label;
                            point.data9 = entry.value;
                            break;
                        case 10:
                            file.data10  = entry.label;
                            point.data10 = entry.value;
                            break;
                    }
                    // The slot counter moves on even past 10, so an eleventh or later custom entry
                    // matches no case and is dropped. Slots beyond the last supplied entry keep
                    // their earlier label and value. For example, entries [A, 电话, B] put A in
                    // data1 and B in data2.
                    index++;
                    break;
            }
        }
    }

    /**
     * Looks up the file only for a positive id and makes a found file current. An unknown or
     * missing id yields a result with no selected file, an empty entry list and a null error.
     */
    public static FileResult loadRoomInfo(Long selectedFileId, Long preferredPointId) {
        RoomFile file = null;
        if (selectedFileId != null && selectedFileId > 0) {
            file = data.findRoomFileById(selectedFileId);
        }
        if (file != null) {
            data.setCurrentFileId(file.id);
        }
        return buildFileResult(file, preferredPointId, null);
    }

    /**
     * Gathers display data for one map point. A null MapInfo returns an empty file list and an
     * error. In "mainactivity" mode the point is built from the map coordinates and nothing is
     * loaded. Otherwise the point is loaded by getStartTime(); if it is missing, the result
     * carries an error, no file and no entries, but the coordinate text and lat/lng are still
     * filled.
     */
    public static PointInfo buildPointInfo(MapInfo mapInfo, String decimalDisplayMode) {
        List files = new ArrayList();
        RoomPoint point = null;
        List entries = new ArrayList();
        List pictures = new ArrayList();

        if (mapInfo == null) {
            return new PointInfo(toFileSummaries(files), null, null,
                    "", "", "", "",
                    "", "", 1,
                    null, null,
                    entries, pictures,
                    "点位参数无效");
        }

        RoomFile file = data.getCurrentRoomFile();
        files = data.getAllRoomFiles();
        RoomFile fallback = data.getDefaultRoomFile();
        Long roomPointId = null;
        String roomShortName = "";
        String roomPhone = "";
        String pointNote = "";
        String mapId = "";
        String createTime = "";
        Integer roomSerial = 1;
        String error = null;
        boolean noteMapping = "mainactivity".equals(mapInfo.getActivity());

        if (noteMapping) {
            point = toPointData(mapInfo);
            // A new point is shown under the current file, or under the default file when there is
            // no current one.
            file = file != null ? file : fallback;
            roomSerial = file != null && file.markerId != null ? file.markerId : 1;
            roomPointId = point.id;
            pointNote = RoomDataBuilder.nullToEmpty(mapInfo.getUrl());
            mapId = RoomDataBuilder.nullToEmpty(mapInfo.getMapId());
            // A point that is not stored yet shows the present time as its creation time.
            createTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM)
                    .format(new Date());
        } else {
            point = data.findRoomPointDataById(mapInfo.getStartTime());
            if (point == null) {
                error = "点位不存在或已被删除";
                file = null;
            } else {
                // Lookup order is the point's own positive fileId, then a positive getEndTime()
                // used as a file id, then the current file read above. A failed lookup in either
                // of the first two steps leaves file null, so the default file is used and the
                // current one is skipped.
                if (point.fileId != null && point.fileId > 0) {
                    file = data.findRoomFileById(point.fileId);
                } else if (mapInfo.getEndTime() > 0) {
                    file = data.findRoomFileById(mapInfo.getEndTime());
                }
                file = file != null ? file : fallback;
                // Serial prefers the point's markerId, then the file's, then 1.
                roomSerial = point.markerId != null ? point.markerId : ((file != null && file.markerId != null) ? file.markerId : 1);
                roomPointId = point.id;
                // Reads back the fields saveRoomPoint writes: describe holds the remark, altitude
                // the note and address the map id.
                roomShortName = RoomDataBuilder.nullToEmpty(point.name);
                roomPhone = RoomDataBuilder.nullToEmpty(point.describe);
                pointNote = RoomDataBuilder.nullToEmpty(point.altitude);
                mapId = RoomDataBuilder.nullToEmpty(point.address);
                createTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM)
                        .format(point.createTime != null ? point.createTime : new Date());
                pictures = loadPicturePaths(point);
            }
        }

        // The text uses the raw mapName/mapType values, while latitude and longitude may come from
        // contact/tag or a converted pair, so the two can differ.
        String primaryText = formatCoordinates(mapInfo, decimalDisplayMode);
        Double[] coordinates = parseCoordinates(mapInfo);
        Double latitude = coordinates[0];
        Double longitude = coordinates[1];
        // With no file, as in the error case, this is empty; for a new point the labels are paired
        // with the values of that unsaved point.
        entries = buildEntries(file, point);
        return new PointInfo(
                toFileSummaries(files),
                toFileSummary(file),
                roomPointId,
                roomShortName,
                roomPhone,
                mapId,
                pointNote,
                createTime,
                primaryText,
                roomSerial,
                latitude,
                longitude,
                entries,
                pictures,
                error);
    }

    /**
     * Lists all files and pairs the given file's labels with the values of the point found by
     * preferredPointId. That point is looked up by id alone, with no check that it belongs to this
     * file. A non-positive or unknown id gives labels with empty values.
     */
    private static FileResult buildFileResult(RoomFile file, Long preferredPointId, String error) {
        List files = data.getAllRoomFiles();
        RoomPoint point = null;

        if (preferredPointId != null && preferredPointId > 0) {
            point = data.findRoomPointDataById(preferredPointId);
        }

        return new FileResult(
                toFileSummaries(files),
                toFileSummary(file),
                buildEntries(file, point),
                error
        );
    }

    /**
     * Trims the name first. A blank name returns the file list with no selection and no error. A
     * name that findRoomFileByName already finds returns the list with an error message and
     * creates nothing.
     */
    public static FileResult createRoomFile(String name, Long preferredPointId) {
        String normalizedName = nullToEmpty(name).trim();

        if (normalizedName.isEmpty()) {
            return new FileResult(
                    toFileSummaries(data.getAllRoomFiles()),
                    null,
                    new ArrayList(),
                    null
            );
        }

        RoomFile existing = data.findRoomFileByName(normalizedName);
        if (existing != null) {
            return new FileResult(
                    toFileSummaries(data.getAllRoomFiles()),
                    null,
                    new ArrayList(),
                    "\u6587\u4EF6\u5DF2\u5B58\u5728"
            );
        }

        // The new file becomes current only when it comes back with an id; a null result still
        // reaches buildFileResult and gives no selection.
        RoomFile file = data.createRoomFiles(normalizedName);
        if (file != null && file.id != null) {
            data.setCurrentFileId(file.id);
        }

        return buildFileResult(file, preferredPointId, null);
    }

    /**
     * Builds an unsaved point that carries only coordinates. The contact/tag pair goes into the
     * GCJ fields only when both values are non-empty, while mapName/mapType are copied to the WGS
     * fields as they are, nulls included.
     */
    private static RoomPoint toPointData(MapInfo mapInfo) {
        RoomPoint pointData = new RoomPoint();
        if (mapInfo == null) {
            return pointData;
        }
        if (mapInfo.getContact() != null && !mapInfo.getContact().isEmpty()
                && mapInfo.getTag() != null && !mapInfo.getTag().isEmpty()) {
            pointData.gcjLatitude = mapInfo.getContact();
            pointData.gcjLongitude = mapInfo.getTag();
        }
        pointData.wgsLatitude = mapInfo.getMapName();
        pointData.wgsLongitude = mapInfo.getMapType();

        return pointData;
    }

    /**
     * Longitude comes from getMapType() and latitude from getMapName(); if either is missing or
     * not a number, the text is empty.
     */
    private static String formatCoordinates(MapInfo mapInfo, String decimalDisplayMode) {
        Double longitude = parseDouble(mapInfo != null ? mapInfo.getMapType() : null);
        Double latitude = parseDouble(mapInfo != null ? mapInfo.getMapName() : null);
        if (longitude == null || latitude == null) {
            return "";
        }
        Format format = new DecimalFormat("0.0000000");
        // Mode "1" gives fixed seven-decimal text, so 116.4 and 39.9 become
        // "116.4000000,39.9000000". Any other mode, null included, formats both values with
        // DmsConverter.toDms, longitude first.
        if ("1".equals(decimalDisplayMode)) {
            return format.format(longitude) + "," + format.format(latitude);
        }
        return DmsConverter.toDms(longitude) + "," + DmsConverter.toDms(latitude);
    }

    /**
     * Only a point with an id has pictures loaded; a point without one gets an empty list.
     */
    private static List loadPicturePaths(RoomPoint point) {
        if (point == null || point.id == null) {
            return new ArrayList();
        }
        return data.getPointPicturePaths(point.id);
    }

    /**
     * Emits mail, phone, then data1 to data10 in that order and leaves out blank labels, so the
     * list has no gaps. If data1 is blank and data2 is labelled, the data2 entry comes right after
     * phone. Fed back to applyEntries, that entry is written to data1, because custom slots are
     * renumbered from 1 in list order.
     */
    public static List buildEntries(RoomFile file, RoomPoint point) {
        List list = new ArrayList();
        if (file == null) {
            return list;
        }

        addEntry(list, file.mail, point != null ? point.mailbox : null);
        addEntry(list, file.phone, point != null ? point.phone : null);

        // 10个自定义字段
        addEntry(list, file.data1, point != null ? point.data1 : null);
        addEntry(list, file.data2, point != null ? point.data2 : null);
        addEntry(list, file.data3, point != null ? point.data3 : null);
        addEntry(list, file.data4, point != null ? point.data4 : null);
        addEntry(list, file.data5, point != null ? point.data5 : null);
        addEntry(list, file.data6, point != null ? point.data6 : null);
        addEntry(list, file.data7, point != null ? point.data7 : null);
        addEntry(list, file.data8, point != null ? point.data8 : null);
        addEntry(list, file.data9, point != null ? point.data9 : null);
        addEntry(list, file.data10, point != null ? point.data10 : null);

        return list;
    }

    /**
     * Trims before parsing; null, blank or non-numeric text gives null instead of an exception.
     */
    private static Double parseDouble(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Prefers contact and tag, parsed as latitude and longitude. Otherwise it converts the
     * mapName/mapType pair (latitude, longitude) from WGS-84 to GCJ-02. If the conversion throws,
     * the unconverted values are returned. If neither pair parses, both results are null.
     */
    private static Double[] parseCoordinates(MapInfo mapInfo) {
        Double latitude = parseDouble(mapInfo != null ? mapInfo.getContact() : null);
        Double longitude = parseDouble(mapInfo != null ? mapInfo.getTag() : null);
        if (latitude != null && longitude != null) {
            return new Double[]{latitude, longitude};
        }

        Double legacyLongitude = parseDouble(mapInfo != null ? mapInfo.getMapType() : null);
        Double legacyLatitude = parseDouble(mapInfo != null ? mapInfo.getMapName() : null);
        // A half-filled pair counts as unparsed, so a single coordinate is never returned on its
        // own.
        if (legacyLongitude == null || legacyLatitude == null) {
            return new Double[]{null, null};
        }

        try {
            // Point2 takes latitude first, and the result is read back in the same order.
            CoordTransform.Point2 converted = CoordTransform.wgs84ToGcj02(
                    new CoordTransform.Point2(legacyLatitude, legacyLongitude));
            return new Double[]{converted.lat, converted.lng};
        } catch (Exception ignored) {
            return new Double[]{legacyLatitude, legacyLongitude};
        }
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Validates the request, resolves the target file, writes the entry labels to the file, then
     * creates or updates the point. Each failure returns a SaveResult with a message, plus the
     * file's summary once a file has been found.
     */
    public static SaveResult saveRoomPoint(SavePointRequest request) {
        if (request == null) {
            return new SaveResult(null, null, null, "保存参数无效");
        }
        MapInfo mapInfo = request.mapInfo;
        if (mapInfo == null) {
            return new SaveResult(null, null, null, "点位参数无效");
        }

        RoomFile file = null;
        // Lookup order is the request's positive fileId, then the current file, then the default
        // file. Unlike buildPointInfo, a failed id lookup here still falls through to the current
        // file.
        if (request.fileId != null && request.fileId > 0) {
            file = data.findRoomFileById(request.fileId);
        }
        if (file == null) {
            file = data.getCurrentRoomFile();
        }
        if (file == null) {
            file = data.getDefaultRoomFile();
        }
        if (file == null) {
            return new SaveResult(null, null, null, "未找到可保存的文件");
        }

        String pointName = nullToEmpty(request.name).trim();
        if (pointName.isEmpty()) {
            return new SaveResult(toFileSummary(file), null, null, "名字不能为空");
        }

        boolean noting = "mainactivity".equals(mapInfo.getActivity());
        // A positive request.pointId takes precedence over getStartTime(); if that id is not
        // found, the method fails without trying getStartTime().
        RoomPoint point = noting
                ? new RoomPoint()
                : (request.pointId != null && request.pointId > 0
                        ? data.findRoomPointDataById(request.pointId)
                        : (mapInfo.getStartTime() > 0 ? data.findRoomPointDataById(mapInfo.getStartTime()) : null));
        if (!noting && point == null) {
            return new SaveResult(toFileSummary(file), null, null, "点位不存在或已被删除");
        }

        // The file's labels are persisted here, before the point is saved, so they stay changed
        // even if the point save below fails.
        applyEntries(file, point, request.entries);
        data.updateRoomFiles(file);

        // A file without an id gives 0, and the point then gets a null fileId rather than 0.
        long activeFileId = file.id != null ? file.id : 0L;
        // The name is stored trimmed; remark, map id and note are stored as given, nulls included.
        point.name = pointName;
        point.describe = request.remark;
        point.markerId = request.serial;
        point.address = request.mapId;
        point.altitude = request.note;
        point.fileId = activeFileId > 0 ? activeFileId : null;
        point.status = null;
        // An existing point keeps its original creation time.
        if (point.createTime == null) {
            point.createTime = new Date();
        }
        // When contact or tag is empty, any earlier GCJ values are kept; the WGS fields are always
        // overwritten.
        if (mapInfo.getContact() != null && !mapInfo.getContact().isEmpty()
                && mapInfo.getTag() != null && !mapInfo.getTag().isEmpty()) {
            point.gcjLatitude = mapInfo.getContact();
            point.gcjLongitude = mapInfo.getTag();
        }
        point.wgsLatitude = mapInfo.getMapName();
        point.wgsLongitude = mapInfo.getMapType();

        RoomPoint saved = noting
                ? data.createRoomPointData(activeFileId, point)
                : data.updateRoomPointData(point);
        if (saved == null) {
            return new SaveResult(toFileSummary(file), null, null, "保存失败");
        }

        // Picture paths are replaced only for a saved point that has an id.
        if (saved.id != null) {
            data.replacePointPictures(saved.id, request.picturePaths);
        }

        // Reloads the stored point as a MapInfo and sets its activity to a value other than
        // "mainactivity". Passing it back to buildPointInfo or saveRoomPoint then takes the
        // existing-point path.
        MapInfo updated = saved.id == null ? null : data.getPointDataParcelById(saved.id, activeFileId);
        if (updated != null) {
            updated.setActivity("datananageractivty");
        }
        return new SaveResult(toFileSummary(file), saved.id, updated, null);
    }

    private static FileSummary toFileSummary(RoomFile file) {
        if (file == null) {
            return null;
        }
        return new FileSummary(file.id, file.title, file.markerId);
    }

    /**
     * A null list gives an empty list, and null elements are skipped.
     */
    private static List toFileSummaries(List files) {
        List result = new ArrayList();
        if (files == null) {
            return result;
        }
        for (RoomFile file : (List<RoomFile>) files) {
            FileSummary summary = toFileSummary(file);
            if (summary != null) {
                result.add(summary);
            }
        }
        return result;
    }
}
