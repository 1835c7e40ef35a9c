/*
 * Mutable point: the public fields and the setters write the same values, and both default to 0.
 */
package geo;

/** A point on a projected plane (Gauss-Krueger x, y in metres). */
public class PlanePoint {
    public double x;
    public double y;

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }
}
