/*
 * Defines the date ranges offered as filters, each with a display label and an optional day count.
 * ALL and CUSTOM carry null days, so callers of getDays must handle null before using the value as
 * a number.
 */
package app.mainmap.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DateRange {
    ALL("全部时间", null),
    LAST_7_DAYS("近7天", 7),
    LAST_30_DAYS("近30天", 30),
    CUSTOM("自定义", null);

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    private final String label;
    private final Integer days;

    DateRange(String label, Integer days) {
        this.label = label;
        this.days = days;
    }

    public static EnumEntries<DateRange> getEntries() {
        return entries;
    }

    public final Integer getDays() {
        return this.days;
    }

    public final String getLabel() {
        return this.label;
    }
}
