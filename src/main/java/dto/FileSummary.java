/*
 * Immutable; the boxed fileId and serial may be null, since the constructor accepts any value.
 */
package dto;

/** A local file as the waypoint screen lists it. */
public final class FileSummary {
    public final Long fileId;
    public final String name;
    public final Integer serial;

    public FileSummary(Long fileId, String name, Integer serial) {
        this.fileId = fileId;
        this.name = name;
        this.serial = serial;
    }
}
