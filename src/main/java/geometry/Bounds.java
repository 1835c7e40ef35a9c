/*
 * Holds an immutable axis-aligned rectangle with its centre precomputed, and answers three tests:
 * is a point inside, is another rectangle inside, and do two rectangles overlap.
 */
package geometry;

/**
 * An axis-aligned rectangle in the projected plane; edges count as inside.
 */
public class Bounds {
    public final double minX;
    public final double minY;
    public final double maxX;
    public final double maxY;
    public final double midX;
    public final double midY;

    /**
     * The arguments go minX, maxX, minY, maxY, not as x/y pairs; e.g. Bounds(0, 1, 0, 2) gives
     * midX 0.5 and midY 1.
     */
    public Bounds(double minX, double maxX, double minY, double maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.midX = (minX + maxX) / 2;
        this.midY = (minY + maxY) / 2;
    }

    public boolean contains(double x, double y) {
        return minX <= x && x <= maxX && minY <= y && y <= maxY;
    }

    public boolean contains(Point2 point) {
        return contains(point.x, point.y);
    }

    public boolean contains(Bounds bounds) {
        return bounds.minX >= minX && bounds.maxX <= maxX && bounds.minY >= minY && bounds.maxY <= maxY;
    }

    /**
     * The comparisons are strict, so rectangles that only share an edge do not intersect, although
     * contains counts edges as inside.
     */
    public boolean intersects(Bounds bounds) {
        return minX < bounds.maxX && bounds.minX < maxX && minY < bounds.maxY && bounds.minY < maxY;
    }
}
