package com.zalronex.coordinatemap.Activity.online

import kotlin.jvm.functions.Function1 as l_2

/** Maps an item index to the action's result for the list item at that index. */
class LazyIndexedInvoker(private val action: l_2<Any?, Any?>, private val list: List<Any?>) : l_2<Any?, Any?> {
    fun getItem(index: Int) = action.invoke(list.get(index))

    /**
     * p1 must be a Number; toInt truncates a Long before the list lookup.
     */
    override fun invoke(p1: Any?) = getItem((p1 as Number).toInt())
}
