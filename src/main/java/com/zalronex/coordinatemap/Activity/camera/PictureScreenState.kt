/*
 * Holds a picture screen's status text, optional loading message and dialog state; a null, empty
 * or whitespace-only loading message counts as absent.
 */
package com.zalronex.coordinatemap.Activity.camera

internal data class PictureScreenState(
    val statusText: String = "",
    val loadingMessage: String? = null,
    val dialogState: DialogState = DialogState.StateEvent
) {
    fun hasLoadingMessage(): Boolean {
        return !loadingMessage.isNullOrBlank()
    }
}
