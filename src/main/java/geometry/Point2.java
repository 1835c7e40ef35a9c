/*
 * An immutable x/y pair that Size produces and Bounds tests against.
 */
package geometry;

/**
 * A point in the clustering's projected plane (0..1 on both axes for the unit world).
 */
public class Point2 {
    public final double x;
    public final double y;

    public Point2(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
