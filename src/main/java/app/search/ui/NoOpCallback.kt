package app.search.ui

// Yields null for any item
object NoOpCallback : (Any?) -> Nothing? {
    /**
     * A return type of Nothing? allows only null.
     */
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
