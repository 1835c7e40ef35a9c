/*
 * Display data for one search row; key identifies it for selection.
 */
package app.search.ui

data class SearchResultUiModel(
    val key: String,
    val title: String,
    val subtitle: String,
    val meta: String,
    val badge: String,
    val isOnline: Boolean
)
