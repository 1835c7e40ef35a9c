/*
 * Defines the three selectable coordinate systems, each pairing a display label with a numeric
 * code; getEntries returns them in declaration order as a Kotlin EnumEntries list.
 */
package com.zalronex.coordinatemap.Activity.file;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * 坐标系统枚举。label 为显示标签，code 为编号。
 */
enum CoordinateSystem {
    Wgs84("WGS84", 1),
    Baidu("百度", 2),
    Gcj02("gcj02", 3);

    private static final EnumEntries<CoordinateSystem> entries = EnumEntriesKt.enumEntries(values());
    private final String label;
    /**
     * For every current constant, code equals ordinal() + 1 (Wgs84 1, Baidu 2, Gcj02 3).
     */
    private final int code;

    CoordinateSystem(String label, int code) {
        this.label = label;
        this.code = code;
    }

    public static EnumEntries<CoordinateSystem> getEntries() {
        return entries;
    }

    public final String getLabel() {
        return label;
    }

    public final int getCode() {
        return code;
    }
}
