/*
 * Holds one polyline's imported values, and every field starts null. As with PolygonRecord, the
 * class comment's mapping is what data.createPolyline follows from field to column.
 */
package payload;

import java.util.Date;

/**
 * One imported polyline before it is stored; data.createPolyline copies the fields into the
 * SummaryRecord fields of the same name (url NAME, title DESCRIBE, position WIDTH, code COLOR,
 * host POINTS, occurredDate CREATETIME, visible SHOW).
 */
public class PolylineRecord {
    public String url;
    public String title;
    public Integer position;
    public Integer code;
    public String host;
    public Date occurredDate;
    public Boolean visible;

    public PolylineRecord() {
    }
}
