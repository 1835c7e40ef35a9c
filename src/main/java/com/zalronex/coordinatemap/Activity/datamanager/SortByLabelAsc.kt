/*
 * Orders ExtendedRecord values by label, ascending. A null label counts as an empty string.
 */
package com.zalronex.coordinatemap.Activity.datamanager

import app.circle.model.ExtendedRecord

class SortByLabelAsc : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int = compareValues(
        (o1 as ExtendedRecord).label ?: "",
        (o2 as ExtendedRecord).label ?: ""
    )
}
