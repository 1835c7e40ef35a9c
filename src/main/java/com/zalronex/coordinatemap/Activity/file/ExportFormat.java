/*
 * Lists the four export formats, each with a user-visible label; getEntries returns them in
 * declaration order.
 */
package com.zalronex.coordinatemap.Activity.file;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * 导出格式枚举。label 为用户可见的显示标签。
 */
enum ExportFormat {
    Xls("xls"),
    Csv("csv"),
    Kml("kml"),
    /**
     * This label carries a note in parentheses, so labels are display text and not bare file
     * extensions.
     */
    Kmz("kmz（附带照片）");

    private static final EnumEntries<ExportFormat> entries = EnumEntriesKt.enumEntries(values());
    private final String label;

    ExportFormat(String label) {
        this.label = label;
    }

    public static EnumEntries<ExportFormat> getEntries() {
        return entries;
    }

    public final String getLabel() {
        return label;
    }
}
