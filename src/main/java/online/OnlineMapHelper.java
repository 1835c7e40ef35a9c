/*
 * Fetches an online map's geometries with RxJava and writes them locally through a Callback that
 * supplies the API, storage, UI and map display. The request runs on the io scheduler and its
 * result is handled on the main thread. A loading indicator is shown before the call and hidden on
 * any outcome. On success, store replaces the local file of that name, turns each geometry into a
 * point, polyline or polygon record and shows each stored record. Follow mode is then switched
 * off.
 */
package online;

import android.graphics.Color;
import android.widget.Toast;

import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapGeometryBean;
import com.zalronex.coordinatemap.DataModel.model.Res.ResListMapGeometry;

import java.util.Date;
import java.util.List;

import app.circle.model.ExtendedRecord;
import app.circle.model.RoomPoint;
import app.circle.model.SummaryRecord;
import geo.CoordTransform;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Brings the selected online map onto the main map: its geometries are fetched from the server and stored, in one
 * transaction, as a fresh local online file named after the map (an older copy of that file is deleted first),
 * then shown. The server's geometry id goes into each record's GUID column (RoomPoint.guid, SummaryRecord.category,
 * ExtendedRecord.tag), the encoded shape into its POINTS column (host / comment), so later edits find it.
 */
public final class OnlineMapHelper {

    /**
     * Covers everything outside the helper: the API, loading and toast UI, local file and record
     * storage, showing shapes and the follow-mode state. store relies on runInTransaction running
     * the block it receives.
     */
    public interface Callback {
        BaseApi createApi();

        void showLoading();

        void hideLoading();

        void showToast(String message, int duration);

        String getSelectedOnlineMapId();

        Long findOnlineFileId(String name);

        Long createOnlineFile(String name);

        void deleteOnlineFile(long id);

        void runInTransaction(Runnable runnable);

        RoomPoint createPointData(long fileId, RoomPoint pointData);

        SummaryRecord createPolyline(long fileId, SummaryRecord sqlPolyline);

        ExtendedRecord createPolygon(long fileId, ExtendedRecord sqlPolygon);

        void showPointData(long id);

        void showPolyline(SummaryRecord sqlPolyline);

        void showPolygon(ExtendedRecord sqlPolygon);

        void stopFollowMode();

        void onFollowModeChanged(boolean enabled);

        void refreshModeState();
    }

    private final Callback callback;

    public OnlineMapHelper(Callback callback) {
        this.callback = callback;
    }

    /**
     * Loads the online map chosen in the map manager (its id comes from getSelectedOnlineMapId) under the given
     * name. Without a selected map nothing happens. A refused or failed request shows the message and leaves the
     * local data as it was.
     */
    public void loadOnlineMap(String mapName) {
        String mapId = callback.getSelectedOnlineMapId();
        if (mapId == null || mapId.isEmpty()) {
            return;
        }
        callback.showLoading();
        // The network call runs on Schedulers.io and the observer runs on the Android main thread.
        // So onNext's storage and UI calls through the Callback happen on the main thread.
        callback.createApi().RxListMapGeometry(mapId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResListMapGeometry>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResListMapGeometry response) {
                        // Loading is hidden before the success check, so it also disappears on a
                        // refused response.
                        callback.hideLoading();
                        if (!response.isSuccess()) {
                            callback.showToast(response.getMessage(), Toast.LENGTH_SHORT);
                            return;
                        }
                        // Follow mode is switched off and the mode state refreshed only after
                        // store has returned.
                        store(mapName, response.getResult());
                        // The map now shows the online data, so it stops following the location.
                        callback.stopFollowMode();
                        callback.onFollowModeChanged(false);
                        callback.refreshModeState();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parsing failure ends here. Loading is hidden, the exception
                        // message is shown and nothing is stored.
                        callback.hideLoading();
                        callback.showToast(e.getMessage(), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void store(String mapName, List<MapGeometryBean> geometries) {
        // Deletion, file creation and all inserts go through one runInTransaction call.
        callback.runInTransaction(() -> {
            Long oldFileId = callback.findOnlineFileId(mapName);
            // An earlier file with the same name is deleted before the new one is created, so
            // reloading a map never leaves two copies.
            if (oldFileId != null) {
                callback.deleteOnlineFile(oldFileId);
            }
            Long fileId = callback.createOnlineFile(mapName);
            // If there is no new file id or no geometry list, the block ends after the old file is
            // already deleted.
            if (fileId == null || geometries == null) {
                return;
            }
            for (MapGeometryBean geometry : geometries) {
                // Shape type 1 becomes a point, 2 a polyline and 3 a polygon. Any other value is
                // skipped without error.
                switch (geometry.getShapeType()) {
                    case 1: {
                        RoomPoint point = callback.createPointData(fileId, toPoint(geometry));
                        // A point is shown only if storage returned it with an id, because
                        // showPointData takes the id. Lines and polygons are shown by their
                        // record.
                        if (point != null && point.id != null) {
                            callback.showPointData(point.id);
                        }
                        break;
                    }
                    case 2: {
                        SummaryRecord line = callback.createPolyline(fileId, toPolyline(geometry));
                        if (line != null) {
                            callback.showPolyline(line);
                        }
                        break;
                    }
                    case 3: {
                        ExtendedRecord area = callback.createPolygon(fileId, toPolygon(geometry));
                        if (area != null) {
                            callback.showPolygon(area);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    // The server keeps points in GCJ-02 (lat/lng); the WGS-84 texts are derived from them.
    private static RoomPoint toPoint(MapGeometryBean geometry) {
        // createTime is the local time of the import, not a server time.
        RoomPoint point = new RoomPoint();
        point.guid = geometry.getId();
        point.name = geometry.getName();
        point.address = geometry.getAdress();
        point.describe = geometry.getShapeDescribe();
        point.markerId = geometry.getPointstyle();
        point.show = true;
        point.createTime = new Date();
        // Coordinates are filled only when both lat and lng are present. Otherwise the point has
        // no coordinate texts at all.
        if (geometry.getLat() != null && geometry.getLng() != null) {
            point.gcjLatitude = String.valueOf(geometry.getLat());
            point.gcjLongitude = String.valueOf(geometry.getLng());
            // The GCJ-02 pair is converted back to WGS-84. All four values are stored as
            // String.valueOf text without fixed decimals, e.g. 39.9 stays "39.9".
            CoordTransform.Point2 wgs84 = CoordTransform.gcj02ToWgs84(geometry.getLat(), geometry.getLng());
            point.wgsLatitude = String.valueOf(wgs84.lat);
            point.wgsLongitude = String.valueOf(wgs84.lng);
        }
        return point;
    }

    private static SummaryRecord toPolyline(MapGeometryBean geometry) {
        SummaryRecord line = new SummaryRecord();
        line.category = geometry.getId();
        line.url = geometry.getName();
        line.title = geometry.getShapeDescribe();
        line.host = geometry.getShape();
        // The server's line width goes into position, its colour into code, and the shape string
        // into host unchanged.
        line.position = geometry.getLineWidth();
        line.code = parseColor(geometry.getLineColor());
        line.visible = true;
        return line;
    }

    private static ExtendedRecord toPolygon(MapGeometryBean geometry) {
        ExtendedRecord area = new ExtendedRecord();
        area.tag = geometry.getId();
        area.label = geometry.getName();
        area.kind = geometry.getShapeDescribe();
        area.comment = geometry.getShape();
        area.step = geometry.getLineWidth();
        area.quantity = parseColor(geometry.getLineColor());
        // quantity takes the outline colour and index the fill colour. Each one is null when the
        // server sends none or a malformed value.
        area.index = parseColor(geometry.getFillColor());
        area.enabled = true;
        return area;
    }

    // "#AARRGGBB" as sent by the upload; null when absent or not a colour.
    private static Integer parseColor(String color) {
        if (color == null || color.isEmpty()) {
            return null;
        }
        try {
            // Color.parseColor also accepts #RRGGBB and some colour names; e.g. "#80FF0000" gives
            // 0x80FF0000. Anything it rejects throws IllegalArgumentException, which is turned
            // into null.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
