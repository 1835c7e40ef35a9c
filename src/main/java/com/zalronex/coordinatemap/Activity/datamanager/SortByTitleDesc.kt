/*
 * Orders RoomPoint values by name, descending, by swapping the operands.
 */
package com.zalronex.coordinatemap.Activity.datamanager

import app.circle.model.RoomPoint

class SortByTitleDesc : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int = compareValues(
        (o2 as RoomPoint).name ?: "",
        (o1 as RoomPoint).name ?: ""
    )
}
