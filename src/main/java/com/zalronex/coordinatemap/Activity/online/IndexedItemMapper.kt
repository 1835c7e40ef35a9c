/*
 * Maps an index to mapper(list[index]). An index outside the list throws.
 */
package com.zalronex.coordinatemap.Activity.online

class IndexedItemMapper(
    private val mapper: (Any?) -> Any?,
    private val list: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return mapper(list[index])
    }
}
