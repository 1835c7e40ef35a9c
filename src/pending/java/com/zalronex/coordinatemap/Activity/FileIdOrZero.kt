/*
 * Maps a Files entity to its id, using 0 when the id is null.
 */
package com.zalronex.coordinatemap.Activity

import com.zalronex.greendao.Files

private val FileIdOrZero: (Files) -> Long = { it.id ?: 0L }
