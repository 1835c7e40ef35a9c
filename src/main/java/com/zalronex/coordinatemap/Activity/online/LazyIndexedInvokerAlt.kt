/*
 * Turns a numeric argument into a list index, looks up that item and returns the action's result
 * for it.
 */
package com.zalronex.coordinatemap.Activity.online

import kotlin.jvm.functions.Function1 as l_2

class LazyIndexedInvokerAlt(private val action: l_2<Any?, Any?>, private val list: List<Any?>) : l_2<Any?, Any?> {
    fun getItem(index: Int) = action.invoke(list.get(index))

    override fun invoke(p1: Any?) = getItem((p1 as Number).toInt())
}
