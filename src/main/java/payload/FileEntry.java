/*
 * Pairs a drawn shape with the id of the local file that owns it; both fields are public and
 * mutable, and the constructor sets them.
 */
package payload;

import app.drawing.DrawPath;

/**
 * A shape handed to the measure screen for editing (DataManagerIntents): the shape and the local
 * file id that owns it (null for a shape of an online file).
 */
public class FileEntry {
    public DrawPath data;
    public Long fileId;

    public FileEntry(DrawPath data, Long fileId) {
        this.data = data;
        this.fileId = fileId;
    }
}
