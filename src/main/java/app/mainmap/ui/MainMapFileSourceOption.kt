/*
 * One file source choice: id, title, online flag, current shown state.
 */
package app.mainmap.ui

data class MainMapFileSourceOption(
    val id: Long,
    val title: String,
    val online: Boolean,
    val currentlyShown: Boolean
)
