/*
 * A listener for indirect pointer events, each delivered with a pass argument, and for pointer
 * cancellation.
 */
package app.pointer;

import r3.s_2;

import x3.j_2;

public interface IndirectPointerListener extends j_2 {
    void onIndirectPointerEvent(PointerEventInfo info, s_2 pass);

    void onPointerCancel();
}
