/*
 * Builds and maintains the map overlays: clustered markers, polylines, arcs, polygons, circles and
 * text labels. They are built from records supplied through a MapCallback, and the caller's
 * collections are kept matching what is drawn. loadAll clears the map and every shared collection,
 * turns the five callback lists into overlays inside an Observable, then fits the camera and hands
 * the markers to the ClusterManager. Single shapes are keyed by id: as a String in the
 * polylines/polygons maps and as a number in polylineIds/polygonIds. handleIntent, drawShape,
 * removeShape and setShapeVisible each change one entry and keep both stores in step.
 */
package app.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.ArcOptions;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonHoleOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.zalronex.coordinatemap.R;

import geo.CoordConverter;
import geo.GeoUtils;
import geo.MarkerInfo;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;

import app.circle.model.DetailRecord;
import app.circle.model.ExtendedRecord;
import app.circle.model.LogRecord;
import app.circle.model.RoomPoint;
import app.circle.model.SummaryRecord;

import app.map.util.CoordinateCodec;
import app.map.util.MapInfo;

import map.cluster.ClusterManager;

import java.util.List;
import java.util.Map;

public final class MapOverlayManager {
    private final Context context;
    private final AMap map;
    private final ClusterManager host;
    /**
     * Holds MarkerItem instances; addPointData casts every entry to MarkerItem, so nothing else
     * may be added.
     */
    private final List markers;
    /**
     * Line ids are added through autoboxing and removed with Long.valueOf, so an entry is matched
     * by its Long value.
     */
    private final List polylineIds;
    private final List polygonIds;
    private final List circles;
    private final List texts;
    /**
     * Maps String.valueOf(id) to the drawn Polyline; lookups must use the same string form of the
     * id.
     */
    private final Map polylines;
    private final Map polygons;
    private final MapCallback callback;
    /**
     * Zoom passed to the previous onZoomChanged call, starting at 0; it is used to hide labels
     * only when the zoom crosses below 16.5.
     */
    private float zoomLevel;

    /**
     * Keeps the caller's collections by reference, without copying, so every add or clear here is
     * seen by the caller and by the ClusterManager that reads markers.
     */
    public MapOverlayManager(Context context, AMap map, ClusterManager host, List markers, List polylineIds,
                             List polygonIds, List circles, List texts, Map polylines, Map polygons,
                             MapCallback callback) {
        this.context = context;
        this.map = map;
        this.host = host;
        this.markers = markers;
        this.polylineIds = polylineIds;
        this.polygonIds = polygonIds;
        this.circles = circles;
        this.texts = texts;
        this.polylines = polylines;
        this.polygons = polygons;
        this.callback = callback;
    }

    // Text labels are shown from zoom 16.5 upwards, only those inside the visible region.
    public void onZoomChanged(float zoom) {
        // The visible bounds are read before branching, but only the zoomed-in branch uses them.
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        if (zoom < 16.5f) {
            // Labels are hidden only on the step that crosses the threshold: 17 to 16 hides them,
            // while a later 16 to 15 skips the loop.
            if (zoomLevel >= 16.5f) {
                for (Object textObj : texts) {
                    Text text = (Text) textObj;
                    if (text.isVisible()) text.setVisible(false);
                }
            }
        } else {
            // Labels outside the visible region are not hidden here, so they keep whatever
            // visibility they had before.
            for (Object textObj : texts) {
                Text text = (Text) textObj;
                if (bounds.contains(text.getPosition())) {
                    text.setVisible(true);
                }
            }
        }
        zoomLevel = zoom;
    }

    @SuppressWarnings("unchecked")
    public void loadAll(boolean z) {
        this.callback.setLoading(true);
        // Removes every overlay and empties the shared collections first, so a repeated load does
        // not stack duplicates.
        clearMap();
        // The data lists are read on the calling thread before the deferred work starts.
        List<RoomPoint> roomPoints = this.callback.getPointDataList();
        List<SummaryRecord> summaryRecords = this.callback.getLineDataList();
        List<ExtendedRecord> extendedRecords = this.callback.getPolygonDataList();
        List<DetailRecord> detailRecords = this.callback.getShapeDataList();
        List<LogRecord> textRecords = this.callback.getTextDataList();
        Observable.create((ObservableOnSubscribe<LoadResult>) new ObservableOnSubscribe<LoadResult>() {
                    @Override
                    public void subscribe(ObservableEmitter<LoadResult> emitter) {
                        LoadResult result = new LoadResult();
                        // All five record types feed this one builder, so the fitted bounds cover
                        // every drawn overlay together.
                        LatLngBounds.Builder boundsBuilder = callback.newBoundsBuilder();
                        int coordType = callback.getCoordType();
                        if (!roomPoints.isEmpty()) {
                            result.hasData = true;
                            for (RoomPoint point : roomPoints) {
                                MarkerInfo markerInfo = new MarkerInfo();
                                String label = point.name;
                                try {
                                    LatLng latLng = CoordConverter.toLatLngFromModel(point, coordType);
                                    // Prefers fileId, then olFileId, and uses 0 when both are
                                    // null.
                                    long dataId = point.fileId != null ? point.fileId : (point.olFileId != null ? point.olFileId : 0L);
                                    // Points without an id, or whose map data is not found, get
                                    // no marker and add nothing to the bounds.
                                    if (point.id != null) {
                                        MapInfo mapInfo = callback.getPointData(point.id, dataId);
                                        if (mapInfo != null) {
                                            markerInfo.setLabel(label);
                                            markerInfo.setPosition(latLng);
                                            markerInfo.setData(mapInfo);
                                            markers.add(callback.newMarkerItem(latLng, markerInfo));
                                            boundsBuilder.include(latLng);
                                            result.hasBounds = true;
                                        }
                                    }
                                } catch (Exception e) {
                                    // A failing point is logged and skipped, and the loop goes on
                                    // with the next point.
                                    System.out.println(e.getMessage());
                                }
                            }
                        }
                        if (!summaryRecords.isEmpty()) {
                            result.hasData = true;
                            for (SummaryRecord line : summaryRecords) {
                                // Each line parses its encoded coordinates in the current
                                // coordinate type; a null or empty result skips the line.
                                List shapePoints = CoordinateCodec.parseLatLngs(line.host, coordType);
                                if (shapePoints == null || shapePoints.isEmpty()) continue;
                                Integer width = line.position;
                                // Widths below 3 are raised: null or 2 becomes 3, while 5 stays 5.
                                if (width == null || width < 3) width = 3;
                                Integer color = line.code;
                                if (color == null) color = Color.BLUE;
                                // Every parsed point extends the bounds even when too few points
                                // follow for a shape, so a one-point line moves the camera but
                                // draws nothing.
                                for (Object obj : shapePoints) {
                                    LatLng latLng = (LatLng) obj;
                                    boundsBuilder.include(latLng);
                                    result.hasBounds = true;
                                }
                                // A value of -1 marks a line drawn as an arc through its first three points.
                                if (line.retries != null && line.retries == -1 && shapePoints.size() >= 3) {
                                    // Arcs are not stored in polylines or polylineIds, so
                                    // setShapeVisible, removeShape and the line redraws cannot
                                    // reach them by id.
                                    ArcOptions arcOptions = new ArcOptions()
                                            .strokeWidth(width)
                                            .point((LatLng) shapePoints.get(0), (LatLng) shapePoints.get(1), (LatLng) shapePoints.get(2))
                                            .strokeColor(color);
                                    map.addArc(arcOptions);
                                } else if (shapePoints.size() >= 2) {
                                    PolylineOptions polylineOptions = new PolylineOptions()
                                            .width(width)
                                            .color(color)
                                            .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
                                            .lineCapType(PolylineOptions.LineCapType.LineCapRound)
                                            .addAll(shapePoints)
                                            .setUseTexture(true);
                                    polylineIds.add(line.sourceId);
                                    Polyline polyline = map.addPolyline(polylineOptions);
                                    // Z-index 1 is used by every shape and label in this class.
                                    polyline.setZIndex(1.0f);
                                    polylines.put(String.valueOf(line.sourceId), polyline);
                                }
                            }
                        }
                        if (!extendedRecords.isEmpty()) {
                            result.hasData = true;
                            for (ExtendedRecord polygonRecord : extendedRecords) {
                                // The first group is the outer ring and any further groups are
                                // holes.
                                List polygonRings = CoordinateCodec.parseGroups(polygonRecord.comment, coordType);
                                if (polygonRings == null || polygonRings.isEmpty()) continue;
                                List outerRing = (List) polygonRings.get(0);
                                // Rings with fewer than 3 points are skipped; hole points never
                                // extend the bounds.
                                if (outerRing.size() < 3) continue;
                                for (Object obj : outerRing) {
                                    boundsBuilder.include((LatLng) obj);
                                    result.hasBounds = true;
                                }
                                Integer strokeColor = polygonRecord.quantity;
                                if (strokeColor == null) strokeColor = Color.BLUE;
                                Integer strokeWidth = polygonRecord.step;
                                // Stroke widths below 2 become 2, so null or 1 gives 2.
                                if (strokeWidth == null || strokeWidth < 2) strokeWidth = 2;
                                Integer fillColor = polygonRecord.index;
                                if (fillColor == null) fillColor = ContextCompat.getColor(context, R.color.area_fill_color);
                                PolygonOptions polygonOptions = new PolygonOptions().addAll(outerRing).strokeWidth(strokeWidth)
                                        .strokeColor(strokeColor).fillColor(fillColor);
                                if (polygonRings.size() > 1) {
                                    for (int i = 1; i < polygonRings.size(); i++) {
                                        // Empty hole groups are skipped instead of being added as
                                        // holes.
                                        if (!((List) polygonRings.get(i)).isEmpty()) {
                                            PolygonHoleOptions holeOptions = new PolygonHoleOptions();
                                            holeOptions.addAll((Iterable) polygonRings.get(i));
                                            polygonOptions.addHoles(holeOptions);
                                        }
                                    }
                                }
                                polygonIds.add(polygonRecord.serial);
                                Polygon polygon = map.addPolygon(polygonOptions);
                                polygon.setZIndex(1.0f);
                                polygons.put(String.valueOf(polygonRecord.serial), polygon);
                            }
                        }
                        if (!detailRecords.isEmpty()) {
                            result.hasData = true;
                            for (DetailRecord detail : detailRecords) {
                                try {
                                    // altitude is used as the circle radius, so a record missing
                                    // it is skipped like one missing a coordinate.
                                    if (detail.latitude == null || detail.longitude == null || detail.altitude == null) continue;
                                    LatLng center = CoordConverter.toGcj02IfNeeded(detail.latitude, detail.longitude, coordType);
                                    Integer circleColor = detail.count;
                                    if (circleColor == null) circleColor = Color.BLUE;
                                    List boundingCorners = GeoUtils.boundingCorners(center, detail.altitude);
                                    // With fewer than 4 corners, only the centre extends the
                                    // bounds.
                                    if (boundingCorners == null || boundingCorners.size() < 4) {
                                        boundsBuilder.include(center);
                                        result.hasBounds = true;
                                    } else {
                                        for (Object corner : boundingCorners) {
                                            boundsBuilder.include((LatLng) corner);
                                            result.hasBounds = true;
                                        }
                                    }
                                    Integer fillColor = detail.level;
                                    if (fillColor == null) fillColor = ContextCompat.getColor(context, R.color.area_fill_color);
                                    Integer circleWidth = detail.score;
                                    // Unlike polygons, a null width or one below 2 becomes 3; for
                                    // example, 1 gives 3.
                                    if (circleWidth == null || circleWidth < 2) circleWidth = 3;
                                    CircleOptions circleOptions = new CircleOptions().center(center).radius(detail.altitude)
                                            .strokeColor(circleColor).strokeWidth(circleWidth)
                                            .fillColor(fillColor).zIndex(1.0f).visible(true);
                                    Circle circle = map.addCircle(circleOptions);
                                    circles.add(circle);
                                } catch (Exception e) {
                                    System.out.println(e.getMessage());
                                }
                            }
                        }
                        if (!textRecords.isEmpty()) {
                            result.hasData = true;
                            for (LogRecord textRecord : textRecords) {
                                try {
                                    if (textRecord.durationMs == null || textRecord.progress == null) continue;
                                    // durationMs is passed as the latitude and progress as the
                                    // longitude.
                                    LatLng latLng = CoordConverter.toGcj02IfNeeded(textRecord.durationMs, textRecord.progress, coordType);
                                    Integer textColor = textRecord.level;
                                    if (textColor == null) textColor = Color.BLUE;
                                    // Labels start hidden; onZoomChanged shows them once the zoom
                                    // reaches 16.5 and the label is in view.
                                    TextOptions textOptions = new TextOptions().text(textRecord.source).position(latLng)
                                            .fontColor(textColor).backgroundColor(16777215).visible(false)
                                            .align(1, 16).fontSize(25);
                                    Text text = map.addText(textOptions);
                                    text.setZIndex(1.0f);
                                    texts.add(text);
                                } catch (Exception e) {
                                    System.out.println(e.getMessage());
                                }
                            }
                        }
                        // Exactly one result is emitted, after every overlay type has been
                        // processed.
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoadResult>() {
                    @Override
                    public void accept(LoadResult result) {
                        callback.applyMapStyle(callback.getMapStyle());
                        if (result.hasData) {
                            if (result.hasBounds) {
                                // The camera bounds come from callback.newBoundsBuilder() here,
                                // not from the local boundsBuilder.
                                LatLngBounds bounds = callback.newBoundsBuilder().build();
                                callback.setBounds(bounds);
                                if (z) {
                                    // The padding of 10 is applied around the bounds when fitting.
                                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
                                }
                            } else {
                                callback.setBounds(null);
                            }
                            // Cluster items are added only when some list had data; otherwise
                            // markers stays empty after clearMap.
                            host.addClusterItems(markers);
                        } else {
                            callback.setBounds(null);
                        }
                        callback.setLoading(false);
                        // Clusters are refreshed after the loading flag is cleared, whether or not
                        // there was data.
                        host.refreshClusters();
                        callback.notifyChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On error, the loading flag is cleared and listeners are notified, but
                        // the bounds and cluster items are left as they are.
                        callback.setLoading(false);
                        callback.notifyChanged();
                    }
                });
    }

    /**
     * A value of 1 selects the polyline with that id and any other value selects a polygon; an
     * unknown id does nothing.
     */
    public void setShapeVisible(int i, long j, boolean z) {
        if (i == 1) {
            Polyline polyline = getPolyline(j);
            if (polyline != null) {
                polyline.setVisible(z);
            }
        } else {
            Polygon polygon = getPolygon(j);
            if (polygon != null) {
                polygon.setVisible(z);
            }
        }
    }

    public void drawShape(int i, long j, List list) {
        // A null point list is ignored; short lists are rejected in drawPolyline and drawPolygon.
        if (list == null) return;
        if (i == 1) {
            drawPolyline(j, list);
        } else {
            drawPolygon(j, list);
        }
    }

    public void handleIntent(Intent intent) {
        // datatype defaults to 1 and id to 0; values other than 1 to 4 do nothing, and type 1
        // ignores the id in favour of the parcelable extra.
        int i = intent.getIntExtra("datatype", 1);
        long j = intent.getLongExtra("id", 0);
        if (i == 1) {
            addPointData(intent.getParcelableExtra("getpointdataparcel"));
        } else if (i == 2) {
            drawLineData(j);
        } else if (i == 3) {
            drawPolygonData(j);
        } else if (i == 4) {
            focusOnPoint(j);
        }
    }

    /**
     * Clears the same state as clearMap, with cluster items cleared before the layers, then asks
     * the callback to refresh points and reapplies the map style.
     */
    public void reload() {
        callback.clearSelection();
        map.clear();
        callback.clearPointData();
        host.clearClusterItems();
        clearLayers();
        callback.endUpdate();
        callback.setBounds(null);
        callback.refreshPoints();
        callback.applyMapStyle(callback.getMapStyle());
        callback.notifyChanged();
    }

    public void addMarker(LatLng latLng, MapInfo mapInfo) {
        if (latLng == null || mapInfo == null) return;
        LatLng markerLatLng = latLng;
        // When the coordinate type is 0, the position is converted with toWgs84 before the marker
        // is made.
        if (callback.getCoordType() == 0) {
            markerLatLng = CoordConverter.toWgs84(markerLatLng.latitude, markerLatLng.longitude, 2);
        }
        MarkerInfo markerInfo = new MarkerInfo();
        markerInfo.setLabel(mapInfo.getImagePath());
        markerInfo.setPosition(markerLatLng);
        markerInfo.setData(mapInfo);
        MarkerItem marker = callback.newMarker(markerLatLng, markerInfo);
        host.addClusterItem(marker);
        markers.add(marker);
        // Extends the callback's builder; unlike addPointData, this always does so, and then
        // centres on the new marker.
        callback.newBoundsBuilder().include(markerLatLng);
        callback.centerOn(markerLatLng);
        host.refreshClusters();
    }

    public void addMarkerItem(MarkerItem markerItem) {
        if (markerItem == null) return;
        // Duplicates are kept out of markers; refreshMarkers then rebuilds the cluster items from
        // that list.
        if (!markers.contains(markerItem)) {
            markers.add(markerItem);
        }
        host.addClusterItem(markerItem);
        refreshMarkers();
    }

    public void removeMarkerItem(MarkerItem markerItem) {
        if (markerItem == null) return;
        // List.remove drops only the first equal item, and the clusters are rebuilt from what is
        // left.
        markers.remove(markerItem);
        refreshMarkers();
    }

    public void removeShape(int i, long j) {
        if (i == 1) {
            removePolyline(j);
        } else {
            removePolygon(j);
        }
    }

    private void clearMap() {
        callback.clearSelection();
        // map.clear removes all overlays from the AMap; clearLayers then drops the stale
        // references.
        map.clear();
        callback.clearPointData();
        clearLayers();
        host.clearClusterItems();
        callback.endUpdate();
        callback.setBounds(null);
    }

    /**
     * Only empties the collections; removing the drawn overlays is left to the map.clear calls
     * that run alongside it.
     */
    private void clearLayers() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        circles.clear();
        texts.clear();
        polylineIds.clear();
        polygonIds.clear();
    }

    private void drawPolyline(long j, List list) {
        // Fewer than 2 points is ignored; an existing line gets its points replaced and is shown
        // again, without restyling.
        if (list.size() < 2) return;
        Polyline polyline = getPolyline(j);
        if (polyline != null) {
            polyline.setPoints(list);
            polyline.setVisible(true);
            return;
        }
        // New lines get a fixed blue colour and a width of 5, not the record styling used by
        // loadAll.
        PolylineOptions polylineOptions = new PolylineOptions().addAll(list).color(Color.BLUE).width(5.0f);
        Polyline added = map.addPolyline(polylineOptions);
        added.setZIndex(1.0f);
        polylines.put(String.valueOf(j), added);
        if (!polylineIds.contains(j)) polylineIds.add(j);
    }

    private void drawPolygon(long j, List list) {
        // Fewer than 3 points is ignored; an existing polygon is updated in place and shown.
        if (list.size() < 3) return;
        Polygon polygon = getPolygon(j);
        if (polygon != null) {
            polygon.setPoints(list);
            polygon.setVisible(true);
            return;
        }
        PolygonOptions polygonOptions = new PolygonOptions().addAll(list).strokeColor(Color.BLUE).strokeWidth(5.0f)
                .fillColor(ContextCompat.getColor(context, R.color.area_fill_color));
        Polygon added = map.addPolygon(polygonOptions);
        added.setZIndex(1.0f);
        polygons.put(String.valueOf(j), added);
        if (!polygonIds.contains(j)) polygonIds.add(j);
    }

    public Polyline getPolyline(long j) {
        // For example, an id of 42 looks up the key "42"; a missing key returns null.
        return (Polyline) polylines.get(String.valueOf(j));
    }

    public Polygon getPolygon(long j) {
        return (Polygon) polygons.get(String.valueOf(j));
    }

    private void addPointData(MapInfo mapInfo) {
        if (mapInfo == null) return;
        // The MapInfo start time is used as the key to find the room point; without one, nothing
        // is added.
        RoomPoint point = callback.getRoomPoint(mapInfo.getStartTime());
        LatLng latLng = null;
        if (point != null) {
            latLng = CoordConverter.toLatLngFromModel(point, callback.getCoordType());
        }
        if (point == null) return;
        MarkerInfo markerInfo = new MarkerInfo();
        markerInfo.setLabel(mapInfo.getImagePath());
        markerInfo.setPosition(latLng);
        markerInfo.setData(mapInfo);
        MarkerItem markerItem = callback.newMarkerItem(latLng, markerInfo);
        MarkerItem existingItem = null;
        for (Object obj : markers) {
            MarkerItem item = (MarkerItem) obj;
            // An existing marker matches when its data's start time equals the point id, the same
            // key used to fetch the point.
            if (item.getMarkerInfo().getData().getStartTime() == point.id) {
                existingItem = item;
                break;
            }
        }
        if (existingItem != null) {
            markers.remove(existingItem);
            markers.add(markerItem);
            // A replacement rebuilds every cluster item from markers, so the old item is dropped
            // from the clusters.
            host.clearClusterItems();
            host.addClusterItems(markers);
        } else {
            markers.add(markerItem);
            host.addClusterItem(markerItem);
            // Only a new marker extends the callback's bounds builder; both paths then zoom to
            // level 18.
            callback.newBoundsBuilder().include(latLng);
        }
        callback.zoomTo(latLng, 18);
        host.refreshClusters();
    }

    private void drawLineData(long id) {
        SummaryRecord record = callback.getLineData(id);
        if (record == null) return;
        // A local builder, so the camera fits only this line and not the bounds from loadAll.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        List points = CoordinateCodec.parseLatLngs(record.host, callback.getCoordType());
        if (points == null || points.size() < 2) return;
        Integer width = record.position;
        // Here the minimum width is 2, while loadAll raises widths below 3 to 3.
        if (width == null || width < 2) width = 2;
        Integer color = record.code;
        if (color == null) color = Color.BLUE;
        for (Object obj : points) {
            builder.include((LatLng) obj);
        }
        if (points.size() >= 2) {
            // Any line already drawn for this sourceId is removed from the map before the redraw,
            // so no copy is left behind.
            Polyline oldLine = (Polyline) polylines.remove(String.valueOf(record.sourceId));
            if (oldLine != null) oldLine.remove();
            PolylineOptions polylineOptions = new PolylineOptions().width(width)
                    .color(color)
                    .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
                    .lineCapType(PolylineOptions.LineCapType.LineCapRound)
                    .addAll(points);
            if (!polylineIds.contains(record.sourceId)) {
                polylineIds.add(record.sourceId);
            }
            Polyline newLine = map.addPolyline(polylineOptions);
            newLine.setZIndex(1.0f);
            polylines.put(String.valueOf(record.sourceId), newLine);
            LatLngBounds bounds = builder.build();
            callback.setBounds(bounds);
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
        }
    }

    private void drawPolygonData(long id) {
        ExtendedRecord record = callback.getPolygonData(id);
        if (record == null) return;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The outer ring comes first and the later groups become holes, as in loadAll.
        List groups = CoordinateCodec.parseGroups(record.comment, callback.getCoordType());
        if (groups == null || groups.isEmpty()) return;
        List outer = (List) groups.get(0);
        if (outer.size() < 3) return;
        for (int i = 0; i < outer.size(); i++) {
            builder.include((LatLng) outer.get(i));
        }
        Integer strokeColor = record.quantity;
        if (strokeColor == null) strokeColor = Color.BLUE;
        Integer strokeWidth = record.step;
        if (strokeWidth == null || strokeWidth < 2) strokeWidth = 2;
        Integer fillColor = record.index;
        if (fillColor == null) fillColor = ContextCompat.getColor(context, R.color.area_fill_color);
        PolygonOptions polygonOptions = new PolygonOptions().addAll(outer).strokeWidth(strokeWidth)
                .strokeColor(strokeColor).fillColor(fillColor);
        if (groups.size() > 1) {
            for (int i = 1; i < groups.size(); i++) {
                if (!((List) groups.get(i)).isEmpty()) {
                    PolygonHoleOptions holeOptions = new PolygonHoleOptions();
                    holeOptions.addAll((Iterable) groups.get(i));
                    polygonOptions.addHoles(holeOptions);
                }
            }
        }
        // The old polygon for this serial is removed from the map first, then replaced under the
        // same key.
        Polygon oldPolygon = (Polygon) polygons.remove(String.valueOf(record.serial));
        if (oldPolygon != null) oldPolygon.remove();
        if (!polygonIds.contains(record.serial)) {
            polygonIds.add(record.serial);
        }
        Polygon newPolygon = map.addPolygon(polygonOptions);
        newPolygon.setZIndex(1.0f);
        polygons.put(String.valueOf(record.serial), newPolygon);
        LatLngBounds bounds = builder.build();
        callback.setBounds(bounds);
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
    }

    /**
     * Only moves the camera to the shape record's circle; nothing is drawn.
     */
    private void focusOnPoint(long id) {
        DetailRecord detail = callback.getShapeData(id);
        if (detail == null) return;
        if (detail.latitude == null || detail.longitude == null || detail.altitude == null) return;
        LatLng center = CoordConverter.toGcj02IfNeeded(detail.latitude, detail.longitude, callback.getCoordType());
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        List corners = GeoUtils.boundingCorners(center, detail.altitude);
        // An empty corner list falls back to centring on the point; otherwise the camera is fitted
        // to the corners with a padding of 10.
        if (corners == null || corners.isEmpty()) {
            callback.centerOn(center);
        } else {
            for (Object obj : corners) {
                builder.include((LatLng) obj);
            }
            LatLngBounds bounds = builder.build();
            callback.setBounds(bounds);
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
        }
    }

    private void removePolyline(long id) {
        // Removes the shape from the map and from the map of shapes; an unknown id only leaves the
        // id list unchanged.
        Polyline polyline = (Polyline) polylines.remove(String.valueOf(id));
        if (polyline != null) {
            polyline.remove();
        }
        polylineIds.remove(Long.valueOf(id));
    }

    private void removePolygon(long id) {
        Polygon polygon = (Polygon) polygons.remove(String.valueOf(id));
        if (polygon != null) {
            polygon.remove();
        }
        polygonIds.remove(Long.valueOf(id));
    }

    /**
     * Clears and re-adds every marker, so the clusters always match the markers list.
     */
    private void refreshMarkers() {
        host.clearClusterItems();
        host.addClusterItems(markers);
        host.refreshClusters();
    }

    /**
     * Supplies the record lists and single records, the coordinate type, marker and bounds
     * builders, and UI actions such as loading state, camera moves and change notification.
     */
    public interface MapCallback {
        void applyMapStyle(int mapType);

        void centerOn(LatLng target);

        void clearSelection();

        void clearPointData();

        int getCoordType();

        int getMapStyle();

        MapInfo getPointData(long mapId, long dataId);

        void endUpdate();

        void notifyChanged();

        ExtendedRecord getPolygonData(long pointId);

        List getPolygonDataList();

        List getPointDataList();

        MarkerItem newMarker(LatLng latLng, MarkerInfo markerInfo);

        MarkerItem newMarkerItem(LatLng latLng, MarkerInfo markerInfo);

        RoomPoint getRoomPoint(long startTime);

        DetailRecord getShapeData(long pointId);

        List getShapeDataList();

        SummaryRecord getLineData(long pointId);

        List getLineDataList();

        List getTextDataList();

        LatLngBounds.Builder newBoundsBuilder();

        void refreshPoints();

        void setBounds(LatLngBounds bounds);

        void setLoading(boolean loading);

        void zoomTo(LatLng target, float zoom);
    }

    /**
     * Result of the deferred load that tells the main thread whether to fit bounds and add
     * cluster items.
     */
    public static final class LoadResult {
        /**
         * Set once any point, line, ring or circle has extended the bounds.
         */
        boolean hasBounds;
        /**
         * True when any of the five lists was non-empty, even if none of its records were drawn.
         */
        boolean hasData;

        private LoadResult() {
        }
    }
}
