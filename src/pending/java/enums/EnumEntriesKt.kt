/*
 * Wraps an enum's entries array in an immutable list view.
 */
package enums

fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntries<E> = EnumEntriesList(entries)
