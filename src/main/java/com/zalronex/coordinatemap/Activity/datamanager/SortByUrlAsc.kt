/*
 * Orders SummaryRecord values by url, ascending, with a null url treated as empty.
 */
package com.zalronex.coordinatemap.Activity.datamanager

import app.circle.model.SummaryRecord

class SortByUrlAsc : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int = compareValues(
        (o1 as SummaryRecord).url ?: "",
        (o2 as SummaryRecord).url ?: ""
    )
}
