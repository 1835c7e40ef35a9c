package records;

import java.io.InputStream;

import options.ReadOptions;
import shapefile.ShapeType;

/**
 * Base class for all records.
 */
public abstract class BaseRecord {

  /** The record header. */
  protected RecordHeader header;

  /** The shape type. */
  protected ShapeType shapeType;


  /**
   * Constructor using the input stream as element for data fetching.
   * 
   * @param header the record header.
   * @param shapeType the shape type.
   * @param inputStream the input stream.
   * @param validation the validation preferences.
   */
  public BaseRecord(RecordHeader header, ShapeType shapeType, InputStream inputStream, ReadOptions validation) {

    // Both references are stored as given; null is not rejected here.
    this.header = header;
    this.shapeType = shapeType;
  }

  public ShapeType getShapeType() {
    return shapeType;
  }
}
