package com.zalronex.coordinatemap.Activity.datamanager

import app.circle.model.RoomPoint

/** Click on a point card: toggles its key in the selection while in selection mode, otherwise opens the point. */
internal class ToggleSelectAction(
    private val activity: DataServerManagerComposeActivity,
    private val key: String,
    private val wasSelected: Boolean,
    private val point: RoomPoint,
) : () -> Unit {
    /**
     * The add-or-remove choice uses the selection state captured when this action was built.
     */
    override fun invoke() {
        if (activity.checkEditMode()) {
            // A blank key is never put into the selection.
            if (!key.isBlank()) {
                if (wasSelected) activity.selectedItems.remove(key) else activity.selectedItems.add(key)
            }
        } else activity.openPointDetailStatic(point)
    }
}
