package com.zalronex.coordinatemap.Activity

import app.mainmap.ui.MainMapDataFilter

private class RenderCoroutine(
    private val activity: MainMapsComposeActivity,
    private val filter: MainMapDataFilter,
) {
    /**
     * Returns whatever loadFilteredData returns for this filter.
     */
    suspend fun run() = activity.loadFilteredData(filter)
}
