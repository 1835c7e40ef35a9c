/*
 * Orders ExtendedRecord values by label, descending, by swapping the operands.
 */
package com.zalronex.coordinatemap.Activity.datamanager

import app.circle.model.ExtendedRecord

class SortByLabelDesc : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int = compareValues(
        (o2 as ExtendedRecord).label ?: "",
        (o1 as ExtendedRecord).label ?: ""
    )
}
