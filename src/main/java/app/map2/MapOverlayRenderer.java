/*
 * Draws a DrawPath being edited on an AMap: the outline as a polyline (type 1) or filled polygon,
 * handle markers at vertices and edge midpoints, optional vertex number labels, and a wider
 * highlight over one selected edge. Overlays stack by z-index, shapes at 1, highlight at 2 and
 * labels at 3. Handle markers are registered in the caller's markerData map by marker id and
 * removed from it when handles are cleared. drawShape rebuilds handles, showShape draws outline
 * and highlight, and reset, clearShapes and clearHighlight take them down.
 */
package app.map2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import app.drawing.DistanceLabelOverlay;
import app.drawing.DrawPath;
import app.drawing.GeoPoint;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.zalronex.coordinatemap.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MapOverlayRenderer {
    private final Context context;
    private final AMap map;
    /**
     * Shared with the caller; each handle marker's id maps to a Bundle of handle_role (1 vertex, 2
     * midpoint), vertex_index (-1 for midpoints) and edge_index.
     */
    private final Map markerData;
    private final BitmapDescriptor vertexIcon;
    private final BitmapDescriptor midIcon;
    /**
     * Gets the stroke polyline from drawPolyline, or a clearMarkers call when no line should be
     * tracked.
     */
    private final DistanceLabelOverlay listener;
    /**
     * Only overlays created here, so clearOverlays removes exactly these.
     */
    private final List markers = new ArrayList();
    private final List labels = new ArrayList();
    /**
     * Start index of the highlighted edge; -1 means no selection and buildHighlightPoints returns
     * null.
     */
    private int selectedIndex = -1;
    private Polygon fillPolygon;
    private Polyline highlightLine;
    private Polyline strokeLine;

    public MapOverlayRenderer(Context context, AMap map, Map markerData, BitmapDescriptor vertexIcon, BitmapDescriptor midIcon, DistanceLabelOverlay listener) {
        this.context = context;
        this.map = map;
        this.markerData = markerData;
        this.vertexIcon = vertexIcon;
        this.midIcon = midIcon;
        this.listener = listener;
    }

    /**
     * Skips a null position or icon. Storing the Bundle under the new marker's id lets holders of
     * markerData look up role and indices; anchor 0.5,0.5 centres the icon on the point.
     */
    private void addHandleMarker(LatLng position, BitmapDescriptor icon, int role, int vertexIndex, int edgeIndex) {
        if (position == null || icon == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt("handle_role", role);
        data.putInt("vertex_index", vertexIndex);
        data.putInt("edge_index", edgeIndex);
        MarkerOptions options = new MarkerOptions()
                .icon(icon)
                .position(position)
                .anchor(0.5F, 0.5F);
        Marker marker = this.map.addMarker(options);
        markerData.put(marker.getId(), data);
        markers.add(marker);
    }

    /**
     * Draws the vertex number, 1-based, at the point; a null result from addText is simply not
     * tracked.
     */
    private void addLabel(LatLng position, int number) {
        if (position == null) {
            return;
        }
        TextOptions options = new TextOptions()
                .text(String.valueOf(number))
                .position(position)
                .fontColor(-15309516)
                .backgroundColor(16777215)
                .align(1, 16)
                .fontSize(24)
                .visible(true);
        com.amap.api.maps.model.Text label = this.map.addText(options);
        if (label != null) {
            label.setZIndex(3.0F);
            labels.add(label);
        }
    }

    /**
     * Plain average of latitude and longitude, not a geodesic midpoint: (30,120) and (31,121) give
     * (30.5,120.5).
     */
    private LatLng midpoint(LatLng start, LatLng end) {
        return new LatLng((start.latitude + end.latitude) / 2.0D, (start.longitude + end.longitude) / 2.0D);
    }

    /**
     * Each marker id leaves markerData before its marker is removed, so the shared map keeps no
     * entries for removed handles; shapes and highlight stay.
     */
    private void clearOverlays() {
        Iterator markerIterator = markers.iterator();
        while (markerIterator.hasNext()) {
            Marker marker = (Marker) markerIterator.next();
            markerData.remove(marker.getId());
            marker.remove();
        }
        markers.clear();
        Iterator labelIterator = labels.iterator();
        while (labelIterator.hasNext()) {
            com.amap.api.maps.model.Text label = (com.amap.api.maps.model.Text) labelIterator.next();
            label.remove();
        }
        labels.clear();
    }

    /**
     * Needs three points; fewer draws nothing and leaves fillPolygon as it was.
     */
    private void drawPolygon(List list) {
        if (list == null || list.size() < 3) {
            return;
        }
        PolygonOptions options = new PolygonOptions()
                .addAll(list)
                .strokeColor(-14498466)
                .strokeWidth(5.0F)
                .fillColor(ContextCompat.getColor(context, R.color.area_fill_color));
        fillPolygon = map.addPolygon(options);
        fillPolygon.setZIndex(1.0F);
    }

    /**
     * list must be non-null; zero or one point draws nothing. strokeLine is replaced without
     * removing any earlier line, which only clearShapes and reset take off the map.
     */
    private void drawPolyline(List list, boolean withListener) {
        if (list.size() <= 1) {
            return;
        }
        PolylineOptions options = new PolylineOptions()
                .addAll(list)
                .color(-14498466)
                .width(5.0F);
        strokeLine = map.addPolyline(options);
        strokeLine.setZIndex(1.0F);
        if (withListener) {
            listener.drawPolyline(strokeLine);
        } else {
            listener.clearMarkers();
        }
    }

    /**
     * Open-path handles: one vertex marker per point, a label when result is true, and with
     * showAction a midpoint marker per segment i to i+1, so three points give three vertices and
     * midpoints for edges 0 and 1. Null points are dropped first, so indices refer to the filtered
     * list.
     */
    private void drawEditHandles(DrawPath shape, boolean showAction, boolean result) {
        List latLngs = shape == null ? null : shape.copyPoints();
        latLngs = toLatLngList(latLngs);
        if (latLngs == null) {
            return;
        }
        int i = 0;
        while (i < latLngs.size()) {
            addHandleMarker((LatLng) latLngs.get(i), vertexIcon, 1, i, i);
            if (result) {
                addLabel((LatLng) latLngs.get(i), i + 1);
            }
            if (showAction && i < latLngs.size() - 1) {
                addHandleMarker(midpoint((LatLng) latLngs.get(i), (LatLng) latLngs.get(i + 1)), midIcon, 2, -1, i);
            }
            i++;
        }
    }

    /**
     * Closed-ring handles: the modulo joins the last point to the first, so four points give four
     * midpoints, edge 3 lying between points 3 and 0. Midpoints need three points; no labels here.
     */
    private void drawPolygonHandles(DrawPath path) {
        List latLngs = path == null ? null : path.copyPoints();
        latLngs = toLatLngList(latLngs);
        if (latLngs == null) {
            return;
        }
        int i = 0;
        while (i < latLngs.size()) {
            addHandleMarker((LatLng) latLngs.get(i), vertexIcon, 1, i, i);
            if (latLngs.size() >= 3) {
                addHandleMarker(midpoint((LatLng) latLngs.get(i), (LatLng) latLngs.get((i + 1) % latLngs.size())), midIcon, 2, -1, i);
            }
            i++;
        }
    }

    /**
     * Returns the ends of the selected edge or null. Mode 1 treats the path as open, so with four
     * points index 3 has no next point and yields null; other modes wrap, pairing points 3 and 0.
     */
    private List buildHighlightPoints(DrawPath shape, int mode) {
        if (shape == null || selectedIndex < 0) {
            return null;
        }
        List latLngs = toLatLngList(shape.copyPoints());
        if (latLngs == null || latLngs.size() < 2) {
            return null;
        }
        if (mode == 1) {
            int index = selectedIndex;
            if (index >= latLngs.size() - 1) {
                return null;
            }
            List result = new ArrayList();
            result.add((LatLng) latLngs.get(index));
            result.add((LatLng) latLngs.get(selectedIndex + 1));
            return result;
        }
        if (selectedIndex >= latLngs.size()) {
            return null;
        }
        List result = new ArrayList();
        result.add((LatLng) latLngs.get(selectedIndex));
        result.add((LatLng) latLngs.get((selectedIndex + 1) % latLngs.size()));
        return result;
    }

    /**
     * The old highlight is removed first, so a null edge leaves none on the map.
     */
    private void drawHighlight(DrawPath shape, int mode) {
        if (highlightLine != null) {
            highlightLine.remove();
            highlightLine = null;
        }
        List buildHighlightPoints = buildHighlightPoints(shape, mode);
        if (buildHighlightPoints == null || buildHighlightPoints.size() < 2) {
            return;
        }
        PolylineOptions options = new PolylineOptions()
                .addAll(buildHighlightPoints)
                .color(Color.argb(220, 255, 152, 0))
                .width(10.0F);
        highlightLine = map.addPolyline(options);
        highlightLine.setZIndex(2.0F);
    }

    /**
     * Skips null GeoPoints; returns null only for a null list.
     */
    private List toLatLngList(List points) {
        if (points == null) {
            return null;
        }
        List list = new ArrayList();
        Iterator iterator = points.iterator();
        while (iterator.hasNext()) {
            GeoPoint point = (GeoPoint) iterator.next();
            if (point == null) {
                continue;
            }
            list.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        return list;
    }

    /**
     * Drops selection, shapes, highlight, handles and labels together.
     */
    public void reset() {
        selectedIndex = -1;
        clearShapes();
        clearOverlays();
    }

    /**
     * Unlike clearShapes, also drops the selection, so later redraws show no highlight until
     * selectVertex runs.
     */
    public void clearHighlight() {
        selectedIndex = -1;
        if (highlightLine != null) {
            highlightLine.remove();
            highlightLine = null;
        }
    }

    public void clearShapes() {
        if (fillPolygon != null) {
            fillPolygon.remove();
            fillPolygon = null;
        }
        if (strokeLine != null) {
            strokeLine.remove();
            strokeLine = null;
        }
        if (highlightLine != null) {
            highlightLine.remove();
            highlightLine = null;
        }
    }

    /**
     * The outline uses getLatLngs while the highlight uses copyPoints; shapeType doubles as the
     * highlight mode, and other types draw only the highlight.
     */
    public void showShape(DrawPath path, int shapeType, boolean style) {
        if (path == null) {
            return;
        }
        List points = path.getLatLngs();
        if (points == null) {
            return;
        }
        if (shapeType == 1) {
            drawPolyline(points, style);
        } else if (shapeType == 2) {
            drawPolygon(points);
        }
        drawHighlight(path, shapeType);
    }

    /**
     * Same stroke as drawPolyline but needs two points, skips the listener and likewise overwrites
     * strokeLine.
     */
    public void drawPreviewLine(List list) {
        if (list == null || list.size() < 2) {
            return;
        }
        PolylineOptions options = new PolylineOptions()
                .color(-14498466)
                .addAll(list)
                .width(5.0F);
        strokeLine = map.addPolyline(options);
        strokeLine.setZIndex(1.0F);
    }

    /**
     * Handles are rebuilt on every call; type 1 gets open-path handles, every other type polygon
     * handles.
     */
    public void drawShape(DrawPath path, int shapeType, boolean style, boolean result) {
        clearOverlays();
        if (path == null) {
            return;
        }
        if (shapeType == 1) {
            drawEditHandles(path, style, result);
            return;
        }
        drawPolygonHandles(path);
    }

    /**
     * index is the start of the edge to highlight; snapEdges is used as the highlight mode, 1
     * meaning an open path.
     */
    public void selectVertex(DrawPath shape, int snapEdges, int index) {
        selectedIndex = index;
        drawHighlight(shape, snapEdges);
    }
}
