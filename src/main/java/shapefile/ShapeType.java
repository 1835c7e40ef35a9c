/*
 * Maps each numeric shape code to a constant. fromCode scans the eleven constants in order, and
 * because the codes are unique, the first match is the only match.
 */
package shapefile;

/**
 * ESRI shape type codes of the records the reader builds.
 */
public enum ShapeType {
  NULL(0), POINT(1), POLYLINE(3), POLYGON(5), MULTIPOINT(8),
  POINT_Z(11), POLYLINE_Z(13), POLYGON_Z(15),
  POINT_M(21), POLYLINE_M(23), POLYGON_M(25);

  private final int code;

  ShapeType(int code) {
    this.code = code;
  }

  /** Null for a code that no constant has. */
  public static ShapeType fromCode(int code) {
    for (ShapeType t : values()) {
      if (t.code == code) {
        return t;
      }
    }
    return null;
  }
}
