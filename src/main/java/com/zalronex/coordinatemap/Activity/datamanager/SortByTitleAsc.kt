/*
 * Orders RoomPoint values by name, ascending, with a null name treated as empty.
 */
package com.zalronex.coordinatemap.Activity.datamanager

import app.circle.model.RoomPoint

class SortByTitleAsc : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int = compareValues(
        (o1 as RoomPoint).name ?: "",
        (o2 as RoomPoint).name ?: ""
    )
}
