/*
 * Checks and skips the shapefile main header, then turns each record into a shape object. For each
 * record it reads the header and the shape type code and hands the rest of the stream to the
 * matching shape class. The pushback stream lets next() detect the end by reading one byte and
 * putting it back.
 */
package reader;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import exceptions.ShapeException;
import geo.shapefile.MultiPointShape;
import geo.shapefile.NullShape;
import geo.shapefile.PointMShape;
import geo.shapefile.PointShape;
import geo.shapefile.PointZShape;
import geo.shapefile.PolygonMShape;
import geo.shapefile.PolygonShape;
import geo.shapefile.PolygonZShape;
import geo.shapefile.PolylineMShape;
import geo.shapefile.PolylineShape;
import geo.shapefile.PolylineZShape;
import io.ShapeStreamReader;
import options.ReadOptions;
import records.BaseRecord;
import records.RecordHeader;
import shapefile.ShapeType;

/**
 * Reads a .shp stream: the 100-byte main header in the constructor, then one record per next().
 */
public class RecordReader {

  private static final int FILE_CODE = 9994;

  private final PushbackInputStream in;
  private final ReadOptions options;
  /**
   * Rises by one on every call of next that finds data, null shapes included, so it tracks the
   * position in the file.
   */
  private int recordNumber = 1;

  public RecordReader(InputStream inputStream, ReadOptions options) throws IOException, ShapeException {
    this.in = new PushbackInputStream(inputStream);
    this.options = options;
    // A wrong first value stops the read before anything else is consumed, so a stream that is not
    // a shapefile fails at once.
    int fileCode = ShapeStreamReader.readNumber(in);
    if (fileCode != FILE_CODE) {
      throw new ShapeException("Invalid file code. Expected " + FILE_CODE + " but found " + fileCode + ".");
    }
    // Five unused ints, the file length, the version, the shape type and the bounding box.
    for (int i = 0; i < 5; i++) {
      ShapeStreamReader.readNumber(in);
    }
    ShapeStreamReader.readLength(in);
    ShapeStreamReader.readInt(in);
    ShapeStreamReader.readInt(in);
    for (int i = 0; i < 8; i++) {
      ShapeStreamReader.readDouble(in);
    }
  }

  /** The next record, or null at the end of the stream. */
  public BaseRecord next() throws IOException, ShapeException {
    // A negative read means the stream has ended; otherwise the byte is pushed back so that
    // RecordHeader reads the record from its first byte.
    int b = in.read();
    if (b < 0) {
      return null;
    }
    in.unread(b);
    // Post-increment: the first record expects 1, the second 2, and so on.
    options.setExpectedRecordNumber(recordNumber++);
    RecordHeader header = new RecordHeader(in, options);
    int code = ShapeStreamReader.readInt(in);
    // fromCode gives null for a code that no constant has, for example 31, and such a code is
    // rejected here before it reaches the switch.
    ShapeType type = ShapeType.fromCode(code);
    if (type == null) {
      throw new ShapeException("Unsupported shape type " + code + ".");
    }
    switch (type) {
      case NULL:
        return new NullShape(header, type, in, options);
      case POINT:
        return new PointShape(header, type, in, options);
      case POINT_M:
        return new PointMShape(header, type, in, options);
      case POINT_Z:
        return new PointZShape(header, type, in, options);
      case MULTIPOINT:
        return new MultiPointShape(header, type, in, options);
      case POLYLINE:
        return new PolylineShape(header, type, in, options);
      case POLYLINE_M:
        return new PolylineMShape(header, type, in, options);
      case POLYLINE_Z:
        return new PolylineZShape(header, type, in, options);
      case POLYGON:
        return new PolygonShape(header, type, in, options);
      case POLYGON_M:
        return new PolygonMShape(header, type, in, options);
      // Only POLYGON_Z reaches this case, since every other constant has its own case and null was
      // rejected above.
      default:
        return new PolygonZShape(header, type, in, options);
    }
  }
}
