/*
 * Orders DetailRecord values by address, Z to A, by swapping the operands.
 */
package com.zalronex.coordinatemap.Activity.datamanager

import app.circle.model.DetailRecord

class SortByAddressDesc : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int = compareValues(
        (o2 as DetailRecord).address ?: "",
        (o1 as DetailRecord).address ?: ""
    )
}
