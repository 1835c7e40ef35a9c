/*
 * Holds three ways of showing track statistics, each with a display label; getEntries returns them
 * in declaration order (Statistics, Chart, Intervals), and the enum is package-private.
 */
package com.zalronex.coordinatemap.Activity.track;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * 统计展示方式枚举（统计/图表/分段统计）。label 用作显示。
 */
enum TrackStatsType {
    Statistics("统计"),
    Chart("图表"),
    Intervals("分段统计");

    private static final EnumEntries<TrackStatsType> entries = EnumEntriesKt.enumEntries(values());
    private final String label;

    TrackStatsType(String label) {
        this.label = label;
    }

    public static EnumEntries<TrackStatsType> getEntries() {
        return entries;
    }

    public final String getLabel() {
        return label;
    }
}
