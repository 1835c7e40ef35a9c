/*
 * A function that ignores its argument and always returns null typed as Void.
 */
package com.zalronex.coordinatemap.Activity.online

object NullReturnFunction : (Any?) -> Void? {
    override fun invoke(response: Any?): Void? {
        return null
    }
}
