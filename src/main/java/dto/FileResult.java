/*
 * Immutable carrier: the constructor stores both lists as given, without copying or null checks,
 * so later changes to them show through.
 */
package dto;

import java.util.List;

/** The file list, the chosen file and its fields, or an error. */
public final class FileResult {
    public final List<FileSummary> files;
    public final FileSummary selectedFile;
    public final List<FieldEntry> fields;
    public final String errorMessage;

    public FileResult(List<FileSummary> files, FileSummary selectedFile, List<FieldEntry> fields, String errorMessage) {
        this.files = files;
        this.selectedFile = selectedFile;
        this.fields = fields;
        this.errorMessage = errorMessage;
    }
}
