/*
 * A shared one-argument function that ignores its argument and always returns null.
 */
package com.zalronex.coordinatemap.Activity.online

import kotlin.jvm.functions.Function1 as l_2

object NoOpLambda : l_2<Any?, Void?> {
    override fun invoke(p1: Any?): Void? {
        return null
    }
}
