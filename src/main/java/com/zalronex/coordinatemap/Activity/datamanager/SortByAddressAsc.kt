/*
 * Orders DetailRecord values by address, A to Z. A null address counts as an empty string.
 */
package com.zalronex.coordinatemap.Activity.datamanager

import app.circle.model.DetailRecord

class SortByAddressAsc : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int = compareValues(
        (o1 as DetailRecord).address ?: "",
        (o2 as DetailRecord).address ?: ""
    )
}
