/*
 * Packs a drag event's x and y floats into one long, x bits high and y bits low, masking y to
 * prevent sign extension.
 */
package app.dragdrop;

import androidx.compose.ui.geometry.Offset;

public abstract class DragEventPositionKt {
    public static final long packOffset(DragEventWrapper dragEventWrapper) {
        return ((long) Float.floatToRawIntBits(dragEventWrapper.getDragEvent().getX()) << 32) | (Float.floatToRawIntBits(dragEventWrapper.getDragEvent().getY()) & 4294967295L);
    }
}
