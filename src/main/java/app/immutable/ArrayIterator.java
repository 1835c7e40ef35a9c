/*
 * A read-only list iterator over the array range from index up to end. next reads at the cursor
 * and then advances, while previous steps back first and then reads, so next followed by previous
 * returns the same element.
 */
package app.immutable;

public final class ArrayIterator extends ReadOnlyListIterator {
    private final Object[] array;

    public ArrayIterator(Object[] array, int index, int end) {
        super(index, end);
        this.array = array;
    }

    @Override
    public Object next() {
        checkNext();

        int index = getIndex();
        setIndex(index + 1);
        return this.array[index];
    }

    public Object previous() {
        checkPrevious();

        setIndex(getIndex() - 1);
        return this.array[getIndex()];
    }
}
