/*
 * Invoking it passes the item's path to the activity's saveDownloadFileFor.
 */
package com.zalronex.coordinatemap.Activity.online

internal class RenameItemAction(
    private val activity: MapManagerComposeActivity,
    private val item: CloudFileItem
) : () -> Unit {
    fun runAction() {
        activity.saveDownloadFileFor(item.path)
    }

    override fun invoke() {
        runAction()
    }
}
