/*
 * A zero-argument callback that, when invoked, asks the activity to delete the cloud object at the
 * item's path.
 */
package com.zalronex.coordinatemap.Activity.online

internal class DeleteItemAction(
    private val activity: MapManagerComposeActivity,
    private val item: CloudFileItem
) : () -> Unit {
    fun runAction() {
        activity.deleteCloudObjectFor(item.path)
    }

    override fun invoke() {
        runAction()
    }
}
