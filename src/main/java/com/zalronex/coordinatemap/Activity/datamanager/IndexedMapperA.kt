package com.zalronex.coordinatemap.Activity.datamanager

// Maps a list index to the mapper's result for the item at that index.
class IndexedMapperA(private val mapper: (Any?) -> Any?, private val items: List<*>) : (Any?) -> Any? {
    /**
     * The index must be a Number. It is truncated to Int, and an index out of range throws.
     */
    override fun invoke(index: Any?): Any? = mapper(items[(index as Number).toInt()])
}
