package app.immutable;

public abstract class PersistentVectors {
    public static final int indexAtShift(int index, int shift) {
        // Picks a 5-bit child slot at one tree level; for example, index 100 at shift 5 gives (100
        // >> 5) & 31 = 3.
        return (index >> shift) & 0x1f;
    }

    public static final n2.e_2 emptyVector() {
        return EmptyVector.INSTANCE.get();
    }

    public static final Object[] singleLeaf(Object element) {
        Object[] leaf = new Object[32];
        leaf[0] = element;
        return leaf;
    }

    public static final int tailOffset(int size) {
        // Subtraction binds tighter than &, so size 64 gives 32, leaving a full 32-element tail;
        // the tail is never empty while the size is positive.
        return size - 1 & ~0x1f;
    }
}
