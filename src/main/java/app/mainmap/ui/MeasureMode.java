/*
 * Three measuring modes, Circle, Distance and Area, with an entries list built from values().
 */
package app.mainmap.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

enum MeasureMode {
    Circle,
    Distance,
    Area;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

}
