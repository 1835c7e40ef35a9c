// Stand-in for the AMap 3D map SDK class com.amap.api.maps.Projection: screen pixels <-> LatLng by Web Mercator
// at the camera's zoom (256 px tiles), with the camera target at the centre of the map view.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
    static final double TILE_SIZE = 256.0;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /**
     * Bearing and tilt are ignored here and in toScreenLocation, so results differ from the SDK
     * whenever the camera is rotated or tilted.
     */
    public LatLng fromScreenLocation(Point point) {
        double scale = worldSize(camera.zoom);
        double x = mercatorX(camera.target.longitude) + (point.x - width / 2.0) / scale;
        double y = mercatorY(camera.target.latitude) + (point.y - height / 2.0) / scale;
        return toLatLng(x, y);
    }

    public Point toScreenLocation(LatLng latLng) {
        double scale = worldSize(camera.zoom);
        double x = (mercatorX(latLng.longitude) - mercatorX(camera.target.longitude)) * scale + width / 2.0;
        double y = (mercatorY(latLng.latitude) - mercatorY(camera.target.latitude)) * scale + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng northWest = fromScreenLocation(new Point(0, 0));
        LatLng southEast = fromScreenLocation(new Point(width, height));
        return new VisibleRegion(new LatLngBounds(
                new LatLng(southEast.latitude, northWest.longitude),
                new LatLng(northWest.latitude, southEast.longitude)));
    }

    /** Width of the whole world in pixels at this zoom. */
    static double worldSize(double zoom) {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    /** 0..1 from west to east. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** 0..1 from north to south. */
    static double mercatorY(double latitude) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng toLatLng(double x, double y) {
        double longitude = x * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, longitude);
    }
}
