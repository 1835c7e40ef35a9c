/*
 * Three sheet positions from Collapsed to Expanded, with an entries list built from values().
 */
package app.mainmap.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

enum SheetState {
    Collapsed,
    HalfExpanded,
    Expanded;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
