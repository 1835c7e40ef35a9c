/*
 * Orders indices by the float values at matrix[column][index], so the outer array is read as
 * columns.
 */
package com.zalronex.coordinatemap.Activity

class ColumnComparator(
    private val matrix: Array<FloatArray>,
    private val column: Int,
) : Comparator<Int> {
    override fun compare(o1: Int, o2: Int): Int =
        matrix[column][o1].compareTo(matrix[column][o2])
}
