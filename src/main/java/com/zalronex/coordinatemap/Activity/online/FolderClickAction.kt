/*
 * A card click callback. Tapping a file does nothing, because only folders trigger the reload.
 */
package com.zalronex.coordinatemap.Activity.online

/**
 * 点击文件夹时按其路径重新加载云文件列表。
 */
internal class FolderClickAction(
    private val item: CloudFileItem,
    private val activity: MapManagerComposeActivity,
) : () -> Unit {
    fun runAction() {
        if (item.isFolder) {
            activity.reloadCloudFiles(item.path)
        }
    }

    override fun invoke() {
        runAction()
    }
}
