/*
 * Builds an f4.e_2 for a node from two positions, three packed values and a float array. It
 * returns null when the node state's D() check fails. When the state's w0() is the node key, it
 * passes the given positions through unchanged. Otherwise it recomputes both positions by
 * converting through the state's w0() before construction.
 */
package bits;

import t4.o_2;
import t4.p;

import x3.d1_2;
import x3.f1_2;
import x3.j0_2;
import x3.j_2;
import x3.k_2;

public abstract class NodeFactory {

    public static final f4.e_2 create(j_2 node, long position, long windowPosition, long packedValue, long secondPackedValue, long thirdPackedValue, float[] values) {
        d1_2 nodeKey = k_2.l(node, f1_2.a(2));
        j0_2 state = k_2.q(node);
        if (!state.D()) {
            return null;
        } else if (state.w0() == nodeKey) {
            return new f4.e_2(position, windowPosition, packedValue, secondPackedValue, thirdPackedValue, values, node, null);
        } else {
            long positionOffset = o_2.d(position);
            float win_x = o_2.i(positionOffset);
            float win_y = o_2.j(positionOffset);
            // Packs the two floats with x in the high 32 bits and y in the low 32 bits, the same
            // layout the halves are read back from below.
            long packedWinXY = f3.e_2.e(((long) Float.floatToRawIntBits(win_x) << 32) | (Float.floatToRawIntBits(win_y) & 0xFFFFFFFFL));
            long targetPixelWindowOffset = nodeKey.B().a();
            // 将坐标转换到目标节点的局部坐标
            long packedLocalXY = p.c(state.w0().B().n0(nodeKey, packedWinXY));
            // Adds the high half of targetPixelWindowOffset to the x of packedLocalXY and its low
            // half to the y, producing the second position.
            long adjustedLocalXY = o_2.d((((long) targetPixelWindowOffset >> 32) + o_2.i(packedLocalXY)) << 32 | (((long) targetPixelWindowOffset & 0xFFFFFFFFL) + o_2.j(packedLocalXY)) & 0xFFFFFFFFL);
            return new f4.e_2(packedLocalXY, adjustedLocalXY, packedValue, secondPackedValue, thirdPackedValue, values, node, null);
        }
    }
}
