/*
 * Public-field holder linking an id, a point id and a path.
 */
package app.circle.model;

public class RangeRecord {

    public Long id;
    public Long pointId;
    public String path;

    public RangeRecord() {
    }
}
