/*
 * Gives a pointer event's list of pointers and the index of the acting pointer.
 */
package app.pointer;

import java.util.List;

public interface PointerEventInfo {
    List getPointers();

    int getActionIndex();
}
