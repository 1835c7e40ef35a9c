// Stand-in for the AMap 3D map SDK class com.amap.api.maps.CameraUpdateFactory (Web Mercator camera maths, 256 px tiles).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(target, zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
            }
        };
    }

    /**
     * The shift is added along the unrotated Mercator axes and ignores bearing and tilt, whereas
     * the SDK scrolls by screen pixels of the rotated, tilted view.
     */
    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                double scale = Projection.worldSize(c.zoom);
                double x = Projection.mercatorX(c.target.longitude) * scale + xPixel;
                double y = Projection.mercatorY(c.target.latitude) * scale + yPixel;
                return new CameraPosition(Projection.toLatLng(x / scale, y / scale), c.zoom, c.tilt, c.bearing);
            }
        };
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside the view less padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                if (bounds == null) return c;
                double west = Projection.mercatorX(bounds.southwest.longitude);
                double east = Projection.mercatorX(bounds.northeast.longitude);
                double north = Projection.mercatorY(bounds.northeast.latitude);
                double south = Projection.mercatorY(bounds.southwest.latitude);
                LatLng center = Projection.toLatLng((west + east) / 2, (north + south) / 2);
                double fitX = Math.max(1, width - 2 * padding) / Math.max(east - west, 1e-12);
                double fitY = Math.max(1, height - 2 * padding) / Math.max(south - north, 1e-12);
                float zoom = (float) (Math.log(Math.min(fitX, fitY) / Projection.TILE_SIZE) / Math.log(2));
                return new CameraPosition(center, zoom, c.tilt, c.bearing);
            }
        };
    }
}
