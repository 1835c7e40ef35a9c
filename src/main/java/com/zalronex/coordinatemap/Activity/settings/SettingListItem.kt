/*
 * Data for list settings, which pair each stored value with the label shown for it.
 */
package com.zalronex.coordinatemap.Activity.settings

/** One choice of a list setting: the label shown and the value stored. */
data class SettingOption(val label: String, val value: String)

/** A list setting: its preference key, title, choices and the stored value; selectedLabel is that value's label. */
data class SettingListItem(
    val key: String,
    val title: String,
    val options: List<SettingOption>,
    val selectedValue: String
) {
    /**
     * Returns the first option whose value matches, or an empty string when none does.
     */
    val selectedLabel: String
        get() = options.firstOrNull { it.value == selectedValue }?.label ?: ""
}
