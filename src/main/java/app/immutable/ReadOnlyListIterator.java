/*
 * Holds the shared cursor logic for read-only list iterators. Subclasses supply next and previous,
 * call checkNext or checkPrevious first, and move the cursor with setIndex. Every mutating method
 * throws UnsupportedOperationException.
 */
package app.immutable;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public abstract class ReadOnlyListIterator implements ListIterator, kotlin.jvm.internal.markers.KMappedMarker {
    /**
     * The cursor sits between elements: nextIndex returns it and previousIndex returns one less,
     * so at index 0 previousIndex is -1.
     */
    private int index;
    /**
     * end is the exclusive upper bound checked by hasNext. hasPrevious only compares against 0, so
     * going backwards can pass below the starting index down to 0.
     */
    private int end;

    public ReadOnlyListIterator(int index, int end) {
        this.index = index;
        this.end = end;
    }

    public final void checkNext() {
        if (!hasNext()) throw new NoSuchElementException();
    }

    @Override
    public void add(Object o) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public final void checkPrevious() {
        if (!hasPrevious()) throw new NoSuchElementException();
    }

    public final int getIndex() {
        return index;
    }

    public final int getEnd() {
        return end;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public boolean hasNext() {
        return index < end;
    }

    public boolean hasPrevious() {
        return index > 0;
    }

    public final void setEnd(int end) {
        this.end = end;
    }

    public int nextIndex() {
        return index;
    }

    public int previousIndex() {
        return index - 1;
    }

    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public void set(Object o) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
