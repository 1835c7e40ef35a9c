/*
 * Drag-and-drop helpers for a Compose node tree: a bounds test for a packed position, a dispatcher
 * that sends a scope start then end, and a descendant traversal gated by the visitor's answer. The
 * public methods only delegate to the private ones. The bounds test returns false after either of
 * two early checks, and otherwise compares the offset with a rectangle made of the coordinates'
 * packed position and the node's packed integer size.
 */
package app.dragdrop;

import androidx.compose.ui.layout.LayoutCoordinates;
import androidx.compose.ui.layout.LayoutCoordinatesKt;
import androidx.compose.ui.node.DelegatableNodeKt;
import androidx.compose.ui.node.TraversableNode;
import androidx.compose.ui.node.TraversableNode.Companion.TraverseDescendantsAction;
import androidx.compose.ui.node.TraversableNodeKt;

import kotlin.jvm.functions.Function1;

public abstract class DragAndDropHitTestKt {
    public static final boolean containsPosition(Alignment alignment, long offset) {
        return isHitPosition(alignment, offset);
    }

    public static final void dispatchDragEvent(DragAndDropScope dragAndDropScope, DragEventWrapper dragEventWrapper) {
        sendDragEvent(dragAndDropScope, dragEventWrapper);
    }

    public static final void traverseDescendants(TraversableNode node, Function1 visitor) {
        traverseChild(node, visitor);
    }

    /**
     * Both longs hold float bits, x in the high half and y in the low, as packOffset builds them.
     * E.g. position (10, 20) and size (100, 50) give right 110 and bottom 70, so offset (110, 70)
     * hits because every edge is inclusive, while (110.5, 70) misses.
     */
    private static final boolean isHitPosition(Alignment alignment, long offset) {
        if (!alignment.C().i2()) {
            return false;
        }
        LayoutCoordinates coordinates = DelegatableNodeKt.q(alignment).B();
        if (!coordinates.f()) {
            return false;
        }
        // node bounds: packed position plus packed integer size
        long position = LayoutCoordinatesKt.g(coordinates);
        float left = Float.intBitsToFloat((int) (position >> 32));
        float top = Float.intBitsToFloat((int) (position & 4294967295L));
        float right = (int) (alignment.I2() >> 32) + left;
        float bottom = (int) (alignment.I2() & 4294967295L) + top;
        float x = Float.intBitsToFloat((int) (offset >> 32));
        if (left <= x && x <= right) {
            float y = Float.intBitsToFloat((int) (offset & 4294967295L));
            if (top <= y && y <= bottom) {
                return true;
            }
        }
        return false;
    }

    /**
     * Start is followed at once by end on the same wrapper; no update, drop or exit is sent.
     */
    private static final void sendDragEvent(DragAndDropScope dragAndDropScope, DragEventWrapper dragEventWrapper) {
        dragAndDropScope.sendDragStart(dragEventWrapper);
        dragAndDropScope.sendDragEnd(dragEventWrapper);
    }

    /**
     * The visitor runs on the node itself first; only a ContinueTraversal result passes the node
     * and the same visitor on to TraversableNodeKt.f, and any other result stops here.
     */
    private static final void traverseChild(TraversableNode node, Function1 visitor) {
        if (visitor.invoke(node) != TraverseDescendantsAction.ContinueTraversal) {
            return;
        }
        TraversableNodeKt.f(node, visitor);
    }
}
