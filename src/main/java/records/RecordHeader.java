package records;

import java.io.IOException;
import java.io.InputStream;

import io.ShapeStreamReader;
import exceptions.ShapeException;
import options.ReadOptions;

/**
 * Represents the header of each record.
 */
public class RecordHeader {

  /** The record  number. */
  private int recordNumber;

  /** The record length. */
  private int recordLength;


  /**
   * Constructor based on the stream.
   * 
   * @param inputStream the stream.
   * @param validation the validation preferences.
   * @throws IOException in case of reading error.
   * @throws ShapeException if the record number is not the expected one.
   */
  public RecordHeader(InputStream inputStream, ReadOptions validation) throws IOException,
                                                                            ShapeException {

    // The number is read before the length. The check sits between the two reads, so a mismatch
    // throws before the length is consumed.
    recordNumber = ShapeStreamReader.readNumber(inputStream);

    // When the check is disabled, any number is accepted. Otherwise, expected 2 but read 5 throws
    // "Expected 2 but found 5."
    if (!validation.isRecordNumberCheckDisabled() && recordNumber != validation.getExpectedRecordNumber()) {
      throw new ShapeException("Invalid record number. Expected " + validation.getExpectedRecordNumber() + " but found " + recordNumber
                                 + ".");
    }

    recordLength = ShapeStreamReader.readLength(inputStream);

  }


  /**
   * @return the recordLength
   */
  public int getRecordLength() {
    return recordLength;
  }

  
}
