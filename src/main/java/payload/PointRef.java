/*
 * Holds three values of a stored point and passes them through an import as one object; all three
 * are boxed, so any of them may be null.
 */
package payload;

/**
 * A stored point found by name during an import: its row id, its local file id and its name.
 */
public class PointRef {
    public Long id;
    public Long fileId;
    public String name;

    public PointRef(Long id, Long fileId, String name) {
        this.id = id;
        this.fileId = fileId;
        this.name = name;
    }
}
