// Stand-in for the AMap 3D map SDK class com.amap.api.maps.AMap. The real renderer is native code that cannot run
// on the JVM: this map keeps its camera and everything added to it (for the code to read back), projects by Web
// Mercator and calls its listeners on the main thread. The stand-in MapView turns touches into clicks and pans.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.maps.model.Arc;
import com.amap.api.maps.model.ArcOptions;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    /** Everything added, in order of adding; each overlay removes itself from here. */
    private final List<Object> overlays = new CopyOnWriteArrayList<>();
    private int nextId;
    // the SDK starts at Tian'anmen, zoom 10
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;

    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapTouchListener mapTouchListener;

    AMap(MapView view) {
        this.view = view;
    }

    // ---- overlays

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, overlays, "Marker" + (++nextId));
        overlays.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, overlays);
        overlays.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, overlays);
        overlays.add(polygon);
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, overlays);
        overlays.add(circle);
        return circle;
    }

    public Text addText(TextOptions options) {
        Text text = new Text(options, overlays);
        overlays.add(text);
        return text;
    }

    public Arc addArc(ArcOptions options) {
        Arc arc = new Arc(options, overlays);
        overlays.add(arc);
        return arc;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, overlays);
        overlays.add(overlay);
        return overlay;
    }

    public void clear() {
        for (Object o : overlays) {
            if (o instanceof Marker) ((Marker) o).remove();
        }
        overlays.clear();
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves at once; the camera change listener is told on the main thread. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera, viewWidth(), viewHeight());
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)), next.tilt, next.bearing);
        final CameraPosition position = camera;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnCameraChangeListener listener = cameraChangeListener;
                if (listener != null) {
                    // Both callbacks fire once per move, back to back; the SDK calls
                    // onCameraChange repeatedly while the camera moves and onCameraChangeFinish at
                    // the end.
                    listener.onCameraChange(position);
                    listener.onCameraChangeFinish(position);
                }
            }
        });
    }

    /** No frames to animate: the same as moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(camera, viewWidth(), viewHeight());
    }

    /** Metres per screen pixel at the camera target. */
    public float getScalePerPixel() {
        double equator = 2 * Math.PI * 6378137.0;
        return (float) (equator * Math.cos(Math.toRadians(camera.target.latitude)) / Projection.worldSize(camera.zoom));
    }

    private int viewWidth() {
        int width = view.getWidth();
        return width > 0 ? width : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int viewHeight() {
        int height = view.getHeight();
        return height > 0 ? height : view.getResources().getDisplayMetrics().heightPixels;
    }

    // ---- settings

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Only stored: no tiles are drawn here, so satellite and normal look alike, while the SDK
     * switches the base map imagery.
     */
    public void setMapType(int type) {
        mapType = type;
    }

    /** The my-location dot is not drawn on the plain map. */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    /** Styles and languages change nothing on the plain map. */
    public void setCustomMapStyle(CustomMapStyleOptions options) {
    }

    public void setMapLanguage(String language) {
    }

    /** Nothing to reload: no tiles are drawn. */
    public void reloadMap() {
    }

    /** The map view drawn into a bitmap, handed over on the main thread (status 1: drawn completely). */
    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The bitmap holds only what MapView's own draw produces, with none of the
                // base-map tiles that the SDK's screenshot contains.
                Bitmap bitmap = Bitmap.createBitmap(viewWidth(), viewHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                listener.onMapScreenShot(bitmap);
                listener.onMapScreenShot(bitmap, 1);
            }
        });
    }

    // ---- listeners

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    private OnPOIClickListener poiClickListener;

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** POIs are the places of the search stand-in's list (PlaceList), tappable from zoom 16 on as the SDK's labels. */
    public void setOnPOIClickListener(OnPOIClickListener listener) {
        poiClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    // ---- touch input from MapView

    void onTouch(MotionEvent event) {
        if (mapTouchListener != null) mapTouchListener.onTouch(event);
    }

    /** A tap: the top-most clickable marker under it, else a map click. */
    void onTap(float x, float y) {
        Marker hit = null;
        Projection projection = getProjection();
        for (Object o : overlays) {
            if (!(o instanceof Marker)) continue;
            Marker marker = (Marker) o;
            if (!marker.isVisible() || !marker.isClickable() || marker.getPosition() == null) continue;
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            int w = icon != null ? icon.getWidth() : 40;
            int h = icon != null ? icon.getHeight() : 40;
            float left = p.x - w * marker.getAnchorU();
            float top = p.y - h * marker.getAnchorV();
            if (x >= left && x <= left + w && y >= top && y <= top + h
                    && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                hit = marker;
            }
        }
        if (hit != null) {
            if (markerClickListener != null) markerClickListener.onMarkerClick(hit);
            return;
        }
        if (poiClickListener != null && camera.zoom >= 16f) {
            for (com.amap.api.services.core.PlaceList.Place place : com.amap.api.services.core.PlaceList.all()) {
                LatLng at = new LatLng(place.latitude, place.longitude);
                Point p = projection.toScreenLocation(at);
                if (Math.abs(p.x - x) <= 20 && Math.abs(p.y - y) <= 20) {
                    poiClickListener.onPOIClick(new Poi(place.name, at, place.id));
                    return;
                }
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    void onLongPress(float x, float y) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    void onScroll(float dx, float dy) {
        if (uiSettings.isScrollGesturesEnabled()) moveCamera(CameraUpdateFactory.scrollBy(dx, dy));
    }

    void onScale(float factor) {
        if (uiSettings.isZoomGesturesEnabled()) {
            moveCamera(CameraUpdateFactory.zoomTo(camera.zoom + (float) (Math.log(factor) / Math.log(2))));
        }
    }

    // ---- listener types

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /**
     * This stub has no setter for it, unlike the SDK's setOnMarkerDragListener, so marker drags
     * are never reported.
     */
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnPOIClickListener {
        void onPOIClick(Poi poi);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }
}
