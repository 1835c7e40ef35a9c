/*
 * Callbacks that ask a drag-and-drop target whether it has a drag target and send it start,
 * update, exit, drop and end events.
 */
package app.dragdrop;

public interface DragAndDropScope {
    boolean hasDragTarget(DragEventWrapper dragEventWrapper);

    void sendDragDrop(DragEventWrapper dragEventWrapper);

    void sendDragEnd(DragEventWrapper dragEventWrapper);

    void sendDragExit(DragEventWrapper dragEventWrapper);

    void sendDragStart(DragEventWrapper dragEventWrapper);

    void sendDragUpdate(DragEventWrapper dragEventWrapper);
}
