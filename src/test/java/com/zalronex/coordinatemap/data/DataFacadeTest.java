/*
 * Exercises the static data facade over the Room database, one entity family per test: files,
 * points with pictures, shapes and texts, coordinate systems, and online files. Each test creates
 * what it needs through the facade's create methods and reads it back through the matching find or
 * list call. It then checks that updates, hiding and deletes show up on the next read, including
 * deletes that must cascade to child rows.
 */
package com.zalronex.coordinatemap.data;

import com.zalronex.coordinatemap.Activity.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.circle.model.DetailRecord;
import app.circle.model.ExtendedRecord;
import app.circle.model.ItemRecord;
import app.circle.model.LogRecord;
import app.circle.model.RoomCoordinate;
import app.circle.model.RoomFile;
import app.circle.model.RoomPoint;
import app.circle.model.SummaryRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The data facade over the Room database files_db, as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class DataFacadeTest {

    @Test
    public void appStartCreatesDefaultFileAndCoordinateSystem() throws InterruptedException {
        // The default file and coordinate system appear some time after app start, so the test
        // polls for up to 100 × 50 ms = 5 s for the coordinate list to fill.
        for (int i = 0; i < 100 && data.getRoomCoordinateDataList().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("我的收藏", data.getDefaultRoomFile().title);
        assertEquals(1, data.getRoomCoordinateDataList().size());
        // Creating a file whose trimmed name equals the default one returns the existing file, not
        // a second one.
        assertEquals(data.getDefaultRoomFile().id, data.createRoomFiles(" 我的收藏 ").id);
    }

    @Test
    public void filesAreUniqueByTrimmedNameAndDeletingOneDeletesItsPoints() {
        RoomFile file = data.createRoomFiles("测量 ");
        assertEquals(file.id, data.createRoomFiles("测量").id);
        // A name that trims to nothing creates no file and returns null.
        assertNull(data.createRoomFiles("  "));
        file.title = "测量二";
        data.updateRoomFiles(file);
        // After the update, lookups by name match the new title.
        assertEquals(file.id, data.findRoomFileByName("测量二").id);

        RoomPoint point = new RoomPoint();
        point.name = "P1";
        Long pointId = data.createRoomPointData(file.id, point).id;
        // Deleting the file must also delete its points; the point lookup that follows checks that
        // cascade.
        data.deleteRoomFileById(file.id);
        assertNull(data.findRoomFileById(file.id));
        assertNull(data.findRoomPointDataById(pointId));
    }

    @Test
    public void pointsAndPicturesCreateReadUpdateHideDelete() {
        long fileId = data.createRoomFiles("点").id;
        RoomPoint point = new RoomPoint();
        point.name = "界桩";
        point.wgsLatitude = "39.9";
        point.wgsLongitude = "116.4";
        point.show = true;
        long id = data.createRoomPointData(fileId, point).id;

        RoomPoint stored = data.findRoomPointDataById(id);
        assertEquals("界桩", stored.name);
        // The point's fileId comes from the file id passed to createRoomPointData, not from the
        // point object.
        assertEquals(Long.valueOf(fileId), stored.fileId);
        stored.describe = "北侧";
        data.updateRoomPointData(stored);
        assertEquals("北侧", data.findRoomPointDataById(id).describe);
        assertEquals(1, data.searchRoomPointData("界桩").size());

        // Hiding keeps the point stored but drops it from the shown list; showPointDataById
        // reports success and brings it back.
        data.hideRoomPointDataById(id);
        assertFalse(data.getShowRoomPoints().stream().anyMatch(p -> p.id == id));
        assertTrue(data.showPointDataById(id));
        assertTrue(data.getShowRoomPoints().stream().anyMatch(p -> p.id == id));

        data.createPictureData(id, "/photos/a.jpg");
        assertEquals(Collections.singletonList("/photos/a.jpg"), data.getPointPicturePaths(id));
        // Deleting a point also removes its picture rows, as the empty item list afterwards shows.
        data.deletePointDataById(id);
        assertNull(data.findRoomPointDataById(id));
        assertTrue(data.getRoomPointPictureItems(id).isEmpty());
    }

    @Test
    public void shapesAndTextsCreateReadUpdateDelete() {
        long fileId = data.createRoomFiles("图形").id;

        DetailRecord circle = new DetailRecord();
        circle.description = "圆";
        circle = data.createRoomCircle(fileId, circle);
        // Each shape type has its own key field, and find and delete go by it: timestamp for
        // circles, serial for polygons, sourceId for polylines and threadId for texts.
        assertEquals(Long.valueOf(fileId), data.findRoomSqlCircleById(circle.timestamp).parentId);
        data.deleteRoomSqlCircleById(circle.timestamp);
        assertNull(data.findRoomSqlCircleById(circle.timestamp));

        ExtendedRecord polygon = data.createRoomPolygon(fileId, new ExtendedRecord());
        polygon.label = "地块";
        data.updateRoomSqlPolygon(polygon);
        assertEquals("地块", data.findRoomSqlPolygonById(polygon.serial).label);
        data.deleteRoomSqlPolygonById(polygon.serial);
        assertNull(data.findRoomSqlPolygonById(polygon.serial));

        SummaryRecord line = data.createRoomPolyline(fileId, new SummaryRecord());
        // The stored polyline's createdTime holds the id of the file it was created under.
        assertEquals(Long.valueOf(fileId), data.findRoomSqlPolylineById(line.sourceId).createdTime);
        data.deleteRoomSqlPolylineById(line.sourceId);
        assertNull(data.findRoomSqlPolylineById(line.sourceId));

        LogRecord text = new LogRecord();
        text.message = "注记";
        text = data.createRoomText(fileId, text);
        assertEquals(1, data.getRoomFileTextItems(fileId).size());
        data.deleteRoomSqlTextById(text.threadId);
        assertTrue(data.getRoomFileTextItems(fileId).isEmpty());
    }

    @Test
    public void coordinateSystemsAndOnlineFiles() {
        RoomCoordinate system = new RoomCoordinate();
        system.name = "地方坐标系";
        system = data.createRoomCoordinateData(system);
        system.midLat = 117.0;
        data.updateRoomCoordinateData(system);
        // midLat is stored as a Double, so the expected value is boxed for the comparison.
        assertEquals(Double.valueOf(117.0), data.findRoomCoordinateDataById(system.id).midLat);
        data.deleteRoomCoordinateDataById(system.id);
        assertNull(data.findRoomCoordinateDataById(system.id));

        ItemRecord online = data.createRoomOlFile("协作图");
        assertNotNull(online);
        // ownerId is the online file's key for lookups, for its points and for deletion.
        assertEquals(online.ownerId, data.findRoomOlByName("协作图").ownerId);
        RoomPoint point = data.createOnlineRoomPointData(online.ownerId, new RoomPoint());
        assertEquals(1, data.getRoomOlfilePointItems(online.ownerId).size());
        data.deleteRoomOlFileById(online.ownerId);
        assertNull(data.findRoomOlById(online.ownerId));
        // Deleting the online file also removes the point created under it.
        assertNull(data.findRoomPointDataById(point.id));
    }
}
