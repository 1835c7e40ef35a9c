/*
 * Application subclass that starts the app's SDKs and preferences in onCreate and acts as a static
 * facade over a Room database of map files and the points, pictures, circles, polygons, polylines
 * and texts that belong to them. onCreate sets the singleton first, loads SharedPreferences into
 * static fields, binds each DAO in initDatabase and starts a background warmup that opens the
 * database and seeds a favourites file and a default coordinate system. The static data methods
 * check their DAO for null, log caught exceptions through logError and return null, false, the
 * input object or an empty list instead of throwing. Each item belongs to either a local file or
 * an online file through a pair of parent-id fields, and each kind marks its visibility with its
 * own Boolean field. Map SDK privacy setup and ad start-up wait for ensurePrivacyAgreedAndInit.
 */
package com.zalronex.coordinatemap.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.amap.api.maps.MapsInitializer;
import com.amap.apis.utils.core.api.AMapUtilCoreApi;
import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.DataModel.Common.SpUtils;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapGeometryBean;
import com.zalronex.coordinatemap.DataModel.model.Res.ResSetting;
import com.zalronex.coordinatemap.data.database.CoordinateMapRoomDatabase;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.comm.managers.GDTAdSdk;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import geo.CoordTransform;

import app.circle.dao.CoordinateDao;
import app.circle.dao.NamedEntityDao;
import app.circle.dao.KeyedEntityDao;
import app.circle.dao.PictureDataDao;
import app.circle.dao.ItemDao;
import app.circle.dao.LayerDao;
import app.circle.dao.RouteDao;
import app.circle.dao.TrackDao2;
import app.circle.dao.NoteDao;

import app.circle.model.DetailRecord;
import app.circle.model.ExtendedRecord;
import app.circle.model.ItemRecord;
import app.circle.model.LogRecord;
import app.circle.model.RangeRecord;
import app.circle.model.RoomCoordinate;
import app.circle.model.RoomFile;
import app.circle.model.RoomPoint;
import app.circle.model.SummaryRecord;

import app.drawing.DrawPath;
import app.drawing.MapHitTester;
import app.coordinate.PointConverter;
import util.AdTiming;
import app.map.util.AssetUtils;
import app.map.util.MapInfo;
import app.map.util.MarkerIcons2;
import util.PutoutSettings;
import app.ads.AdSdkInitializer;
import startup.StartupInitializer;
import tracking.ActivityTracker;

import payload.FileEntry;
import payload.PointRecord;
import payload.PointRef;
import payload.PointUpload;
import payload.PolygonRecord;
import payload.PolylineRecord;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The static methods can be called from anywhere, but they only work after onCreate has stored the
 * instance and bound the DAO fields. Before that, get() throws and every has*Dao check is false.
 */
public class data extends MultiDexApplication {
    /**
     * Set as the first step of onCreate; get() throws while it is still null.
     */
    private static data instance;
    /**
     * Opened in onCreate under "<package>_preferences", the same name that
     * getDefaultSharedPreferences builds, and returned by getPrefs.
     */
    private static SharedPreferences prefs;
    /**
     * Preferences file "set". It holds fileid, coorditnate, LATFORMAT, time, update and adtime,
     * and all but fileid are loaded in initSpf.
     */
    public static SharedPreferences spf;
    public static SharedPreferences spfLogin;
    public static SharedPreferences spfOlMapSet;//存放在线文件相关的配置
    /**
     * Milliseconds value stored under adtime, from which refreshAdIfStale measures staleness.
     * initSpf reads it, and the first-launch branch of onCreate writes it.
     */
    public static long inittime;
    /**
     * Loaded from the key coorditnate with default 0, the value of WGS. setCurrentCoordinate keeps
     * this field and the preference in step.
     */
    public static int currentCoordinate;
    /**
     * Loaded from LATFORMAT with default 1, the value of DEGREE. setCurrentLatFormat keeps this
     * field and the preference in step.
     */
    public static int currentLatFormat;
    public final static int DMS = 2;
    public final static int DEGREE = 1;
    public final static int WGS = 0;
    public static int update;
    /**
     * Launch counter read from the key time. onCreate treats 0 as the first launch, and settime
     * raises it by one.
     */
    public static int time;
    public static boolean vivo;
    public static boolean oppo;
    public static final int BAIDU = 1;
    public static final int OTHERS = 2;
    /**
     * Absolute path of the external files directory, set by initFileDirectory. It stays null when
     * that directory is unavailable.
     */
    public static String BASE_PATH;
    public static IWXAPI mWxApi;
    public static long lastBackgroundTime = 0;
    /**
     * Kept so runInRoomTransaction can group several DAO calls. It stays null if
     * CoordinateMapRoomDatabase.getInstance threw.
     */
    private static CoordinateMapRoomDatabase database;
    /**
     * Each DAO is assigned once in initDatabase and stays null if opening the database failed. The
     * has*Dao helpers test exactly these fields before each use.
     */
    private static CoordinateDao coordinateDao;
    private static NamedEntityDao fileDao;
    private static KeyedEntityDao onlineFileDao;
    private static ItemDao pointDao;
    private static PictureDataDao pictureDao;
    private static LayerDao circleDao;
    private static RouteDao polygonDao;
    private static TrackDao2 polylineDao;
    private static NoteDao textDao;
    private final List activities = new ArrayList();
    public static boolean hw = true;

    /**
     * Fills missing create and update times with the current time, resets status to 0 and stores a
     * non-positive fileId as null, so such a point belongs to no local file. It returns the
     * re-read row, the object itself if the re-read finds nothing, or null when the DAO is missing
     * or the insert throws.
     */
    public static RoomPoint createRoomPointData(long fileId, RoomPoint pointData) {
        if (pointData == null) {
            return null;
        }
        if (pointData.createTime == null) {
            pointData.createTime = new Date();
        }
        pointData.status = 0;
        pointData.fileId = fileId > 0 ? fileId : null;
        if (pointData.updateTime == null) {
            pointData.updateTime = new Date();
        }
        return insertPoint(pointData);
    }

    /**
     * Copies every field of the import record into a new RoomPoint and returns the new row id, or
     * null. Unlike createPolygon, it only checks that fileId is positive and does not look the
     * file up.
     */
    public static Long createRoomPointData(long fileId, PointRecord value) {
        if (fileId <= 0 || value == null) {
            return null;
        }

        RoomPoint pointData = new RoomPoint();
        pointData.name = value.name;
        pointData.latitude = value.latitude;
        pointData.markerId = value.markerId;
        pointData.describe = value.describe;
        pointData.longitude = value.longitude;
        pointData.address = value.address;
        pointData.createTime = value.createTime;
        pointData.show = value.show;
        pointData.altitude = value.altitude;
        pointData.wgsLatitude = value.wgsLatitude;
        pointData.wgsLongitude = value.wgsLongitude;
        pointData.gcjLatitude = value.gcjLatitude;
        pointData.gcjLongitude = value.gcjLongitude;
        pointData.mailbox = value.mailbox;
        pointData.phone = value.phone;
        pointData.date = value.date;
        pointData.data1 = value.data1;
        pointData.data2 = value.data2;
        pointData.data3 = value.data3;
        pointData.data4 = value.data4;
        pointData.data5 = value.data5;
        pointData.data6 = value.data6;
        pointData.data7 = value.data7;
        pointData.data8 = value.data8;
        pointData.data9 = value.data9;
        pointData.data10 = value.data10;
        // Delegates to the RoomPoint overload, so a missing createTime from the record is filled
        // with the current time there and status becomes 0.
        RoomPoint savedPoint = createRoomPointData(fileId, pointData);
        // The id is the value the DAO insert produced, either written back by insertPoint or read
        // from the re-read row.
        return savedPoint == null ? null : savedPoint.id;
    }

    /**
     * Circles keep the online file id in childId and the local file id in parentId. This sets
     * childId and clears parentId, mirroring createRoomCircle, and a non-positive onlineFileId
     * leaves both null.
     */
    public static DetailRecord createOnlineRoomCircle(long onlineFileId, DetailRecord circleData) {
        if (circleData == null) {
            return null;
        }
        if (circleData.startDate == null) {
            circleData.startDate = new Date();
        }
        circleData.childId = onlineFileId > 0 ? onlineFileId : null;
        circleData.parentId = null;
        // saveRoomSqlCircle returns the input when the insert fails, so a non-null result does not
        // prove the row was stored.
        return saveRoomSqlCircle(circleData);
    }

    /**
     * Sets olFileId and clears fileId, so the point is listed under the online file only. The
     * status starts at 0, as for local points.
     */
    public static RoomPoint createOnlineRoomPointData(long onlineFileId, RoomPoint pointData) {
        if (pointData == null) {
            return null;
        }
        if (pointData.createTime == null) {
            pointData.createTime = new Date();
        }
        pointData.status = 0;
        // A non-positive onlineFileId leaves the point with no owner at all, because fileId is
        // cleared on the next line as well.
        pointData.olFileId = onlineFileId > 0 ? onlineFileId : null;
        pointData.fileId = null;
        if (pointData.updateTime == null) {
            pointData.updateTime = new Date();
        }
        return insertPoint(pointData);
    }

    /**
     * Polygons keep the local file id in startTime and the online file id in endTime. This fills
     * endTime, clears startTime and sets date to the current time if it is empty.
     */
    public static ExtendedRecord createOnlineRoomPolygon(long onlineFileId, ExtendedRecord shapeRelationData) {
        if (shapeRelationData == null) {
            return null;
        }
        if (shapeRelationData.date == null) {
            shapeRelationData.date = new Date();
        }
        shapeRelationData.endTime = onlineFileId > 0 ? onlineFileId : null;
        shapeRelationData.startTime = null;
        return saveRoomSqlPolygon(shapeRelationData);
    }

    /**
     * Polylines keep the local file id in createdTime and the online file id in modifiedTime. This
     * fills modifiedTime, clears createdTime and sets occurredDate to the current time if it is
     * empty.
     */
    public static SummaryRecord createOnlineRoomPolyline(long onlineFileId, SummaryRecord webResourceData) {
        if (webResourceData == null) {
            return null;
        }
        if (webResourceData.occurredDate == null) {
            webResourceData.occurredDate = new Date();
        }
        webResourceData.modifiedTime = onlineFileId > 0 ? onlineFileId : null;
        webResourceData.createdTime = null;
        return saveRoomSqlPolyline(webResourceData);
    }

    /**
     * Picture rows keep the point id in pointId, the image path in path and their own row id in
     * id, which is the value returned here. A null path or a non-positive point id stores
     * nothing.
     */
    public static Long createPictureData(long pointDataId, String imagePath) {
        if (pointDataId <= 0 || imagePath == null) {
            return null;
        }
        RangeRecord pictureData = new RangeRecord();
        pictureData.pointId = pointDataId;
        pictureData.path = imagePath;
        // insertPicture returns null when the DAO is missing or the insert fails, so unlike the
        // shape helpers a null here does mean nothing was stored.
        RangeRecord savedPicture = insertPicture(pictureData);
        return savedPicture == null ? null : savedPicture.id;
    }

    /**
     * Requires the local file to exist, then copies the import record into a new ExtendedRecord
     * and returns its serial, which is the polygon row id. The field roles follow
     * polygonToGeometryBean: label is the name, kind the description, step the line width,
     * quantity the line colour, index the fill colour and comment the shape.
     */
    public static Long createPolygon(long fileId, PolygonRecord value) {
        if (findRoomFileById(fileId) == null || value == null) {
            return null;
        }

        ExtendedRecord shapeRelationData = new ExtendedRecord();
        shapeRelationData.label = value.label;
        shapeRelationData.kind = value.kind;
        shapeRelationData.step = value.step;
        shapeRelationData.quantity = value.quantity;
        shapeRelationData.index = value.index;
        shapeRelationData.comment = value.comment;
        shapeRelationData.date = value.date;
        shapeRelationData.enabled = value.enabled;
        // On a failed insert, createRoomPolygon hands back this same object, whose serial was
        // never assigned here.
        ExtendedRecord savedRelation = createRoomPolygon(fileId, shapeRelationData);
        return savedRelation == null ? null : savedRelation.serial;
    }

    /**
     * Works like createPolygon, but for polylines. Following polylineToGeometryBean, url is the
     * name, title the description, host the shape, position the line width and code the line
     * colour. It returns sourceId, the polyline row id.
     */
    public static Long createPolyline(long fileId, PolylineRecord value) {
        if (findRoomFileById(fileId) == null || value == null) {
            return null;
        }

        SummaryRecord webResourceData = new SummaryRecord();
        webResourceData.url = value.url;
        webResourceData.title = value.title;
        webResourceData.position = value.position;
        webResourceData.code = value.code;
        webResourceData.host = value.host;
        webResourceData.occurredDate = value.occurredDate;
        webResourceData.visible = value.visible;
        SummaryRecord savedResource = createRoomPolyline(fileId, webResourceData);
        return savedResource == null ? null : savedResource.sourceId;
    }

    /**
     * Local counterpart of createOnlineRoomCircle. parentId receives the file id, childId is
     * cleared and startDate defaults to the current time.
     */
    public static DetailRecord createRoomCircle(long fileId, DetailRecord circleData) {
        if (circleData == null) {
            return null;
        }
        if (circleData.startDate == null) {
            circleData.startDate = new Date();
        }
        circleData.parentId = fileId > 0 ? fileId : null;
        circleData.childId = null;
        return saveRoomSqlCircle(circleData);
    }

    /**
     * Same call as updateRoomCoordinateData, so creating and updating a coordinate system both go
     * through one DAO insert.
     */
    public static RoomCoordinate createRoomCoordinateData(RoomCoordinate coordinateData) {
        return insertCoordinateData(coordinateData);
    }

    /**
     * Trims the name and rejects null or blank input. The favourites title is routed to
     * getDefaultRoomFile, and an existing title returns that file, so " Trip " and "Trip" give one
     * file. A new file starts with dataStyle 0.
     */
    public static RoomFile createRoomFiles(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }

        String cleanName = name.trim();
        if ("我的收藏".equals(cleanName)) {
            return getDefaultRoomFile();
        }

        RoomFile existingFile = findRoomFileByName(cleanName);
        if (existingFile != null) {
            return existingFile;
        }

        RoomFile fileData = new RoomFile();
        fileData.title = cleanName;
        fileData.dataStyle = 0;
        fileData.createTime = new Date();
        // insertRoomFile returns fileData itself when the DAO is missing or fails, so this never
        // returns null once the name checks pass.
        return insertRoomFile(fileData);
    }

    /**
     * Applies the same trim and reuse-by-name rules as createRoomFiles. Here the name is stored in
     * notes, and the lookup goes through findRoomOlByName, which queries onlineFileDao.findByKey.
     */
    public static ItemRecord createRoomOlFile(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }

        String cleanName = name.trim();
        ItemRecord existingFile = findRoomOlByName(cleanName);
        if (existingFile != null) {
            return existingFile;
        }

        ItemRecord fileData = new ItemRecord();
        fileData.notes = cleanName;
        // As with local files, a failed insert still returns fileData, but without an ownerId from
        // the DAO.
        return insertOnlineFile(fileData);
    }

    /**
     * Local counterpart of createOnlineRoomPolygon. startTime receives the file id, endTime is
     * cleared and date defaults to the current time.
     */
    public static ExtendedRecord createRoomPolygon(long fileId, ExtendedRecord shapeRelationData) {
        if (shapeRelationData == null) {
            return null;
        }
        if (shapeRelationData.date == null) {
            shapeRelationData.date = new Date();
        }
        shapeRelationData.startTime = fileId > 0 ? fileId : null;
        shapeRelationData.endTime = null;
        return saveRoomSqlPolygon(shapeRelationData);
    }

    /**
     * Local counterpart of createOnlineRoomPolyline. createdTime receives the file id and
     * modifiedTime is cleared.
     */
    public static SummaryRecord createRoomPolyline(long fileId, SummaryRecord webResourceData) {
        if (webResourceData == null) {
            return null;
        }
        if (webResourceData.occurredDate == null) {
            webResourceData.occurredDate = new Date();
        }
        webResourceData.createdTime = fileId > 0 ? fileId : null;
        webResourceData.modifiedTime = null;
        return saveRoomSqlPolyline(webResourceData);
    }

    /**
     * Texts use startedAt for the local file and finishedAt for the online file. This sets
     * startedAt, clears finishedAt and sets eventDate to the current time if it is empty.
     */
    public static LogRecord createRoomText(long fileId, LogRecord textData) {
        if (textData == null) {
            return null;
        }
        if (textData.eventDate == null) {
            textData.eventDate = new Date();
        }
        textData.startedAt = fileId > 0 ? fileId : null;
        textData.finishedAt = null;
        return saveRoomSqlText(textData);
    }

    /**
     * Returns the row re-read by id after inserting. Unlike the other insert helpers, it returns
     * the input object, not null, when the DAO is missing or the insert throws.
     */
    private static RoomCoordinate insertCoordinateData(RoomCoordinate coordinateData) {
        if (coordinateData == null) {
            return null;
        }
        if (hasCoordinateDao()) {
            try {
                long id = coordinateDao.insert(coordinateData);
                // The generated id is copied back before the re-read, so even the fallback return
                // carries it.
                coordinateData.id = id;
                RoomCoordinate savedData = coordinateDao.findById(id);
                if (savedData != null) {
                    return savedData;
                }
            } catch (Exception exception) {
                logError(exception);
            }
        }
        return coordinateData;
    }

    /**
     * Wraps insertFileRecord and turns its null into the input object. Callers such as
     * createRoomFiles and updateRoomFiles therefore always get a RoomFile back for non-null input.
     */
    private static RoomFile insertRoomFile(RoomFile fileData) {
        if (fileData == null) {
            return null;
        }
        // R turns a null title into "" before it is stored.
        fileData.title = R(fileData.title);
        RoomFile savedData = insertFileRecord(fileData);
        if (savedData != null) {
            return savedData;
        }
        return fileData;
    }

    /**
     * Insert pattern shared by the row types here: insert, copy the returned id into the object,
     * then re-read by that id. It returns the re-read row, the object itself if the re-read is
     * null, and null when the DAO is missing or the insert throws.
     */
    private static RoomFile insertFileRecord(RoomFile fileData) {
        if (!hasFileDao() || fileData == null) {
            return null;
        }
        try {
            long id = fileDao.insert(fileData);
            fileData.id = id;
            RoomFile savedData = fileDao.findById(id);
            if (savedData != null) {
                return savedData;
            }
        } catch (Exception exception) {
            logError(exception);
            return null;
        }
        return fileData;
    }

    private static ItemRecord insertOnlineFile(ItemRecord fileData) {
        if (fileData == null) {
            return null;
        }
        ItemRecord savedData = insertOnlineFileRecord(fileData);
        if (savedData != null) {
            return savedData;
        }
        return fileData;
    }

    private static ItemRecord insertOnlineFileRecord(ItemRecord fileData) {
        if (!hasOnlineFileDao() || fileData == null) {
            return null;
        }
        try {
            long id = onlineFileDao.insert(fileData);
            // Online files keep their row id in ownerId.
            fileData.ownerId = id;
            ItemRecord savedData = onlineFileDao.findById(id);
            if (savedData != null) {
                return savedData;
            }
        } catch (Exception exception) {
            logError(exception);
            return null;
        }
        return fileData;
    }

    /**
     * Returns null, not the input, when the DAO is missing or the insert fails; createPictureData
     * relies on this to report failure.
     */
    private static RangeRecord insertPicture(RangeRecord pictureData) {
        if (pictureData == null) {
            return null;
        }
        if (!hasPictureDao()) {
            return null;
        }
        try {
            long id = pictureDao.insert(pictureData);
            pictureData.id = id;
            RangeRecord savedData = pictureDao.findById(id);
            if (savedData != null) {
                return savedData;
            }
        } catch (Exception exception) {
            logError(exception);
            return null;
        }
        return pictureData;
    }

    /**
     * Every point write in this class ends here, including show and hide and status updates. A
     * point save is therefore always a DAO insert followed by a re-read.
     */
    private static RoomPoint insertPoint(RoomPoint pointData) {
        if (pointData == null) {
            return null;
        }
        if (!hasPointDao()) {
            return null;
        }
        try {
            long id = pointDao.insert(pointData);
            pointData.id = id;
            RoomPoint savedData = pointDao.findById(id);
            if (savedData != null) {
                return savedData;
            }
        } catch (Exception exception) {
            logError(exception);
            return null;
        }
        return pointData;
    }

    private static DetailRecord insertCircle(DetailRecord shapeData) {
        if (shapeData == null) {
            return null;
        }
        if (!hasCircleDao()) {
            return null;
        }
        try {
            long id = circleDao.insert(shapeData);
            // Circles keep their row id in timestamp, and deleteCircles reads it back from there.
            shapeData.timestamp = id;
            DetailRecord savedData = circleDao.findById(id);
            if (savedData != null) {
                return savedData;
            }
        } catch (Exception exception) {
            logError(exception);
            return null;
        }
        return shapeData;
    }

    private static ExtendedRecord insertPolygon(ExtendedRecord shapeRelationData) {
        if (shapeRelationData == null) {
            return null;
        }
        if (!hasPolygonDao()) {
            return null;
        }
        try {
            long id = polygonDao.insert(shapeRelationData);
            // Polygons keep their row id in serial, which deleteRoomFileById and createPolygon
            // read.
            shapeRelationData.serial = id;
            ExtendedRecord savedData = polygonDao.findById(id);
            if (savedData != null) {
                return savedData;
            }
        } catch (Exception exception) {
            logError(exception);
            return null;
        }
        return shapeRelationData;
    }

    private static SummaryRecord insertPolyline(SummaryRecord webResourceData) {
        if (webResourceData == null) {
            return null;
        }
        if (!hasPolylineDao()) {
            return null;
        }
        try {
            long id = polylineDao.insert(webResourceData);
            // Polylines keep their row id in sourceId, which deleteRoomFileById and createPolyline
            // read.
            webResourceData.sourceId = id;
            SummaryRecord savedData = polylineDao.findById(id);
            if (savedData != null) {
                return savedData;
            }
        } catch (Exception exception) {
            logError(exception);
            return null;
        }
        return webResourceData;
    }

    private static LogRecord insertText(LogRecord textData) {
        if (textData == null) {
            return null;
        }
        if (!hasTextDao()) {
            return null;
        }
        try {
            long id = textDao.insert(textData);
            // Texts keep their row id in threadId, and deleteTexts reads it from there.
            textData.threadId = id;
            LogRecord savedData = textDao.findById(id);
            if (savedData != null) {
                return savedData;
            }
        } catch (Exception exception) {
            logError(exception);
            return null;
        }
        return textData;
    }

    /**
     * Public save entry for circles. It turns the null from insertCircle into the input, so a null
     * result only comes from null input, and callers cannot tell a failed write from a stored one.
     */
    public static DetailRecord saveRoomSqlCircle(DetailRecord shapeData) {
        DetailRecord savedData = insertCircle(shapeData);
        if (savedData != null) {
            return savedData;
        }
        return shapeData;
    }

    /**
     * Uses the same fallback as saveRoomSqlCircle: a failed polygon insert returns the input
     * unchanged.
     */
    public static ExtendedRecord saveRoomSqlPolygon(ExtendedRecord shapeRelationData) {
        ExtendedRecord savedData = insertPolygon(shapeRelationData);
        if (savedData != null) {
            return savedData;
        }
        return shapeRelationData;
    }

    /**
     * Uses the same fallback: a failed polyline insert returns the input unchanged.
     */
    public static SummaryRecord saveRoomSqlPolyline(SummaryRecord webResourceData) {
        SummaryRecord savedData = insertPolyline(webResourceData);
        if (savedData != null) {
            return savedData;
        }
        return webResourceData;
    }

    /**
     * Uses the same fallback: a failed text insert returns the input unchanged.
     */
    public static LogRecord saveRoomSqlText(LogRecord textData) {
        LogRecord savedData = insertText(textData);
        if (savedData != null) {
            return savedData;
        }
        return textData;
    }

    /**
     * Returns every point that findAllByName matches as (id, fileId, name) references. The list is
     * empty for a null name, a missing DAO or a failed query.
     */
    public static List<PointRef> findImportPointRefsByName(String name) {
        List<PointRef> result = new ArrayList<>();
        if (name == null || !hasPointDao()) {
            return result;
        }
        try {
            List<RoomPoint> points = pointDao.findAllByName(name);
            if (points != null) {
                for (RoomPoint point : points) {
                    // Only the local fileId is carried, so a point owned by an online file gives a
                    // null fileId here.
                    result.add(new PointRef(point.id, point.fileId, point.name));
                }
            }
        } catch (Exception exception) {
            logError(exception);
        }
        return result;
    }

    /**
     * A non-positive id returns null before any query, as in every find*ById method here.
     */
    public static RoomCoordinate findRoomCoordinateDataById(long id) {
        if (id <= 0 || !hasCoordinateDao()) {
            return null;
        }
        try {
            return coordinateDao.findById(id);
        } catch (Exception exception) {
            logError(exception);
        }
        return null;
    }

    /**
     * Guards the id here, then findFileFromDao checks the DAO and catches errors.
     */
    public static RoomFile findRoomFileById(long id) {
        if (id <= 0) {
            return null;
        }
        return findFileFromDao(id);
    }

    public static RoomFile findRoomFileByName(String name) {
        if (name == null) {
            return null;
        }
        return findFileByNameFromDao(name);
    }

    /**
     * Looks up an online file by its row id, with the same guards as findRoomFileById.
     */
    public static ItemRecord findRoomOlById(long id) {
        if (id <= 0) {
            return null;
        }
        return findOnlineFileFromDao(id);
    }

    public static ItemRecord findRoomOlByName(String name) {
        if (name == null) {
            return null;
        }
        return findOnlineFileByNameFromDao(name);
    }

    /**
     * Returns null for id <= 0, a missing DAO, no row or a query error; callers cannot tell these
     * cases apart.
     */
    public static RoomPoint findRoomPointDataById(long id) {
        if (id <= 0 || !hasPointDao()) {
            return null;
        }
        try {
            return pointDao.findById(id);
        } catch (Exception exception) {
            logError(exception);
        }
        return null;
    }

    public static DetailRecord findRoomSqlCircleById(long id) {
        if (id <= 0 || !hasCircleDao()) {
            return null;
        }
        try {
            DetailRecord shapeData = circleDao.findById(id);
            if (shapeData != null) {
                return shapeData;
            }
        } catch (Exception exception) {
            logError(exception);
        }
        return null;
    }

    public static ExtendedRecord findRoomSqlPolygonById(long id) {
        if (id <= 0 || !hasPolygonDao()) {
            return null;
        }
        try {
            ExtendedRecord shapeRelationData = polygonDao.findById(id);
            if (shapeRelationData != null) {
                return shapeRelationData;
            }
        } catch (Exception exception) {
            logError(exception);
        }
        return null;
    }

    public static SummaryRecord findRoomSqlPolylineById(long id) {
        if (id <= 0 || !hasPolylineDao()) {
            return null;
        }
        try {
            SummaryRecord webResourceData = polylineDao.findById(id);
            if (webResourceData != null) {
                return webResourceData;
            }
        } catch (Exception exception) {
            logError(exception);
        }
        return null;
    }

    /**
     * Seed row written by ensureDefaultCoordinateData when the coordinate table is empty.
     */
    private static RoomCoordinate createDefaultCoordinateData() {
        RoomCoordinate coordinateData = new RoomCoordinate();
        coordinateData.name = "国家2000坐标系";
        coordinateData.midLat = 120d;
        coordinateData.lat = 0d;
        coordinateData.lon = 0d;
        return coordinateData;
    }

    /**
     * Sets show and saves through insertPoint directly, so unlike updateRoomPointData the point's
     * status is left unchanged.
     */
    private static void setPointVisible(RoomPoint pointData, boolean visible) {
        if (pointData == null) {
            return;// 没有数据
        }
        pointData.show = visible;
        insertPoint(pointData);
    }

    /**
     * Null elements are passed on and ignored inside setPointVisible.
     */
    private static void setPointsVisible(List<RoomPoint> pointDataList, boolean visible) {
        if (pointDataList == null || pointDataList.isEmpty()) {
            return;// 没有数据
        }
        for (RoomPoint pointData : pointDataList) {
            setPointVisible(pointData, visible);
        }
    }

    /**
     * Circles use active as their visibility flag. Each circle is saved separately, so a failure
     * partway through leaves the earlier circles changed.
     */
    private static void setCirclesVisible(List<DetailRecord> shapeDataList, boolean visible) {
        if (shapeDataList == null || shapeDataList.isEmpty()) {
            return;// 没有数据
        }
        for (DetailRecord shapeData : shapeDataList) {
            if (shapeData == null) {
                continue;// 没有数据
            }
            shapeData.active = visible;
            updateRoomSqlCircle(shapeData);
        }
    }

    /**
     * Polygons use enabled as their visibility flag, and each one is saved separately.
     */
    private static void setPolygonsVisible(List<ExtendedRecord> shapeRelationDataList, boolean visible) {
        if (shapeRelationDataList == null || shapeRelationDataList.isEmpty()) {
            return;// 没有数据
        }
        for (ExtendedRecord shapeRelationData : shapeRelationDataList) {
            if (shapeRelationData == null) {
                continue;// 没有数据
            }
            shapeRelationData.enabled = visible;
            updateRoomSqlPolygon(shapeRelationData);
        }
    }

    /**
     * Polylines use visible as their visibility flag, and each one is saved separately.
     */
    private static void setPolylinesVisible(List<SummaryRecord> webResourceDataList, boolean visible) {
        if (webResourceDataList == null || webResourceDataList.isEmpty()) {
            return;// 没有数据
        }
        for (SummaryRecord webResourceData : webResourceDataList) {
            if (webResourceData == null) {
                continue;// 没有数据
            }
            webResourceData.visible = visible;
            updateRoomSqlPolyline(webResourceData);
        }
    }

    /**
     * Texts use success as their visibility flag, and each one is saved separately.
     */
    private static void setTextsVisible(List<LogRecord> textDataList, boolean visible) {
        if (textDataList == null || textDataList.isEmpty()) {
            return;// 没有数据
        }
        for (LogRecord textData : textDataList) {
            if (textData == null) {
                continue;// 没有数据
            }
            textData.success = visible;
            updateRoomSqlText(textData);
        }
    }

    /**
     * The target must be an existing local file with a positive id. Clearing olFileId keeps
     * the point in one file only. Because the write goes through updateRoomPointData, the status
     * also becomes -1.
     */
    public static RoomPoint movePointDataToFile(long pointId, long targetFileId) {
        RoomPoint pointData = findRoomPointDataById(pointId);
        RoomFile targetFile = findRoomFileById(targetFileId);
        // targetFile.id is checked separately because the row read from the DAO carries a nullable
        // Long id.
        if (pointData == null || targetFile == null || targetFile.id == null || targetFile.id <= 0) {
            return null;
        }
        pointData.fileId = targetFile.id;
        pointData.olFileId = null;
        return updateRoomPointData(pointData);
    }

    /**
     * Moves a circle into a local file by setting parentId and clearing childId. It returns null
     * when the circle or the file is missing.
     */
    public static DetailRecord moveRoomSqlCircleToFile(long shapeId, long targetFileId) {
        DetailRecord shapeData = findRoomSqlCircleById(shapeId);
        RoomFile targetFile = findRoomFileById(targetFileId);
        if (shapeData == null || targetFile == null || targetFile.id == null || targetFile.id <= 0) {
            return null;
        }
        shapeData.parentId = targetFile.id;
        shapeData.childId = null;
        return saveRoomSqlCircle(shapeData);
    }

    /**
     * Moves a polygon by setting startTime to the file id and clearing endTime. The save keeps the
     * input-on-failure fallback of saveRoomSqlPolygon.
     */
    public static ExtendedRecord moveRoomSqlPolygonToFile(long shapeId, long targetFileId) {
        ExtendedRecord shapeRelationData = findRoomSqlPolygonById(shapeId);
        RoomFile targetFile = findRoomFileById(targetFileId);
        if (shapeRelationData == null || targetFile == null || targetFile.id == null || targetFile.id <= 0) {
            return null;
        }
        shapeRelationData.startTime = targetFile.id;
        shapeRelationData.endTime = null;
        return saveRoomSqlPolygon(shapeRelationData);
    }

    /**
     * Moves a polyline by setting createdTime to the file id and clearing modifiedTime.
     */
    public static SummaryRecord moveRoomSqlPolylineToFile(long resourceId, long targetFileId) {
        SummaryRecord webResourceData = findRoomSqlPolylineById(resourceId);
        RoomFile targetFile = findRoomFileById(targetFileId);
        if (webResourceData == null || targetFile == null || targetFile.id == null || targetFile.id <= 0) {
            return null;
        }
        webResourceData.createdTime = targetFile.id;
        webResourceData.modifiedTime = null;
        return saveRoomSqlPolyline(webResourceData);
    }

    /**
     * Same DAO insert as createRoomCoordinateData; the generated id is written back into the
     * object.
     */
    public static RoomCoordinate updateRoomCoordinateData(RoomCoordinate coordinateData) {
        return insertCoordinateData(coordinateData);
    }

    /**
     * Goes through insertRoomFile, which also turns a null title into an empty one.
     */
    public static RoomFile updateRoomFiles(RoomFile fileData) {
        return insertRoomFile(fileData);
    }

    /**
     * Every change made through this method leaves status at -1, while creation sets 0.
     */
    public static RoomPoint updateRoomPointData(RoomPoint pointData) {
        if (pointData == null) {
            return null;
        }
        return updateRoomPointDataStatus(pointData, -1);
    }

    /**
     * Saves each point as it is, without touching status; null elements return early inside
     * insertPoint.
     */
    public static void updateRoomPointDataList(List<RoomPoint> pointDataList) {
        if (pointDataList == null || pointDataList.isEmpty()) {
            return;
        }
        for (RoomPoint pointData : pointDataList) {
            insertPoint(pointData);
        }
    }

    /**
     * Writes the given status into the point and saves it. As with insertPoint, it returns the
     * saved copy, the input or null.
     */
    public static RoomPoint updateRoomPointDataStatus(RoomPoint pointData, int status) {
        if (pointData == null) {
            return null;
        }
        pointData.status = status;
        return insertPoint(pointData);
    }

    /**
     * For circles, polygons, polylines and texts, update and save are the same call.
     */
    public static DetailRecord updateRoomSqlCircle(DetailRecord shapeData) {
        return saveRoomSqlCircle(shapeData);
    }

    public static ExtendedRecord updateRoomSqlPolygon(ExtendedRecord shapeRelationData) {
        return saveRoomSqlPolygon(shapeRelationData);
    }

    public static SummaryRecord updateRoomSqlPolyline(SummaryRecord webResourceData) {
        return saveRoomSqlPolyline(webResourceData);
    }

    public static LogRecord updateRoomSqlText(LogRecord textData) {
        return saveRoomSqlText(textData);
    }

    /**
     * Reads the point's picture rows and keeps the non-blank paths in DAO order, without checking
     * that the files exist. collectExistingPicturePaths is the variant that does check.
     */
    public static List<String> getPointPicturePaths(long pointId) {
        List<String> imagePaths = new ArrayList<>();
        if (pointId <= 0) {
            return imagePaths;
        }

        for (RangeRecord pictureData : getRoomPointPictureItems(pointId)) {
            if (pictureData == null || pictureData.path == null || pictureData.path.trim().isEmpty()) {
                continue;
            }
            imagePaths.add(pictureData.path);
        }

        return imagePaths;
    }

    /**
     * Deletes all picture rows of the point first, then inserts one row per non-blank path.
     * Passing null or an empty list therefore clears the pictures, and a duplicate path produces
     * two rows.
     */
    public static void replacePointPictures(long pointId, List<String> imagePaths) {
        if (pointId <= 0) {
            return;
        }

        deletePointPictures(pointId);
        if (imagePaths == null) {
            return;
        }

        for (String imagePath : imagePaths) {
            if (imagePath == null || imagePath.trim().isEmpty()) {
                continue;
            }
            createPictureData(pointId, imagePath);
        }
    }

    /**
     * Double-checked locking on the volatile privacyInitialized flag makes the body run once per
     * process, even when several threads call it. The flag is set after the body even when the map
     * SDK throws, so a failed map init is not retried.
     */
    public static void ensurePrivacyAgreedAndInit() {
        if (privacyInitialized) return;
        synchronized (data.class) {
            if (privacyInitialized) return;
            // Map SDK is initialized only after privacy consent
            try {
                // Both privacy calls are made with consent true before initialize. get() throws if
                // onCreate has not run yet.
                MapsInitializer.updatePrivacyShow(get(), true, true);
                MapsInitializer.updatePrivacyAgree(get(), true);
                MapsInitializer.initialize(getContext());
                MapsInitializer.setProtocol(2);
                Log.i("CoordinateMapData", "AMap SDK initialized after privacy consent");
            } catch (Throwable t) {
                Log.w("CoordinateMapData", "AMap SDK init failed", t);
            }
            // The tracker is started with true here, while the first-launch branch in onCreate
            // starts it with false.
            ActivityTracker.init(getContext(), true);
            // Refresh ad if stale
            get().refreshAdIfStale();
            privacyInitialized = true;
        }
    }

    // AMap API key, XOR-encoded with 0x5A; fill in the real key bytes
    private static final byte[] encodedApiKey = {};
    private static volatile boolean privacyInitialized = false;

    /**
     * XORs each stored byte with 0x5A and builds the String with the platform default charset, so
     * the output has as many bytes as the array. onCreate passes the result to
     * MapsInitializer.setApiKey.
     */
    private static String decodeApiKey() {
        byte[] decoded = new byte[encodedApiKey.length];
        for (int i = 0; i < encodedApiKey.length; i++) {
            decoded[i] = (byte) (encodedApiKey[i] ^ 0x5A);
        }
        return new String(decoded);
    }

    /**
     * Returns the circles that findAllByFlag(true) yields, which closeAllDatas treats as the shown
     * ones. The list is empty when the DAO is missing or the query throws.
     */
    public static List<DetailRecord> getShowRoomCircles() {
        if (hasCircleDao()) {
            try {
                return circleDao.findAllByFlag(true);
            } catch (Exception exception) {
                logError(exception);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Same as getShowRoomCircles, but for polygons; the DAO result is returned without a null
     * check.
     */
    public static List<ExtendedRecord> getShowRoomPolygons() {
        if (!hasPolygonDao()) {
            return new ArrayList<>();
        }
        try {
            return polygonDao.findAllByFlag(true);
        } catch (Exception exception) {
            logError(exception);
            return new ArrayList<>();
        }
    }

    /**
     * Same pattern for polylines; the DAO result is returned without a null check.
     */
    public static List<SummaryRecord> getShowRoomPolylines() {
        if (!hasPolylineDao()) {
            return new ArrayList<>();
        }
        try {
            return polylineDao.findAllByFlag(true);
        } catch (Exception exception) {
            logError(exception);
            return new ArrayList<>();
        }
    }

    public static List<LogRecord> getShowRoomText() {
        if (hasTextDao()) {
            try {
                return textDao.findAllByFlag(true);
            } catch (Exception exception) {
                logError(exception);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Same pattern for points, but a null DAO result is replaced by an empty list.
     */
    public static List<RoomPoint> getShowRoomPoints() {
        if (!hasPointDao()) {
            return new ArrayList<>();
        }
        try {
            List<RoomPoint> result = pointDao.findAllByFlag(true);
            if (result != null) {
                return result;
            }
        } catch (Exception exception) {
            logError(exception);
        }
        return new ArrayList<>();
    }

    /**
     * Wraps the keyword in % signs, the SQL LIKE wildcard form: "park" becomes "%park%", and a
     * null keyword becomes "%null%".
     */
    public static List<RoomPoint> searchRoomPointData(String keyword) {
        String pattern = "%" + keyword + "%";
        if (!hasPointDao()) {
            return new ArrayList<>();
        }
        try {
            List<RoomPoint> result = pointDao.findAllByKey(pattern);
            if (result != null) {
                return result;
            }
        } catch (Exception exception) {
            logError(exception);
        }
        return new ArrayList<>();
    }

    /**
     * Sets show and saves without changing status. It returns false when the point is missing or
     * the insert path returns null.
     */
    public static boolean showPointDataById(long id) {
        RoomPoint pointData = findRoomPointDataById(id);
        if (pointData == null) {
            return false;
        }
        pointData.show = true;
        return insertPoint(pointData) != null;
    }

    /**
     * Returns true once the circle is found, whatever the save outcome, because showRoomSqlCircle
     * reports nothing.
     */
    public static boolean showRoomSqlCircleById(long shapeId) {
        DetailRecord shapeData = findRoomSqlCircleById(shapeId);
        if (shapeData == null) {
            return false;
        }
        showRoomSqlCircle(shapeData);
        return true;
    }

    /**
     * Returns true once the polygon is found, whatever the save outcome.
     */
    public static boolean showRoomSqlPolygonById(long id) {
        ExtendedRecord shapeRelationData = findRoomSqlPolygonById(id);
        if (shapeRelationData == null) {
            return false;
        }
        showRoomSqlPolygon(shapeRelationData);
        return true;
    }

    public static boolean showRoomSqlPolylineById(long id) {
        SummaryRecord webResourceData = findRoomSqlPolylineById(id);
        if (webResourceData == null) {
            return false;
        }
        showRoomSqlPolyline(webResourceData);
        return true;
    }

    /**
     * Unlike showPointDataById, hiding goes through updateRoomPointData, so the point's status
     * also becomes -1.
     */
    public static void hideRoomPointDataById(Long id) {
        if (id != null && id > 0) {
            RoomPoint pointData = findRoomPointDataById(id);
            if (pointData != null) {
                pointData.show = false;
                updateRoomPointData(pointData);
            }
        }
    }

    /**
     * Null-safe, and it keeps the point's status unchanged.
     */
    public static void showRoomPointData(RoomPoint pointData) {
        setPointVisible(pointData, true);
    }

    public static void showRoomSqlCircle(DetailRecord shapeData) {
        if (shapeData == null) {
            return;
        }
        shapeData.active = true;
        updateRoomSqlCircle(shapeData);
    }

    public static void showRoomSqlPolygon(ExtendedRecord shapeRelationData) {
        if (shapeRelationData == null) {
            return;
        }
        shapeRelationData.enabled = true;
        updateRoomSqlPolygon(shapeRelationData);
    }

    public static void showRoomSqlPolyline(SummaryRecord webResourceData) {
        if (webResourceData == null) {
            return;
        }
        webResourceData.visible = true;
        updateRoomSqlPolyline(webResourceData);
    }

    /**
     * Marks every item of the file as shown; the file row itself is not changed.
     */
    public static void openFile(RoomFile fileData) {
        setFileItemsOpen(fileData, true);
    }

    public static void closeFile(RoomFile fileData) {
        setFileItemsOpen(fileData, false);
    }

    /**
     * Hides everything that the five getShowRoom* queries return, across all local and online
     * files.
     */
    public static void closeAllDatas() {
        setFileItemsVisible(getShowRoomPoints(), getShowRoomPolylines(), getShowRoomPolygons(), getShowRoomText(),
                getShowRoomCircles(), false);
    }

    /**
     * A file without an id yields empty lists, so nothing changes. Each kind is read through its
     * local-file lookup.
     */
    private static void setFileItemsOpen(RoomFile fileData, boolean opened) {
        if (fileData == null) {
            return;
        }

        Long fileId = fileData.id;
        List<RoomPoint> pointDataList = fileId == null ? new ArrayList<>() : getRoomFilePointItems(fileId);
        List<SummaryRecord> webResourceDataList = fileId == null ? new ArrayList<>() : getRoomFilePolylineItems(fileId);
        List<ExtendedRecord> shapeRelationDataList = fileId == null ? new ArrayList<>() : getRoomFilePolygonItems(fileId);
        List<LogRecord> textDataList = fileId == null ? new ArrayList<>() : getRoomFileTextItems(fileId);
        List<DetailRecord> shapeDataList = fileId == null ? new ArrayList<>() : getRoomFileCircleItems(fileId);

        setFileItemsVisible(pointDataList, webResourceDataList, shapeRelationDataList, textDataList, shapeDataList, opened);
    }

    /**
     * The order is points, polylines, polygons, texts, then circles. Each list is saved item by
     * item, outside any transaction.
     */
    private static void setFileItemsVisible(List<RoomPoint> pointDataList, List<SummaryRecord> webResourceDataList,
                                            List<ExtendedRecord> shapeRelationDataList, List<LogRecord> textDataList,
                                            List<DetailRecord> shapeDataList, boolean visible) {
        setPointsVisible(pointDataList, visible);
        setPolylinesVisible(webResourceDataList, visible);
        setPolygonsVisible(shapeRelationDataList, visible);
        setTextsVisible(textDataList, visible);
        setCirclesVisible(shapeDataList, visible);
    }

    /**
     * Deletes only the circle row; a non-positive id or a missing DAO does nothing.
     */
    public static void deleteRoomSqlCircleById(long id) {
        if (id > 0 && hasCircleDao()) {
            try {
                circleDao.deleteById(id);
            } catch (Exception exception) {
                logError(exception);
            }

        }
    }

    public static void deleteRoomSqlPolygonById(long id) {
        if (id > 0 && hasPolygonDao()) {
            try {
                polygonDao.deleteById(id);
            } catch (Exception exception) {
                logError(exception);
            }
        }
    }

    public static void deleteRoomSqlPolylineById(long id) {
        if (id > 0 && hasPolylineDao()) {
            try {
                polylineDao.deleteById(id);
            } catch (Exception exception) {
                logError(exception);
            }
        }
    }

    public static void deleteRoomSqlTextById(long id) {
        if (id > 0 && hasTextDao()) {
            try {
                textDao.deleteById(id);
            } catch (Exception exception) {
                logError(exception);
            }
        }
    }

    public static void deleteRoomCoordinateDataById(long id) {
        if (id > 0 && hasCoordinateDao()) {
            try {
                coordinateDao.deleteById(id);
            } catch (Exception exception) {
                logError(exception);
            }
        }
    }

    /**
     * Deletes by hand in this order: points with their pictures, then the file's polylines,
     * polygons, circles and texts, and the file row last. Each delete catches and logs its own
     * error and the next step still runs. Wrapping the call in runInRoomTransaction groups the
     * steps into one Room transaction.
     */
    public static void deleteRoomFileById(long id) {
        if (id > 0) {
            deleteRoomPointDataList(getRoomFilePointItems(id));
            for (SummaryRecord webResourceData : getRoomFilePolylineItems(id)) {
                // Rows without a sourceId cannot be addressed, so they are skipped.
                if (webResourceData != null && webResourceData.sourceId != null) {
                    deleteRoomSqlPolylineById(webResourceData.sourceId);
                }
            }
            for (ExtendedRecord shapeRelationData : getRoomFilePolygonItems(id)) {
                if (shapeRelationData != null && shapeRelationData.serial != null) {
                    deleteRoomSqlPolygonById(shapeRelationData.serial);
                }
            }
            deleteCircles(getRoomFileCircleItems(id));
            deleteTexts(getRoomFileTextItems(id));
            if (hasFileDao()) {
                try {
                    fileDao.deleteById(id);
                } catch (Exception exception) {
                    logError(exception);
                }
            }
        }
    }

    /**
     * Online counterpart of deleteRoomFileById. Items are found through the online-file lookups,
     * and the file row is removed from onlineFileDao.
     */
    public static void deleteRoomOlFileById(long id) {
        if (id > 0) {
            deleteRoomPointDataList(getRoomOlfilePointItems(id));
            for (SummaryRecord webResourceData : getRoomOlfilePolylineItems(id)) {
                if (webResourceData != null && webResourceData.sourceId != null) {
                    deleteRoomSqlPolylineById(webResourceData.sourceId);
                }
            }
            for (ExtendedRecord shapeRelationData : getRoomOlfilePolygonItems(id)) {
                if (shapeRelationData != null && shapeRelationData.serial != null) {
                    deleteRoomSqlPolygonById(shapeRelationData.serial);
                }
            }
            deleteCircles(getRoomOlfileCircleItems(id));
            deleteTexts(getRoomOlfileTextItems(id));
            if (hasOnlineFileDao()) {
                try {
                    onlineFileDao.deleteById(id);
                } catch (Exception exception) {
                    logError(exception);
                }
            }
        }
    }

    /**
     * Uses getAll through queryRoomFiles(false), while getCurrentRoomFile falls back on findAll
     * instead. It never returns null.
     */
    public static List<RoomFile> getAllRoomFiles() {
        List<RoomFile> fileDataList = queryRoomFiles(false);
        if (fileDataList != null) {
            return fileDataList;
        }
        return new ArrayList<>();
    }

    /**
     * Throws IllegalStateException through get() before onCreate has run.
     */
    public static Context getContext() {
        return get().getApplicationContext();
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * Runs the block inside a Room transaction. With no database or a null runnable, the block is
     * not run at all and nothing reports it.
     */
    public static void runInRoomTransaction(Runnable runnable) {
        CoordinateMapRoomDatabase roomDatabase = database;
        if (roomDatabase != null && runnable != null) {
            roomDatabase.runInTransaction(runnable);
        }
    }

    public static List<LogRecord> getAllRoomText() {
        if (hasTextDao()) {
            try {
                List<LogRecord> textDataList = textDao.getAll();
                if (textDataList != null) {
                    return textDataList;
                }
            } catch (Exception exception) {
                logError(exception);
            }
        }
        return new ArrayList<>();
    }

    public static List<DetailRecord> getAllRoomCircles() {
        if (hasCircleDao()) {
            try {
                List<DetailRecord> shapeDataList = circleDao.getAll();
                if (shapeDataList != null) {
                    return shapeDataList;
                }
            } catch (Exception exception) {
                logError(exception);
            }
        }
        return new ArrayList<>();
    }

    public static List<RoomCoordinate> getRoomCoordinateDataList() {
        if (!hasCoordinateDao()) {
            return new ArrayList<>();
        }
        try {
            List<RoomCoordinate> result = coordinateDao.getAll();
            if (result != null) {
                return result;
            }
        } catch (Exception exception) {
            logError(exception);
        }
        return new ArrayList<>();
    }

    /**
     * Local-file items are found with findAllByGroupId and online-file items with
     * findAllByParentId, for all five kinds.
     */
    public static List<RoomPoint> getRoomFilePointItems(long fileId) {
        if (fileId <= 0) {
            return new ArrayList<>();
        }
        if (!hasPointDao()) {
            return new ArrayList<>();
        }
        try {
            List<RoomPoint> result = pointDao.findAllByGroupId(fileId);
            if (result != null) {
                return result;
            }
        } catch (Exception exception) {
            logError(exception);
        }
        return new ArrayList<>();
    }

    /**
     * The DAO result is returned as it is. Only the guard and catch paths produce a new empty
     * list.
     */
    public static List<SummaryRecord> getRoomFilePolylineItems(long fileId) {
        if (fileId <= 0 || !hasPolylineDao()) {
            return new ArrayList<>();
        }
        try {
            return polylineDao.findAllByGroupId(fileId);
        } catch (Exception exception) {
            logError(exception);
        }
        return new ArrayList<>();
    }

    public static List<ExtendedRecord> getRoomFilePolygonItems(long fileId) {
        if (fileId <= 0 || !hasPolygonDao()) {
            return new ArrayList<>();
        }
        try {
            return polygonDao.findAllByGroupId(fileId);
        } catch (Exception exception) {
            logError(exception);
        }
        return new ArrayList<>();
    }

    public static List<LogRecord> getRoomFileTextItems(long fileId) {
        if (fileId <= 0 || !hasTextDao()) {
            return new ArrayList<>();
        }
        try {
            return textDao.findAllByGroupId(fileId);
        } catch (Exception exception) {
            logError(exception);
        }
        return new ArrayList<>();
    }

    public static List<DetailRecord> getRoomFileCircleItems(long fileId) {
        if (fileId <= 0 || !hasCircleDao()) {
            return new ArrayList<>();
        }
        try {
            return circleDao.findAllByGroupId(fileId);
        } catch (Exception exception) {
            logError(exception);
        }
        return new ArrayList<>();
    }

    /**
     * Points of an online file, looked up by findAllByParentId with the online file id.
     */
    public static List<RoomPoint> getRoomOlfilePointItems(long onlineFileId) {
        if (onlineFileId <= 0) {
            return new ArrayList<>();
        }
        if (!hasPointDao()) {
            return new ArrayList<>();
        }
        try {
            List<RoomPoint> result = pointDao.findAllByParentId(onlineFileId);
            if (result != null) {
                return result;
            }
        } catch (Exception exception) {
            logError(exception);
        }
        return new ArrayList<>();
    }

    public static List<SummaryRecord> getRoomOlfilePolylineItems(long onlineFileId) {
        if (onlineFileId <= 0 || !hasPolylineDao()) {
            return new ArrayList<>();
        }
        try {
            return polylineDao.findAllByParentId(onlineFileId);
        } catch (Exception exception) {
            logError(exception);
        }
        return new ArrayList<>();
    }

    public static List<ExtendedRecord> getRoomOlfilePolygonItems(long onlineFileId) {
        if (onlineFileId <= 0 || !hasPolygonDao()) {
            return new ArrayList<>();
        }
        try {
            return polygonDao.findAllByParentId(onlineFileId);
        } catch (Exception exception) {
            logError(exception);
        }
        return new ArrayList<>();
    }

    public static List<LogRecord> getRoomOlfileTextItems(long onlineFileId) {
        if (onlineFileId <= 0 || !hasTextDao()) {
            return new ArrayList<>();
        }
        try {
            return textDao.findAllByParentId(onlineFileId);
        } catch (Exception exception) {
            logError(exception);
        }
        return new ArrayList<>();
    }

    public static List<DetailRecord> getRoomOlfileCircleItems(long onlineFileId) {
        if (onlineFileId <= 0 || !hasCircleDao()) {
            return new ArrayList<>();
        }
        try {
            return circleDao.findAllByParentId(onlineFileId);
        } catch (Exception exception) {
            logError(exception);
        }
        return new ArrayList<>();
    }

    /**
     * Picture rows for one point, in DAO order. The list is empty for a non-positive id, a missing
     * DAO or an error.
     */
    public static List<RangeRecord> getRoomPointPictureItems(long pointId) {
        if (pointId <= 0 || !hasPictureDao()) {
            return new ArrayList<>();
        }
        try {
            List<RangeRecord> result = pictureDao.findByPointId(pointId);
            if (result != null) {
                return result;
            }
        } catch (Exception exception) {
            logError(exception);
        }
        return new ArrayList<>();
    }

    public static List<RangeRecord> getAllRoomPictureItems() {
        if (!hasPictureDao()) {
            return new ArrayList<>();
        }
        try {
            List<RangeRecord> result = pictureDao.getAll();
            if (result != null) {
                return result;
            }
        } catch (Exception exception) {
            logError(exception);
        }
        return new ArrayList<>();
    }

    public static List<RoomPoint> getAllRoomPoints() {
        if (!hasPointDao()) {
            return new ArrayList<>();
        }
        try {
            List<RoomPoint> result = pointDao.getAll();
            if (result != null) {
                return result;
            }
        } catch (Exception exception) {
            logError(exception);
        }
        return new ArrayList<>();
    }

    public static List<SummaryRecord> getAllRoomPolylines() {
        if (!hasPolylineDao()) {
            return new ArrayList<>();
        }
        try {
            List<SummaryRecord> result = polylineDao.getAll();
            if (result != null) {
                return result;
            }
        } catch (Exception exception) {
            logError(exception);
        }
        return new ArrayList<>();
    }

    public static List<ExtendedRecord> getAllRoomPolygons() {
        if (!hasPolygonDao()) {
            return new ArrayList<>();
        }
        try {
            List<ExtendedRecord> result = polygonDao.getAll();
            if (result != null) {
                return result;
            }
        } catch (Exception exception) {
            logError(exception);
        }
        return new ArrayList<>();
    }

    /**
     * Rows without a positive id cannot be addressed, so they are skipped.
     */
    public static void deleteRoomPointData(RoomPoint pointData) {
        if (pointData != null && pointData.id != null && pointData.id > 0) {
            deletePointDataById(pointData.id);
        }
    }

    public static void deleteRoomPointDataList(List<RoomPoint> pointDataList) {
        if (pointDataList == null || pointDataList.isEmpty()) {
            return;
        }

        for (RoomPoint pointData : pointDataList) {
            deleteRoomPointData(pointData);
        }
    }

    /**
     * Picture rows go first so none are left pointing at the removed point id. Each delete catches
     * its own errors, so a failed picture delete does not stop the point delete.
     */
    public static void deletePointDataById(long id) {
        if (id > 0) {
            if (hasPictureDao()) {
                try {
                    pictureDao.deleteByPointId(id);
                } catch (Exception exception) {
                    logError(exception);
                }
            }
            if (hasPointDao()) {
                try {
                    pointDao.deleteById(id);
                } catch (Exception exception) {
                    logError(exception);
                }
            }
        }
    }

    /**
     * Called by replacePointPictures before it inserts the new set.
     */
    public static void deletePointPictures(long pointId) {
        if (pointId > 0 && hasPictureDao()) {
            try {
                pictureDao.deleteByPointId(pointId);
            } catch (Exception exception) {
                logError(exception);
            }
        }
    }

    /**
     * True when the local file exists and at least one of its points, polylines, polygons, texts
     * or circles has its visibility flag set. The || chain stops at the first kind with a visible
     * item, so the later lists are not queried.
     */
    public static boolean isshow(long fileId) {
        if (fileId <= 0) {
            return false;
        }
        return findRoomFileById(fileId) != null && (anyPointVisible(getRoomFilePointItems(fileId))
                || anyPolylineVisible(getRoomFilePolylineItems(fileId))
                || anyPolygonVisible(getRoomFilePolygonItems(fileId))
                || anyTextVisible(getRoomFileTextItems(fileId))
                || anyCircleVisible(getRoomFileCircleItems(fileId)));
    }

    /**
     * Boolean.TRUE.equals treats a null flag as hidden; the four siblings below do the same.
     */
    private static boolean anyPointVisible(List<RoomPoint> pointDataList) {
        for (RoomPoint pointData : pointDataList) {
            if (Boolean.TRUE.equals(pointData.show)) {
                return true;
            }
        }
        return false;
    }

    private static boolean anyPolylineVisible(List<SummaryRecord> webResourceDataList) {
        for (SummaryRecord webResourceData : webResourceDataList) {
            if (Boolean.TRUE.equals(webResourceData.visible)) {
                return true;
            }
        }
        return false;
    }

    private static boolean anyPolygonVisible(List<ExtendedRecord> shapeRelationDataList) {
        for (ExtendedRecord shapeRelationData : shapeRelationDataList) {
            if (Boolean.TRUE.equals(shapeRelationData.enabled)) {
                return true;
            }
        }
        return false;
    }

    private static boolean anyTextVisible(List<LogRecord> textDataList) {
        for (LogRecord textData : textDataList) {
            if (Boolean.TRUE.equals(textData.success)) {
                return true;
            }
        }
        return false;
    }

    private static boolean anyCircleVisible(List<DetailRecord> shapeDataList) {
        for (DetailRecord shapeData : shapeDataList) {
            if (Boolean.TRUE.equals(shapeData.active)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "fileid" defaults to 0, which findRoomFileById rejects. An unset or stale preference
     * therefore falls back to the first file returned by findAll. When the file table is
     * empty, it falls back further to creating the favourites file.
     */
    public static RoomFile getCurrentRoomFile() {
        RoomFile currentFile = findRoomFileById(spf.getLong("fileid", 0));
        if (currentFile != null) {
            return currentFile;
        }
        return findFirstRoomFile();
    }

    /**
     * Never returns null. When the favourites file is absent it is created, and insertRoomFile
     * returns the unsaved object if storing fails, in which case its id may be null.
     */
    public static RoomFile getDefaultRoomFile() {
        RoomFile favoriteFile = findFavoriteRoomFile();
        if (favoriteFile != null) {
            return favoriteFile;
        }
        return ensureDefaultRoomFile();
    }

    /**
     * Null when the favourites file could not be stored and so has no id.
     */
    public static Long getDefaultRoomFileId() {
        RoomFile defaultFile = getDefaultRoomFile();
        return defaultFile == null ? null : defaultFile.id;
    }

    /**
     * Builds the same "<package>_preferences" name as preferencesName, so this opens the file that
     * getPrefs returns. A null context gives null.
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(context.getPackageName() + "_preferences", MODE_PRIVATE);
    }

    /**
     * Finds which of the file's twelve custom slots holds fileTitle and returns the point's value
     * in the same slot. Example: if the file has data3 = "Owner", slot 4 is found and the point's
     * data3 is returned. An unknown title gives slot -1, which getPointField maps to "".
     */
    public static String getExportPointExtra(long fileId, String fileTitle, RoomPoint pointData) {
        RoomFile fileData = findRoomFileById(fileId);
        if (fileData == null || fileTitle == null || pointData == null) {
            return "";
        }
        int fieldIndex = findFieldIndex(fileData, fileTitle);
        return getPointField(pointData, fieldIndex);
    }

    /**
     * Seven fixed column headers come first, then the file's non-null custom titles in slot order:
     * mail, phone, data1 through data10. Example: a file with only phone and data2 set gives nine
     * titles.
     */
    public static List<String> getImportSheetTitles(long fileId) {
        List<String> titles = new ArrayList<>();
        titles.add("名称");
        titles.add("纬度");
        titles.add("经度");
        titles.add("描述");
        titles.add("点类别");
        titles.add("地址");
        titles.add("创建时间");
        RoomFile fileData = findRoomFileById(fileId);
        if (fileData != null) {
            // Slots 0 to 11 match the switch in getFileField, where 11 is data10.
            for (int i = 0; i <= 11; i++) {
                String title = getFileField(fileData, i);
                if (title != null) {
                    titles.add(title);
                }
            }
        }
        return titles;
    }

    /**
     * Builds a MapInfo for editing a stored point, tagged with the activity string "update". It
     * returns null when the point is missing.
     */
    public static MapInfo getPointDataParcelById(long id, long targetFileId) {
        RoomPoint pointData = findRoomPointDataById(id);
        if (pointData == null) {
            return null;
        }
        // Prefer the point's own file, then its online file, then the given one
        Long ownerFileId = pointData.fileId != null ? pointData.fileId : pointData.olFileId;
        long fileId = ownerFileId != null ? ownerFileId : targetFileId;
        MapInfo parcel = PointConverter.toPointData(fileId, pointData);
        parcel.setActivity("update");
        return parcel;
    }

    /**
     * Geometry is null when the point is missing, the map id is empty or no coordinate pair
     * parses. Passing that null check therefore also proves pointData is non-null for the id read
     * below. Picture paths are limited to files that still exist on disk.
     */
    public static PointUpload getPointUploadPayload(long id, String currentMapId) {
        RoomPoint pointData = findRoomPointDataById(id);
        MapGeometryBean geometry = pointToGeometryBean(pointData, currentMapId);
        if (geometry == null) {
            return null;
        }
        // The re-read row normally carries its id, and the requested id is the fallback.
        long ammapPointId = pointData.id == null ? id : pointData.id;
        return new PointUpload(ammapPointId, geometry, collectExistingPicturePaths(ammapPointId));
    }

    /**
     * Wraps the polyline as a DrawPath in the given style and pairs it with createdTime, the
     * polyline's local file id, which is null for polylines owned by an online file.
     */
    public static FileEntry getPolylineEditPayload(long resourceId, int style) {
        SummaryRecord webResourceData = findRoomSqlPolylineById(resourceId);
        if (webResourceData == null) {
            return null;
        }
        DrawPath shape = MapHitTester.toPolylineShape(webResourceData, style);
        return new FileEntry(shape, webResourceData.createdTime);
    }

    /**
     * Pairs the polygon shape with startTime, its local file id.
     */
    public static FileEntry getPolygonEditPayload(long shapeId, int style) {
        ExtendedRecord shapeRelationData = findRoomSqlPolygonById(shapeId);
        if (shapeRelationData == null) {
            return null;
        }
        DrawPath shape = MapHitTester.toPolygonShape(shapeRelationData, style);
        return new FileEntry(shape, shapeRelationData.startTime);
    }

    public static MapGeometryBean getPolylineUploadGeometry(long resourceId, String currentMapId) {
        return polylineToGeometryBean(findRoomSqlPolylineById(resourceId), currentMapId);
    }

    public static MapGeometryBean getPolygonUploadGeometry(long shapeId, String currentMapId) {
        return polygonToGeometryBean(findRoomSqlPolygonById(shapeId), currentMapId);
    }

    /**
     * pointStyle picks the kind for every id: 0 points, 1 polylines, 2 polygons, and any other
     * value yields an empty list. The output follows the order of pointIds, keeps only ids found
     * in selectedIds and skips ids that give no geometry; an id listed twice is added twice.
     * Example: pointIds [5, 7, 9] with selectedIds {9, 5} gives geometries for 5, then 9.
     */
    public static List<MapGeometryBean> getSelectedUploadGeometriesByIds(int pointStyle,
                                                                         List<Long> pointIds,
                                                                         Set<Long> selectedIds,
                                                                         String currentMapId) {
        List<MapGeometryBean> result = new ArrayList<>();
        if (pointIds == null || pointIds.isEmpty() || selectedIds == null || selectedIds.isEmpty()) {
            return result;
        }
        // A set that is not a HashSet is copied into one, so each contains check below is a hash
        // lookup.
        Set<Long> selectedIdSet = selectedIds instanceof HashSet
                ? selectedIds
                : new HashSet<>(selectedIds);

        for (Long id : pointIds) {
            if (id == null || !selectedIdSet.contains(id)) {
                continue;
            }

            MapGeometryBean geometry = null;
            switch (pointStyle) {
                case 0:
                    PointUpload upload = getPointUploadPayload(id, currentMapId);
                    geometry = upload == null ? null : upload.geometry;
                    break;
                case 1:
                    geometry = getPolylineUploadGeometry(id, currentMapId);
                    break;
                case 2:
                    geometry = getPolygonUploadGeometry(id, currentMapId);
                    break;
                default:
                    geometry = null;
                    break;
            }
            if (geometry != null) {
                result.add(geometry);
            }
        }

        return result;
    }

    /**
     * Point-only variant that keeps the whole PointUpload payloads. It follows the same ordering,
     * filtering and duplicate rules as getSelectedUploadGeometriesByIds.
     */
    public static List<PointUpload> getSelectedPointUploadPayloadsByIds(List<Long> pointIds,
                                                                        Set<Long> selectedIds,
                                                                        String currentMapId) {
        List<PointUpload> result = new ArrayList<>();
        if (pointIds == null || pointIds.isEmpty() || selectedIds == null || selectedIds.isEmpty()) {
            return result;
        }
        Set<Long> selectedIdSet = selectedIds instanceof HashSet
                ? selectedIds
                : new HashSet<>(selectedIds);
        for (Long id : pointIds) {
            if (id == null || !selectedIdSet.contains(id)) {
                continue;
            }
            PointUpload upload = getPointUploadPayload(id, currentMapId);
            if (upload != null) {
                result.add(upload);
            }
        }
        return result;
    }

    /**
     * The value is unboxed for putLong, so it must not be null. apply writes asynchronously, and
     * getCurrentRoomFile reads the key back as fileid.
     */
    public static void setCurrentFileId(Long value) {
        SharedPreferences.Editor editor = spf.edit();
        editor.putLong("fileid", value);
        editor.apply();
    }

    /**
     * These key names must stay identical to the ones initSpf reads, or the setting falls back to
     * its default on the next launch.
     */
    public static void setCurrentCoordinate(int value) {
        SharedPreferences.Editor editor = spf.edit();
        currentCoordinate = value;
        editor.putInt("coorditnate", value);
        editor.apply();
    }

    /**
     * Same rule as for coorditnate: initSpf reads LATFORMAT with default 1.
     */
    public static void setCurrentLatFormat(int value) {
        SharedPreferences.Editor editor = spf.edit();
        currentLatFormat = value;
        editor.putInt("LATFORMAT", value);
        editor.apply();
    }

    /**
     * columnIndex selects a header from extraValues. That header is matched against the file's
     * custom titles, and the value goes into the same slot of the import record. Example:
     * extraValues [Name, Owner], columnIndex 1 and a file with data3 = "Owner" write the value
     * into data3. Out-of-range columns and unknown headers change nothing.
     */
    public static void setImportPointExtra(long fileId, PointRecord pointData, int columnIndex,
                                           List<String> extraValues, String value) {
        RoomFile fileData = findRoomFileById(fileId);
        if (fileData == null || pointData == null || extraValues == null
                || columnIndex < 0 || columnIndex >= extraValues.size()) {
            return;
        }
        int fieldIndex = findFieldIndex(fileData, extraValues.get(columnIndex));
        if (fieldIndex >= 0) {
            setCoordinateField(pointData, fieldIndex, value);
        }
    }

    /**
     * "邮箱" always goes to mail and "电话" to phone. Every other title fills the columns from
     * data1 upward in order, and titles arriving after data10 is used are dropped. Example:
     * the titles [A, 电话, B] give data1 = A, phone = 电话 and data2 = B. The counter advances
     * only for titles that actually take a column.
     */
    public static void updateImportFileFields(long fileId, List<String> titles) {
        RoomFile fileData = findRoomFileById(fileId);
        if (fileData == null || titles == null) {
            return;
        }
        // Slot 2 is data1 in setFileField and slot 11 is data10, so at most ten ordinary titles
        // are kept.
        int fieldIndex = 2;
        for (String title : titles) {
            if ("邮箱".equals(title)) {
                setFileField(fileData, 0, title);
            } else if ("电话".equals(title)) {
                setFileField(fileData, 1, "电话");
            } else if (fieldIndex <= 11) {
                setFileField(fileData, fieldIndex, title);
                fieldIndex++;
            }
        }
        // All slot changes are saved in one write through updateRoomFiles.
        updateRoomFiles(fileData);
    }

    /**
     * Raises the launch counter and writes it with commit, which blocks until the value is stored.
     * Once time is above 0, onCreate no longer takes its first-launch branch.
     */
    public static void settime() {
        SharedPreferences.Editor editor = spf.edit();
        time++;
        editor.putInt("time", time);
        editor.commit();
    }

    /**
     * The order matters. instance is set before anything that may call get() or getContext(),
     * initSpf runs before the time check reads time, and initDatabase binds the DAOs that the
     * warmup thread it starts then uses. setApiKey runs before any other map SDK call made from
     * this class.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = getSharedPreferences(preferencesName(), MODE_PRIVATE);

        StartupInitializer.INSTANCE.initialize(getApplicationContext());

        MapsInitializer.setApiKey(decodeApiKey());
        // Installs a VM policy built with no detections enabled, replacing the process's current
        // VM policy.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        initSpf();
        initspfFileSetting();
        initOlMapSpf();
        initDatabase();
        initFileDirectory();
        // Runs asynchronously: results arrive later on the main thread and only update SpUtils.
        fetchRemoteSettings();
        // Turns off info collection in AMapUtilCoreApi during start-up.
        AMapUtilCoreApi.setCollectInfoEnable(false);

        // time stays 0 until the launch counter is raised, for example by settime, so this branch
        // repeats on every launch until then.
        if (time == 0) {
            // First launch: remember when the app was first started
            ActivityTracker.init(this, false);
            // The current time becomes adtime, so refreshAdIfStale counts staleness from this
            // start.
            inittime = System.currentTimeMillis();
            SharedPreferences.Editor editor = spf.edit();
            editor.putLong("adtime", inittime);
            editor.commit();
        } else {
            // Re-reads the value that initSpf already loaded; it is 0 if adtime was never written.
            inittime = spf.getLong("adtime", 0);
        }
        // Creates the WXAPI handle with signature checking off (the false argument) and registers
        // the same app id with it.
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Singleton access for the static helpers; it throws until onCreate has set instance.
     */
    public static data get() {
        data current = instance;
        if (current == null) {
            throw new IllegalStateException("Application not initialized yet");
        }
        return current;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Binds each DAO field to its getDao* accessor. If anything throws, the fields not yet set
     * stay null, and the has*Dao checks make later calls return empty results. The warmup starts
     * even then and skips opening the database when database is null.
     */
    private void initDatabase() {
        try {
            database = CoordinateMapRoomDatabase.getInstance(this);
            coordinateDao = database.getDaoOne();
            fileDao = database.getDaoTwo();
            onlineFileDao = database.getDaoThree();
            pointDao = database.getDaoFive();
            pictureDao = database.getDaoFour();
            polylineDao = database.getDaoEight();
            polygonDao = database.getDaoSeven();
            circleDao = database.getDaoSix();
            textDao = database.getDaoNine();
        } catch (Exception exception) {
            logError(exception);
        }
        startWarmup();
    }

    private void initOlMapSpf() {
        spfOlMapSet = getSharedPreferences("spfOlMap", MODE_PRIVATE);
    }

    /**
     * Volatile guard, so only the first startWarmup call spawns a thread.
     */
    private static volatile boolean warmupStarted = false;

    /**
     * Runs on a named background thread. getWritableDatabase makes Room open the database early,
     * creating or migrating it, and then the favourites file and a default coordinate system are
     * seeded if absent. The duration is logged, and errors are logged, not rethrown.
     */
    private void startWarmup() {
        if (warmupStarted) {
            return;
        }
        warmupStarted = true;
        new Thread(() -> {
            long startTime = System.currentTimeMillis();
            try {
                if (database != null) {
                    database.getOpenHelper().getWritableDatabase();
                }
                ensureDefaultRoomFile();
                ensureDefaultCoordinateData();
                Log.i("CoordinateMapData", "Room files_db warmup finished in " + (System.currentTimeMillis() - startTime) + " ms");
            } catch (Exception exception) {
                Log.e("CoordinateMapData", "Room files_db warmup failed", exception);
            }
        }, "room-files-db-warmup").start();
    }

    /**
     * Seeds the coordinate table only when it is empty. A failed count leaves count at 0, so the
     * default row is inserted in that case too.
     */
    private static void ensureDefaultCoordinateData() {
        if (!hasCoordinateDao()) {
            return;
        }
        long count = 0;
        try {
            count = coordinateDao.count();
        } catch (Exception exception) {
            logError(exception);
        }
        if (count > 0) {
            return;
        }
        insertCoordinateData(createDefaultCoordinateData());
    }

    /**
     * Turns multi-process mode off, initializes the ad SDK without starting it, then starts it
     * with a listener that ignores both outcomes.
     */
    void initGdtAds() {
        MultiProcessFlag.setMultiProcess(false);
        GDTAdSdk.initWithoutStart(getApplicationContext(), "YOUR_GDT_APP_ID");
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override public void onStartSuccess() {}
            @Override public void onStartFailed(Exception e) {}
        });
    }


    /**
     * Starts the ad SDKs once the time since inittime, in currentTimeMillis units, exceeds half of
     * AdTiming.refreshInterval. Because onCreate sets inittime to the current time on the first
     * launch, ads wait that long then, while an inittime of 0 always passes the test.
     */
    void refreshAdIfStale() {
        if (System.currentTimeMillis() - inittime > AdTiming.refreshInterval * 0.5) {
            initGdtAds();
            AdSdkInitializer.initialize(this);
        }
    }

    private String preferencesName() {
        return getPackageName() + "_preferences";
    }

    /**
     * getExternalFilesDir returns null when shared storage is not available; BASE_PATH then keeps
     * its previous value and no assets are copied. Otherwise the three map assets are copied into
     * BASE_PATH/Asset under their own names.
     */
    private void initFileDirectory() {
        File baseDirectory = getExternalFilesDir("经纬度定位");
        if (baseDirectory == null) {
            Log.w("CoordinateMapData", "External files dir is unavailable during initfile()");
            return;
        }
        BASE_PATH = baseDirectory.getAbsolutePath();
        AssetUtils.copyAssetToFile(getApplicationContext(), "map", BASE_PATH + "/Asset", "map");
        AssetUtils.copyAssetToFile(getApplicationContext(), "style.data", BASE_PATH + "/Asset", "style.data");
        AssetUtils.copyAssetToFile(getApplicationContext(), "style_extra.data", BASE_PATH + "/Asset", "style_extra.data");
    }

    /**
     * Requests the remote setting on an io thread and handles it on the main thread. The raw
     * Observer casts each value to ResSetting, and errors and completion are ignored, so on
     * failure SpUtils keeps its stored values.
     */
    private void fetchRemoteSettings() {
        BaseApi api = HttpControl.getInstance(getApplicationContext()).getRetrofit().create(BaseApi.class);
        if (!TextUtils.isEmpty("YOUR_SETTING_ID")) {
            api.RxGetSetting("YOUR_SETTING_ID").subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                        public void handleSetting(ResSetting setting) {
                            // Only a successful response overwrites the four SpUtils entries.
                            if (setting.isSuccess()) {
                                SpUtils.setADB(setting.getResult().getAd());
                                SpUtils.setHWAD(setting.getResult().getShowAd());
                                SpUtils.setMapbox(setting.getResult().getMapbox());
                                SpUtils.setMessage(setting.getResult().getMessage());
                            }
                        }

                        @Override
                        public void onComplete() {}

                        @Override
                        public void onError(Throwable e) {}

                        @Override
                        public void onNext(Object value) {
                            handleSetting((ResSetting) value);
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {}
                    });
        }
    }

    /**
     * Loads the cached static settings and must run before anything reads currentCoordinate,
     * currentLatFormat, time, update or inittime. The defaults are coordinate 0, lat format 1 and
     * 0 for the counters.
     */
    public void initSpf() {
        spf = getSharedPreferences("set", MODE_PRIVATE);
        spfLogin = getSharedPreferences("loginToken", MODE_PRIVATE);
        currentCoordinate = spf.getInt("coorditnate", 0);
        currentLatFormat = spf.getInt("LATFORMAT", 1);
        time = spf.getInt("time", 0);
        update = spf.getInt("update", 0);
        inittime = spf.getLong("adtime", 0);
    }

    /**
     * Copies the export toggles from putout_set into PutoutSettings. name, wgs and describe
     * default to on, and the others to off.
     */
    public void initspfFileSetting() {
        final String spf_putout = "putout_set";
        SharedPreferences spfPutout = getSharedPreferences(spf_putout, MODE_PRIVATE);
        PutoutSettings.showName = spfPutout.getBoolean("name", true);
        PutoutSettings.showWgs = spfPutout.getBoolean("wgs", true);
        PutoutSettings.showAltitude = spfPutout.getBoolean("altitude", false);
        PutoutSettings.showBaidu = spfPutout.getBoolean("baidu", false);
        PutoutSettings.showDescribe = spfPutout.getBoolean("describe", true);
        PutoutSettings.showAddress = spfPutout.getBoolean("address", false);
        PutoutSettings.showPhoto = spfPutout.getBoolean("photo", false);
    }

    private static RoomFile findFavoriteRoomFile() {
        return findRoomFileByName("我的收藏");
    }

    /**
     * Checks by title before inserting, so callers reuse one favourites row once it exists. A new
     * favourites file gets dataStyle 0 and the current time as its creation date.
     */
    private static RoomFile ensureDefaultRoomFile() {
        RoomFile favoriteFile = findFavoriteRoomFile();
        if (favoriteFile != null) {
            return favoriteFile;
        }

        RoomFile fileData = new RoomFile();
        fileData.title = "我的收藏";
        fileData.path = "默认数据存储文件";
        fileData.dataStyle = 0;
        fileData.createTime = new Date();
        return insertRoomFile(fileData);
    }

    /**
     * Single log point for every caught data error, under the CoordinateMapData tag.
     */
    private static void logError(Exception exception) {
        Log.e("CoordinateMapData", "data operation failed", exception);
    }

    private static String R(String value) {
        return value == null ? "" : value;
    }

    /**
     * Trims before parsing: " 30.5 " gives 30.5, while "", blank text and "abc" give null instead
     * of an exception.
     */
    private static Double parseDoubleOrNull(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Masks the colour to an unsigned 32-bit value and prints eight upper-case hex digits with
     * alpha first. For example, -16776961 (0xFF0000FF) becomes "#FF0000FF" and 255 becomes
     * "#000000FF".
     */
    private static String colorToHex(Integer color) {
        if (color == null) {
            return null;
        }
        long unsignedColor = color & 0xFFFFFFFFL;
        return String.format("#%08X", unsignedColor);
    }

    /**
     * Needs a non-empty map id. The GCJ text coordinates are used when both parse; otherwise the
     * WGS84 pair is converted, but only when both of those parse, and null comes back if neither
     * pair works. shapeType 1 marks a point, against 2 for polylines and 3 for polygons in the
     * builders below.
     */
    private static MapGeometryBean pointToGeometryBean(RoomPoint pointData, String currentMapId) {
        if (pointData == null || currentMapId == null || currentMapId.isEmpty()) {
            return null;
        }
        Double ammapLat = parseDoubleOrNull(pointData.gcjLatitude);
        Double ammapLng = parseDoubleOrNull(pointData.gcjLongitude);
        if (ammapLat == null || ammapLng == null) {
            // Fall back to the WGS84 text coordinates and convert them
            Double wgsLat = parseDoubleOrNull(pointData.wgsLatitude);
            Double wgsLng = parseDoubleOrNull(pointData.wgsLongitude);
            if (wgsLat == null || wgsLng == null) {
                return null;
            }
            CoordTransform.Point2 gcj02 =
                    CoordTransform.wgs84ToGcj02(new CoordTransform.Point2(wgsLat, wgsLng));
            ammapLat = gcj02.lat;
            ammapLng = gcj02.lng;
        }
        MapGeometryBean geometry = new MapGeometryBean();
        geometry.setName(pointData.name);
        geometry.setAdress(pointData.address);
        geometry.setLat(ammapLat);
        geometry.setLng(ammapLng);
        geometry.setShapeDescribe(pointData.describe);
        geometry.setShapeType(1);
        geometry.setMapId(currentMapId);
        geometry.setPointstyle(MarkerIcons2.getMarkerType(pointData));
        return geometry;
    }

    /**
     * Takes name, description, shape, width and colour from url, title, host, position and code.
     * The colour passes through colorToHex, so a null code stays null.
     */
    private static MapGeometryBean polylineToGeometryBean(SummaryRecord webResourceData, String currentMapId) {
        if (webResourceData == null || currentMapId == null || currentMapId.isEmpty()) {
            return null;
        }
        MapGeometryBean geometry = new MapGeometryBean();
        geometry.setName(webResourceData.url);
        geometry.setShapeDescribe(webResourceData.title);
        geometry.setShape(webResourceData.host);
        geometry.setLineWidth(webResourceData.position);
        geometry.setLineColor(colorToHex(webResourceData.code));
        geometry.setShapeType(2);
        geometry.setMapId(currentMapId);
        return geometry;
    }

    /**
     * label, kind and comment give the name, description and shape; step is the line width,
     * quantity the line colour and index the fill colour.
     */
    private static MapGeometryBean polygonToGeometryBean(ExtendedRecord shapeRelationData, String currentMapId) {
        if (shapeRelationData == null || currentMapId == null || currentMapId.isEmpty()) {
            return null;
        }
        MapGeometryBean geometry = new MapGeometryBean();
        geometry.setName(shapeRelationData.label);
        geometry.setShapeDescribe(shapeRelationData.kind);
        geometry.setShape(shapeRelationData.comment);
        geometry.setLineWidth(shapeRelationData.step);
        geometry.setLineColor(colorToHex(shapeRelationData.quantity));
        geometry.setFillColor(colorToHex(shapeRelationData.index));
        geometry.setShapeType(3);
        geometry.setMapId(currentMapId);
        return geometry;
    }

    private static RoomFile findFileFromDao(long id) {
        if (id <= 0 || !hasFileDao()) {
            return null;
        }
        try {
            return fileDao.findById(id);
        } catch (Exception exception) {
            logError(exception);
        }
        return null;
    }

    /**
     * Name matching is whatever fileDao.findByName does, and an error gives null just like a miss.
     */
    private static RoomFile findFileByNameFromDao(String name) {
        if (name == null || !hasFileDao()) {
            return null;
        }
        try {
            return fileDao.findByName(name);
        } catch (Exception exception) {
            logError(exception);
        }
        return null;
    }

    private static ItemRecord findOnlineFileFromDao(long id) {
        if (id <= 0 || !hasOnlineFileDao()) {
            return null;
        }
        try {
            return onlineFileDao.findById(id);
        } catch (Exception exception) {
            logError(exception);
        }
        return null;
    }

    /**
     * Online files are looked up by name through findByKey.
     */
    private static ItemRecord findOnlineFileByNameFromDao(String name) {
        if (name == null || !hasOnlineFileDao()) {
            return null;
        }
        try {
            return onlineFileDao.findByKey(name);
        } catch (Exception exception) {
            logError(exception);
        }
        return null;
    }

    /**
     * true selects findAll and false selects getAll. A null result means the DAO is missing
     * or the query failed; callers turn that into an empty list.
     */
    private static List<RoomFile> queryRoomFiles(boolean favoriteFirst) {
        if (!hasFileDao()) {
            return null;
        }
        try {
            List<RoomFile> fileDataList = favoriteFirst ? fileDao.findAll() : fileDao.getAll();
            if (fileDataList != null) {
                return fileDataList;
            }
        } catch (Exception exception) {
            logError(exception);
        }
        return null;
    }

    /**
     * Each has*Dao check covers the case where initDatabase failed to bind that DAO.
     */
    private static boolean hasCoordinateDao() {
        return coordinateDao != null;
    }

    private static boolean hasFileDao() {
        return fileDao != null;
    }

    private static boolean hasOnlineFileDao() {
        return onlineFileDao != null;
    }

    private static boolean hasPictureDao() {
        return pictureDao != null;
    }

    private static boolean hasPointDao() {
        return pointDao != null;
    }

    private static boolean hasCircleDao() {
        return circleDao != null;
    }

    private static boolean hasPolygonDao() {
        return polygonDao != null;
    }

    private static boolean hasPolylineDao() {
        return polylineDao != null;
    }

    private static boolean hasTextDao() {
        return textDao != null;
    }

    /**
     * Falls back to the favourites file only when the list is empty, which also covers a missing
     * DAO or a failed query.
     */
    private static RoomFile findFirstRoomFile() {
        List<RoomFile> fileDataList = listRoomFiles();
        if (!fileDataList.isEmpty()) {
            return fileDataList.get(0);
        }
        return getDefaultRoomFile();
    }

    private static List<RoomFile> listRoomFiles() {
        List<RoomFile> fileDataList = queryRoomFiles(true);
        if (fileDataList != null) {
            return fileDataList;
        }
        return new ArrayList<>();
    }

    /**
     * Returns the first slot from 0 to 11 whose file title equals the given title, so when two
     * slots share a title the lower one wins. It returns -1 when none matches.
     */
    private static int findFieldIndex(RoomFile fileData, String title) {
        if (fileData == null || title == null) {
            return -1;
        }
        for (int i = 0; i <= 11; i++) {
            if (title.equals(getFileField(fileData, i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Slot numbering shared by findFieldIndex, getPointField, setCoordinateField and setFileField:
     * 0 mail, 1 phone, 2 to 11 data1 to data10.
     */
    private static String getFileField(RoomFile fileData, int index) {
        if (fileData == null) {
            return null;
        }
        switch (index) {
            case 0:
                return fileData.mail;
            case 1:
                return fileData.phone;
            case 2:
                return fileData.data1;
            case 3:
                return fileData.data2;
            case 4:
                return fileData.data3;
            case 5:
                return fileData.data4;
            case 6:
                return fileData.data5;
            case 7:
                return fileData.data6;
            case 8:
                return fileData.data7;
            case 9:
                return fileData.data8;
            case 10:
                return fileData.data9;
            case 11:
                return fileData.data10;
            default:
                return null;
        }
    }

    /**
     * Reads the point value for a slot. Out-of-range slots give "", but a stored null field still
     * comes back as null.
     */
    private static String getPointField(RoomPoint pointData, int index) {
        if (pointData == null) {
            return "";
        }
        switch (index) {
            case 0:
                return pointData.mailbox;
            case 1:
                return pointData.phone;
            case 2:
                return pointData.data1;
            case 3:
                return pointData.data2;
            case 4:
                return pointData.data3;
            case 5:
                return pointData.data4;
            case 6:
                return pointData.data5;
            case 7:
                return pointData.data6;
            case 8:
                return pointData.data7;
            case 9:
                return pointData.data8;
            case 10:
                return pointData.data9;
            case 11:
                return pointData.data10;
            default:
                return "";
        }
    }

    /**
     * Writes an import value into the record's slot, ignoring unknown slots.
     */
    private static void setCoordinateField(PointRecord pointData, int index, String value) {
        if (pointData == null) {
            return;
        }
        switch (index) {
            case 0:
                pointData.mailbox = value;
                break;
            case 1:
                pointData.phone = value;
                break;
            case 2:
                pointData.data1 = value;
                break;
            case 3:
                pointData.data2 = value;
                break;
            case 4:
                pointData.data3 = value;
                break;
            case 5:
                pointData.data4 = value;
                break;
            case 6:
                pointData.data5 = value;
                break;
            case 7:
                pointData.data6 = value;
                break;
            case 8:
                pointData.data7 = value;
                break;
            case 9:
                pointData.data8 = value;
                break;
            case 10:
                pointData.data9 = value;
                break;
            case 11:
                pointData.data10 = value;
                break;
            default:
                break;
        }
    }

    /**
     * Writes a column title into the file's slot, ignoring slots outside 0 to 11.
     */
    private static void setFileField(RoomFile fileData, int index, String value) {
        if (fileData == null) {
            return;
        }
        switch (index) {
            case 0:
                fileData.mail = value;
                break;
            case 1:
                fileData.phone = value;
                break;
            case 2:
                fileData.data1 = value;
                break;
            case 3:
                fileData.data2 = value;
                break;
            case 4:
                fileData.data3 = value;
                break;
            case 5:
                fileData.data4 = value;
                break;
            case 6:
                fileData.data5 = value;
                break;
            case 7:
                fileData.data6 = value;
                break;
            case 8:
                fileData.data7 = value;
                break;
            case 9:
                fileData.data8 = value;
                break;
            case 10:
                fileData.data9 = value;
                break;
            case 11:
                fileData.data10 = value;
                break;
            default:
                break;
        }
    }

    /**
     * Deletes by the row id kept in timestamp and skips items without one.
     */
    private static void deleteCircles(List<DetailRecord> shapeDataList) {
        if (shapeDataList == null || shapeDataList.isEmpty()) {
            return;
        }

        for (DetailRecord shapeData : shapeDataList) {
            if (shapeData != null && shapeData.timestamp != null) {
                deleteRoomSqlCircleById(shapeData.timestamp);
            }
        }
    }

    /**
     * Deletes by the row id kept in threadId and skips items without one.
     */
    private static void deleteTexts(List<LogRecord> textDataList) {
        if (textDataList == null || textDataList.isEmpty()) {
            return;
        }

        for (LogRecord textData : textDataList) {
            if (textData != null && textData.threadId != null) {
                deleteRoomSqlTextById(textData.threadId);
            }
        }
    }

    /**
     * Works like getPointPicturePaths, but also drops paths whose file no longer exists, so an
     * upload lists only images present on disk.
     */
    private static List collectExistingPicturePaths(long pointId) {
        List<String> imagePaths = new ArrayList<>();
        if (pointId <= 0) {
            return imagePaths;
        }

        for (RangeRecord pictureData : getRoomPointPictureItems(pointId)) {
            if (pictureData == null || pictureData.path == null || pictureData.path.trim().isEmpty()) {
                continue;
            }
            if (new File(pictureData.path).exists()) {
                imagePaths.add(pictureData.path);
            }
        }

        return imagePaths;
    }
}
