package records;

import java.io.InputStream;

import reader.ValidationPreferences;

/**
 * Base class for all records.
 */
public abstract class BaseRecord {

  /** The record header. */
  protected RecordHeader header;

  /** The record data. */
  protected RecordData data;


  /**
   * Constructor using the input stream as element for data fetching.
   * 
   * @param header the record header.
   * @param data the record data.
   * @param inputStream the input stream.
   * @param validation the validation preferences.
   */
  public BaseRecord(RecordHeader header, RecordData data, InputStream inputStream, ValidationPreferences validation) {

    // Both references are stored as given; null is not rejected here.
    this.header = header;
    this.data = data;
  }

  /**
   * Returns the stored instance itself, so callers share it with this record.
   */
  public RecordData getData() {
    return data;
  }
}
