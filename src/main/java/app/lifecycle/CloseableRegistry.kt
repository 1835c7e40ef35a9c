/*
 * Holds closeables for later disposal. A keyed entry replaces the one stored under the same key
 * and closes it, and clear2 closes everything once. After clearing, addCloseable closes each new
 * closeable at once instead of storing it. The maps are guarded by lock, while the cleared flag is
 * volatile and read outside the lock.
 */
package app.lifecycle

class CloseableRegistry {
    private val lock = Any()
    private val keyedCloseables: MutableMap<String, AutoCloseable> = LinkedHashMap()
    private val closeables: MutableSet<AutoCloseable> = LinkedHashSet()

    @Volatile
    private var cleared = false

    fun getCloseable(key: String): AutoCloseable? {
        synchronized(lock) { return keyedCloseables[key] }
    }

    fun clear2() {
        if (cleared) {
            return
        }
        cleared = true
        synchronized(lock) {
            for (closeable in keyedCloseables.values) {
                closeSafely(closeable)
            }
            for (closeable in closeables) {
                closeSafely(closeable)
            }
            closeables.clear()
        }
    }

    /**
     * Any exception from close is rethrown wrapped in a RuntimeException, so it reaches the caller
     * unchecked.
     */
    private fun closeSafely(closeable: AutoCloseable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    fun addCloseable(key: String, closeable: AutoCloseable) {
        if (cleared) {
            closeSafely(closeable)
            return
        }
        var oldCloseable: AutoCloseable?
        synchronized(lock) { oldCloseable = keyedCloseables.put(key, closeable) }
        closeSafely(oldCloseable)
    }
}
