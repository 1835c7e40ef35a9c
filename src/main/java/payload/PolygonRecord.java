/*
 * Holds one polygon's imported values under field names that differ from the stored columns. The
 * mapping in the class comment is the only link between a field and its column, so renaming a
 * field means changing data.createPolygon too.
 */
package payload;

import java.util.Date;

/**
 * One imported polygon before it is stored; data.createPolygon copies the fields into the
 * ExtendedRecord fields of the same name (label NAME, kind DESCRIBE, step WIDTH, quantity COLOR,
 * index INNERCOLOR, comment POINTS, date CREATETIME, enabled SHOW).
 */
public class PolygonRecord {
    public String label;
    public String kind;
    public Integer step;
    public Integer quantity;
    public Integer index;
    public String comment;
    public Date date;
    public Boolean enabled;

    public PolygonRecord() {
    }
}
