package app.viewmodel

/**
 * Equality, hash and text all use only the shared backing map, so Empty equals any other instance
 * that holds no entries.
 */
abstract class CreationExtras {
    /**
     * Key under which an extra value is stored.
     */
    interface Key

    private val extras = linkedMapOf<Key, Any?>()

    /**
     * Returns the value stored for [key], or null if there is none.
     */
    abstract operator fun get(key: Key): Any?

    object Empty : CreationExtras() {
        override fun get(key: Key): Any? = null
    }

    companion object;

    /**
     * Backing map of the extras.
     */
    fun getExtras(): MutableMap<Key, Any?> = extras

    override fun equals(other: Any?): Boolean =
        if (other is CreationExtras) other.extras == extras else false

    override fun hashCode(): Int = extras.hashCode()

    override fun toString(): String = "CreationExtras(extras=$extras)"
}
