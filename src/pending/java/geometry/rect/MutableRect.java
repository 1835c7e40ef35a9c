/*
 * A mutable float rectangle whose edges can be set, shifted by plain or packed offsets, clipped
 * against other bounds and tested for emptiness. Every method changes the edges in place, so
 * holders of the same instance see each other's changes.
 */
package geometry.rect;

public final class MutableRect {
    private float left;
    private float top;
    private float right;
    private float bottom;

    public MutableRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final float getBottom() {
        return this.bottom;
    }

    public final float getLeft() {
        return this.left;
    }

    public final float getRight() {
        return this.right;
    }

    public final float getTop() {
        return this.top;
    }

    /** 与给定边界求交集。 */
    public final void union(float left, float top, float right, float bottom) {
        // Keeps only the overlap: left and top take the larger value, and right and bottom the
        // smaller. So (0, 0, 10, 10) clipped with (5, 5, 20, 20) becomes (5, 5, 10, 10). Disjoint
        // bounds leave right at or below left, which isEmpty reports.
        float max = Math.max(left, this.left);
        this.left = max;
        float max2 = Math.max(top, this.top);
        this.top = max2;
        float min = Math.min(right, this.right);
        this.right = min;
        float min2 = Math.min(bottom, this.bottom);
        this.bottom = min2;
    }

    public final boolean isEmpty() {
        // Zero width or zero height counts as empty, as does an inverted edge pair; the edges are
        // never reordered.
        return (this.left >= this.right) | (this.top >= this.bottom);
    }

    public final void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final void setBottom(float value) {
        this.bottom = value;
    }

    public final void setLeft(float value) {
        this.left = value;
    }

    public final void setRight(float value) {
        this.right = value;
    }

    public final void setTop(float value) {
        this.top = value;
    }

    public final void offset(float dx, float dy) {
        this.left += dx;
        this.top += dy;
        this.right += dx;
        this.bottom += dy;
    }

    public final void offsetPacked(long packedOffset) {
        // Reads dx from the high 32 bits and dy from the low 32 bits, the layout PackedPoint.pack
        // produces.
        offset(Float.intBitsToFloat((int) (packedOffset >> 32)), Float.intBitsToFloat((int) (packedOffset & 4294967295L)));
    }

    @Override
    public String toString() {
        return "MutableRect(" + f3.b_2.a(this.left, 1) + ", " + f3.b_2.a(this.top, 1) + ", " + f3.b_2.a(this.right, 1) + ", " + f3.b_2.a(this.bottom, 1) + ')';
    }
}
