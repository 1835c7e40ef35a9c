/*
 * One shared function that ignores its argument and always returns null.
 */
package app.track

internal object NoOpItemAction : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
