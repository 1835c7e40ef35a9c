/*
 * Immutable label/value pair; getName returns the label, so both names refer to the same string.
 */
package dto;

/** One custom field of a waypoint: its label (as stored on the file) and its value (on the point). */
public final class FieldEntry {
    public final String label;
    public final String value;

    public FieldEntry(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getName() {
        return label;
    }
}
