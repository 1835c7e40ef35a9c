/*
 * Computes the cross product of two vectors into a new MapController, leaving both inputs
 * unchanged.
 */
package geometry;

import space.MapController;

public abstract class VectorMath {

    public static MapController crossProduct(MapController a, MapController b) {
        MapController result = new MapController();
        // For a = (1, 0, 0) and b = (0, 1, 0), the result is (0, 0, 1).
        result.setX(a.getY() * b.getZ() - a.getZ() * b.getY());
        result.setY(a.getZ() * b.getX() - a.getX() * b.getZ());
        result.setZ(a.getX() * b.getY() - a.getY() * b.getX());
        return result;
    }
}
