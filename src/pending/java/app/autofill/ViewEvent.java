/*
 * Two-constant enum keeping its values() in a private EntryList from EntryLists.of.
 */
package app.autofill;

import enums.EntryList;
import enums.EntryLists;

enum ViewEvent {
    VIEW_APPEAR,
    VIEW_DISAPPEAR;

    private static final EntryList lookup = EntryLists.of(values());
}
