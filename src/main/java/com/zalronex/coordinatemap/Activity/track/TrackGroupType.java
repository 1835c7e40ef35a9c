/*
 * Holds two grouping options, Distance and Time, each with a display label; getEntries returns
 * them in declaration order, Distance first, and this enum is public.
 */
package com.zalronex.coordinatemap.Activity.track;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * 轨迹分组方式枚举（按距离/按时间）。label 用作显示。
 */
public enum TrackGroupType {
    Distance("按距离"),
    Time("按时间");

    private static final EnumEntries<TrackGroupType> entries = EnumEntriesKt.enumEntries(values());
    private final String label;

    TrackGroupType(String label) {
        this.label = label;
    }

    public static EnumEntries<TrackGroupType> getEntries() {
        return entries;
    }

    public final String getLabel() {
        return label;
    }
}
