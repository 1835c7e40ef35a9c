/*
 * A callback that ignores its argument and always returns null.
 */
package com.zalronex.coordinatemap.Activity.datamanager

val NullCallback: (Any?) -> Void? = { null }
