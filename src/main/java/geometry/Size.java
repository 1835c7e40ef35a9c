/*
 * Projects a geographic position onto a square plane whose side is worldWidth. Longitude −180..180
 * maps linearly to 0..width.
 */
package geometry;

import com.amap.api.maps.model.LatLng;

/**
 * The width of the projected world; toPoint projects a position with Web Mercator onto 0..width.
 */
public class Size {
    private final double worldWidth;

    public Size(double worldWidth) {
        this.worldWidth = worldWidth;
    }

    public Point2 toPoint(LatLng latLng) {
        double x = latLng.longitude / 360 + 0.5;
        double siny = Math.sin(Math.toRadians(latLng.latitude));
        // This is Mercator y, with 0.5 at the equator and smaller values further north. So y grows
        // southward, as on screen.
        double y = 0.5 * Math.log((1 + siny) / (1 - siny)) / -(2 * Math.PI) + 0.5;
        return new Point2(x * worldWidth, y * worldWidth);
    }
}
