/*
 * Drops any input and yields null typed as Void.
 */
package com.zalronex.coordinatemap.Activity.online

object NullReturnFunctionAlt : (Any?) -> Void? {
    override fun invoke(any: Any?): Void? = null
}
