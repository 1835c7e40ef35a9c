/*
 * Iterates a one-element list. end is fixed at 1, so starting from index 0 one next call succeeds
 * and a second throws NoSuchElementException. Both directions return the same stored element.
 */
package app.immutable;

public final class SingleElementIterator extends ReadOnlyListIterator {
    private final Object element;

    public SingleElementIterator(Object element, int index) {
        super(index, 1);
        this.element = element;
    }

    @Override
    public Object next() {
        checkNext();

        setIndex(getIndex() + 1);
        return element;
    }

    public Object previous() {
        checkPrevious();

        setIndex(this.getIndex() - 1);
        return this.element;
    }
}
