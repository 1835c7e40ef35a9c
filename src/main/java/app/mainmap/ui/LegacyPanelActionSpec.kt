/*
 * Describes one panel action: label, click callback, enabled and danger flags.
 */
package app.mainmap.ui

private data class LegacyPanelActionSpec(
    val label: String,
    val onClick: () -> Unit,
    val enabled: Boolean = true,
    val isDanger: Boolean = false
)
