/*
 * A list base whose changing operations return n2.e_2 values. addAll_2 fills a builder and returns
 * what it builds. remove_2 passes the first matching index to x, or returns this list when nothing
 * matches. removeAll_2 hands P a membership predicate. contains and iteration rest on indexOf and
 * listIterator(int).
 */
package app.immutable;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class ImmutableList extends jf.d_2 implements n2.e_2 {
    @Override
    public List subList(int fromIndex, int toIndex) {
        return subList_2(fromIndex, toIndex);
    }

    @Override
    public n2.c_2 subList_2(int fromIndex, int toIndex) {
        return n2.e_2.super.subList_2(fromIndex, toIndex);
    }

    private static final boolean containsElement(Collection collection, Object obj) {
        return collection.contains(obj);
    }

    @Override
    public n2.e_2 addAll_2(Collection elements) {
        n2.e_2.a_2 builder = builder();

        builder.addAll(elements);

        return builder.build();
    }

    public boolean contains(Object o) {
        // Absence is signalled by indexOf's -1 sentinel, so equality works the way indexOf
        // compares elements.
        return indexOf(o) != -1;
    }

    public boolean containsAll(Collection c) {
        // An empty collection counts as contained by any list, including an empty one.
        if (c.isEmpty()) {
            return true;
        }
        for (Object e : c) {
            if (!contains(e)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Iterator iterator() {
        return listIterator();
    }

    public ListIterator listIterator() {
        return listIterator(0);
    }

    public n2.e_2 remove_2(Object element) {
        int index = indexOf(element);

        if (index != -1) {
            return x(index);
        }

        // With no match, the same instance comes back, so callers can detect "nothing removed" by
        // reference.
        return this;
    }

    public n2.e_2 removeAll_2(Collection elements) {
        // Each element is tested with elements.contains, unlike remove_2, which acts only on the
        // first index found.
        return P(e -> containsElement(elements, e));
    }
}
