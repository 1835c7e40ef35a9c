/*
 * Iterates a vector stored as a tree of 32-slot leaves plus a tail array. A TailIterator walks the
 * tree part, and once it is exhausted, reads come from tail at the index minus the inner
 * iterator's end. next and previous keep this iterator's own index in step with the inner one.
 */
package app.immutable;

public final class PersistentVectorIterator extends ReadOnlyListIterator {
    private final Object[] tail;
    private final TailIterator tailIterator;

    public PersistentVectorIterator(Object[] tree, Object[] tail, int index, int end, int shift) {
        super(index, end);
        this.tail = tail;

        // For example, end 70 gives (69 & ~31) = 64, so elements 0 to 63 sit in the tree and 64 to
        // 69 in the tail.
        int tailOffset = PersistentVectors.tailOffset(end);
        int firstLeaf = zf.i_2.j(index, tailOffset);
        this.tailIterator = new TailIterator(tree, firstLeaf, tailOffset, shift);
    }

    public Object next() {
        checkNext();

        if (this.tailIterator.hasNext()) {
            setIndex(this.getIndex() + 1);
            return this.tailIterator.next();
        } else {
            int index = this.getIndex();
            setIndex(index + 1);
            return this.tail[index - this.tailIterator.getEnd()];
        }
    }

    public Object previous() {
        checkPrevious();

        // The comparison is strictly greater because, at the boundary index itself, the element
        // before it lies in the tree, so stepping back goes through the inner iterator.
        if (this.getIndex() > this.tailIterator.getEnd()) {
            setIndex(this.getIndex() - 1);
            return this.tail[this.getIndex() - this.tailIterator.getEnd()];
        } else {

            setIndex(this.getIndex() - 1);
            return this.tailIterator.previous();
        }
    }
}
