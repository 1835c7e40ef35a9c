/*
 * Immutable outcome holder; fileId is kept beside selectedFile rather than read from it, and all
 * four fields may be null.
 */
package dto;

import app.map.util.MapInfo;

/** The outcome of a save: the file, the point id and its map point, or an error. */
public final class SaveResult {
    public final FileSummary selectedFile;
    public final Long fileId;
    public final MapInfo pointData;
    public final String errorMessage;

    public SaveResult(FileSummary selectedFile, Long fileId, MapInfo pointData, String errorMessage) {
        this.selectedFile = selectedFile;
        this.fileId = fileId;
        this.pointData = pointData;
        this.errorMessage = errorMessage;
    }
}
