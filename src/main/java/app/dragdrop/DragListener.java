/*
 * Two callbacks taking a DragAndDropScope: one for drag start, one per event returning a boolean.
 */
package app.dragdrop;

public interface DragListener {
    void onDragStarted(DragAndDropScope viewDragAndDropScope);

    boolean onDragEvent(DragAndDropScope viewDragAndDropScope);
}
