/*
 * Runs route editing on the map: it installs a marker click listener that passes clicks to the
 * host, adds points, redraws after changes, and saves the route when editing stops. The host holds
 * the route and an int mode (1 or 2 while editing, 0 after stopEdit); each method reads both
 * through it, so the host must already have a route. Drawing goes through the renderer, and the
 * serializer's measurement text goes to host.persistRoute whenever a shape is shown.
 */
package app.map2;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

import app.drawing.DrawPath;
import app.drawing.GeoPoint;

import java.util.List;

public final class MarkerEditor {

    public interface EditHost {
        DrawPath getRoute();
        int getMode();
        void setMode(int mode);
        void clearEditState();
        void selectMarker(Marker marker);
        void loadRoute(DrawPath route);
        void saveRoute(DrawPath route);
        void prepareRoute(DrawPath route);
        void resetRoute();
        void hideHandles();
        void persistRoute(String text);
        boolean isVertexEnabled(DrawPath route, int mode);
        boolean isEdgeEnabled(DrawPath route, int mode);
        boolean isPointEnabled(DrawPath route, int mode);
    }

    private final AMap map;
    private final MapOverlayRenderer renderer;
    private final AreaDistanceFormatter serializer;
    private final EditHost callback;

    /**
     * Returning true tells AMap the click has been handled, so its default click behaviour for the
     * marker does not run.
     */
    private final AMap.OnMarkerClickListener clickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            callback.selectMarker(marker);
            return true;
        }
    };

    public MarkerEditor(AMap map, MapOverlayRenderer renderer,
                        AreaDistanceFormatter serializer, EditHost callback) {
        this.map = map;
        this.renderer = renderer;
        this.serializer = serializer;
        this.callback = callback;
    }

    /**
     * Draws nothing for modes other than 1 and 2. In mode 2, two points give a preview line and
     * three or more give the full shape. With one point, no text is persisted.
     */
    private void renderPoints(DrawPath route, int mode) {
        // The raw List is used only for its size and for drawPreviewLine.
        List latLngs = route.getLatLngs();

        if (mode == 1) {
            renderer.clearShapes();
            renderer.drawShape(route, mode,
                    callback.isVertexEnabled(route, mode),
                    callback.isEdgeEnabled(route, mode));
            renderer.showShape(route, mode,
                    callback.isPointEnabled(route, mode));
            callback.persistRoute(serializer.getMeasurementText(route));
            return;
        }

        if (mode == 2) {
            renderer.drawShape(route, mode,
                    callback.isVertexEnabled(route, mode),
                    callback.isEdgeEnabled(route, mode));
            renderer.clearShapes();
            if (latLngs.size() == 2) {
                renderer.drawPreviewLine(latLngs);
                callback.persistRoute(serializer.getMeasurementText(route));
            }
            if (latLngs.size() >= 3) {
                renderer.showShape(route, mode,
                        callback.isPointEnabled(route, mode));
                callback.persistRoute(serializer.getMeasurementText(route));
            }
        }
    }

    /**
     * With two points, mode 1 shows the full shape and persists its text, while mode 2 draws only
     * a preview line and persists nothing. With fewer than two points, only drawShape and
     * clearShapes run.
     */
    private void renderHandles(DrawPath route, int mode) {
        List latLngs = route.getLatLngs();

        renderer.drawShape(route, mode,
                callback.isVertexEnabled(route, mode),
                callback.isEdgeEnabled(route, mode));
        renderer.clearShapes();

        if (latLngs.size() == 2) {
            if (mode == 1) {
                renderer.showShape(route, mode,
                        callback.isPointEnabled(route, mode));
                callback.persistRoute(serializer.getMeasurementText(route));
            } else {
                renderer.drawPreviewLine(latLngs);
            }
        }
        if (latLngs.size() >= 3) {
            renderer.showShape(route, mode,
                    callback.isPointEnabled(route, mode));
            callback.persistRoute(serializer.getMeasurementText(route));
        }
    }

    /**
     * Mode follows the route type: type 1 gives mode 1, and any other type gives mode 2. The route
     * is loaded and prepared before anything is drawn.
     */
    public void startEdit(DrawPath route) {
        map.setOnMarkerClickListener(clickListener);
        callback.hideHandles();
        callback.loadRoute(route);

        int mode = route.getType() == 1 ? 1 : 2;
        callback.setMode(mode);
        callback.prepareRoute(route);
        renderHandles(route, mode);
    }

    public void stopEdit() {
        // The route is fetched before the host's mode and route are reset, so saveRoute and clear
        // act on the route that was being edited, and clear runs only after saveRoute.
        DrawPath route = callback.getRoute();
        renderer.reset();
        callback.setMode(0);
        callback.resetRoute();

        callback.clearEditState();
        callback.saveRoute(route);
        route.clear();
        callback.hideHandles();
    }

    /**
     * The scale is set as the route's smooth level before the point is appended, and the drawing
     * uses whatever mode the host holds.
     */
    public void addPoint(double latitude, double longitude, int scale) {
        DrawPath route = callback.getRoute();
        route.setSmoothLevel(scale);

        GeoPoint point = new GeoPoint();
        point.setLatitude(latitude);
        point.setLongitude(longitude);
        route.addPoint(point);

        renderHandles(route, callback.getMode());
    }

    /**
     * Sets both the host mode and the route type to 2 and zeroes the route's timestamp;
     * enterVertexMode does the same with 1.
     */
    public void enterEdgeMode() {
        map.setOnMarkerClickListener(clickListener);
        callback.setMode(2);
        DrawPath route = callback.getRoute();
        route.setTimestamp(0L);
        route.setType(2);
    }

    public void enterVertexMode() {
        map.setOnMarkerClickListener(clickListener);
        callback.setMode(1);
        DrawPath route = callback.getRoute();
        route.setTimestamp(0L);
        route.setType(1);
    }

    /**
     * Shows the full shape whatever the point count, unlike renderPoints and renderHandles, which
     * depend on the number of points.
     */
    public void refreshRoute() {
        DrawPath route = callback.getRoute();
        renderer.clearShapes();
        renderer.drawShape(route, callback.getMode(),
                callback.isVertexEnabled(route, callback.getMode()),
                callback.isEdgeEnabled(route, callback.getMode()));
        renderer.showShape(route, callback.getMode(),
                callback.isPointEnabled(route, callback.getMode()));
        callback.persistRoute(serializer.getMeasurementText(route));
    }

    public void refreshAfterChange() {
        DrawPath route = callback.getRoute();

        // With no points, editing is torn down to mode 0 after the route is saved, and
        // removeLastPoint is still called on the empty route.
        if (route.points.isEmpty()) {
            renderer.clearShapes();
            callback.saveRoute(route);
            callback.hideHandles();
            callback.setMode(0);
            callback.resetRoute();
            route.removeLastPoint();
            return;
        }

        // The count left after removeLastPoint selects the drawing; for example, if two points
        // remain in mode 2, only a preview line is drawn.
        route.removeLastPoint();
        renderPoints(route, callback.getMode());
    }
}
