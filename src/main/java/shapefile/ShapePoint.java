/*
 * An immutable coordinate pair: the constructor fixes both values, and afterwards they are only
 * read back.
 */
package shapefile;

/**
 * One x/y pair of a shape.
 */
public class ShapePoint {

  private final double x;
  private final double y;

  public ShapePoint(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }
}
