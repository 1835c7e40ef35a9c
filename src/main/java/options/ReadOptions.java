/*
 * Holds the flags and limits that the record and shape readers consult, plus one changing counter.
 * RecordReader.next writes the running record number into expectedRecordNumber just before it
 * builds each RecordHeader, so an instance carries the state of the stream it is reading while a
 * reader uses it.
 */
package options;

/**
 * Read options of the shapefile reader (records/*, geo/shapefile/*): length and point-count checks
 * and the record number the next record header must carry.
 */
public class ReadOptions {

  private boolean skipLengthCheck;
  private boolean allowMorePoints;
  private int maxPoints = 10000;
  private boolean recordNumberCheckDisabled;
  private int expectedRecordNumber = 1;

  public boolean isSkipLengthCheck() {
    return skipLengthCheck;
  }

  public boolean isAllowMorePoints() {
    return allowMorePoints;
  }

  public void setAllowMorePoints(boolean allowMorePoints) {
    this.allowMorePoints = allowMorePoints;
  }

  public int getMaxPoints() {
    return maxPoints;
  }

  public boolean isRecordNumberCheckDisabled() {
    return recordNumberCheckDisabled;
  }

  public int getExpectedRecordNumber() {
    return expectedRecordNumber;
  }

  public void setExpectedRecordNumber(int expectedRecordNumber) {
    this.expectedRecordNumber = expectedRecordNumber;
  }
}
