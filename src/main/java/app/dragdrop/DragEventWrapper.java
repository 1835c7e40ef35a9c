/*
 * Holds one Android DragEvent and returns it unchanged through getDragEvent, so it can be passed
 * around as this type.
 */
package app.dragdrop;

import android.view.DragEvent;

public final class DragEventWrapper {
    private final DragEvent dragEvent;

    public DragEventWrapper(DragEvent dragEvent) {
        this.dragEvent = dragEvent;
    }

    public final DragEvent getDragEvent() {
        return this.dragEvent;
    }
}
