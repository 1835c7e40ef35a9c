/*
 * Keeps a static list of item ids without duplicates, and reports whether a given item's id is in
 * it.
 */
package app.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.Item;
import util.CollectionUtils;

public abstract class IdFilter {

    private static final List ids = new ArrayList();

    public static void addAllIds(final List items) {
        if (items == null || items.isEmpty())
            return;
        for (final Iterator iterator = items.iterator(); iterator.hasNext();) {
            final Item item = (Item) iterator.next();
            final String id = item.getId();
            // Membership is tested with CollectionUtils.contains before adding, so repeated ids
            // across calls are stored only once.
            if (!CollectionUtils.contains(ids, id))
                ids.add(id);
        }
    }

    public static boolean isBlocked(final Item item) {
        // A null item is never blocked. Otherwise an item is blocked if its id was added earlier.
        if (item == null)
            return false;
        else
            return CollectionUtils.contains(ids, item.getId());
    }
}
