/*
 * Holds extras it can change, copying the given map or another holder's entries into its own
 * backing map and adding an indexed set.
 */
package app.viewmodel

internal class MutableCreationExtras(
    initialExtras: Map<CreationExtras.Key, Any?>
) : CreationExtras() {

    override fun get(key: Key): Any? {
        return getExtras()[key]
    }

    operator fun <T> set(key: Key, t: T?) {
        getExtras()[key] = t
    }

    constructor(): this(Empty)

    constructor(initialExtras: CreationExtras): this(initialExtras.getExtras())

    init {
        getExtras().putAll(initialExtras)
    }
}
