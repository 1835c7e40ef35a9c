package app.circle.model;

/**
 * Every field is boxed, so each may be null when unset.
 */
public class RangeRecord {

    public Long startTime;
    public Long endTime;
    public String label;

    public RangeRecord() {
    }
}
