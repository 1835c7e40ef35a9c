/*
 * Presents an enum's entries array as a read-only random-access list. Lookups use each element's
 * ordinal as its index, so they run in constant time without scanning.
 */
package enums

import collections.AbstractImmutableCollection
import java.io.Serializable
import java.util.RandomAccess

internal class EnumEntriesList<E : Enum<E>>(private val entries: Array<E>) : AbstractImmutableCollection<E>(), EnumEntries<E>, RandomAccess, Serializable {
    public override fun contains(element: E): Boolean = containsEntry(element)
    public override val size: Int get() = entries.size
    public fun containsEntry(element: E): Boolean {
        val ordinal = element.ordinal
        // present only if this exact instance sits at its ordinal
        return entries.getOrNull(ordinal) === element
    }
    public override fun indexOf(element: E): Int = indexOfEntry(element)
    public override operator fun get(index: Int): E {
        checkElementIndex(index, entries.size)
        return entries[index]
    }
    /**
     * Returns the ordinal only if that exact instance sits there. Otherwise, such as when the
     * ordinal is past the array's end, it returns -1.
     */
    public fun indexOfEntry(element: E): Int {
        val ordinal = element.ordinal
        return if (entries.getOrNull(ordinal) === element) ordinal else -1
    }
    public override fun lastIndexOf(element: E): Int = lastIndexOfEntry(element)
    /**
     * Each element can only be found at its own ordinal, so the first and last index are always
     * the same.
     */
    public fun lastIndexOfEntry(element: E): Int = indexOfEntry(element)
}
