/*
 * Orders SummaryRecord values by url, descending, by swapping the operands.
 */
package com.zalronex.coordinatemap.Activity.datamanager

import app.circle.model.SummaryRecord

class SortByUrlDesc : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int = compareValues(
        (o2 as SummaryRecord).url ?: "",
        (o1 as SummaryRecord).url ?: ""
    )
}
