/*
 * Works as an index-to-item function: the Number argument is truncated to Int, looked up in items,
 * and then passed through transform.
 */
package app.search.ui

class IndexedItemLookup(private val transform: (Any?) -> Any?, private val items: List<Any?>) : (Any?) -> Any? {
    fun getItemAt(index: Int): Any? {
        return transform(items[index])
    }

    override fun invoke(p1: Any?): Any? {
        val intValue = (p1 as Number).toInt()
        return getItemAt(intValue)
    }
}
