/*
 * Draws one map card and wires each click target to a small action object that captures the
 * activity and the map bean. drawContent builds a new action per target each time it runs, and
 * every action works only by calling static helpers on MapManagerComposeActivity, so the card
 * keeps no state of its own. Editing takes two steps: EditMapAction fills and opens the dialog and
 * leaves a ReloadMapAction behind to run later.
 */
package com.zalronex.coordinatemap.Activity.online

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.map.dialog.MapManagerComposableSingletons
import com.zalronex.coordinatemap.Activity.user.UserManagerActivity
import com.zalronex.coordinatemap.DataModel.model.Bean.MapBean
import com.zalronex.coordinatemap.R

internal class MapCardContent(private val activity: MapManagerComposeActivity, private val bean: MapBean) {
    /**
     * Invoking it calls saveAndOpenMapFor with the bean's id and name; nothing is checked first.
     */
    class OpenMapAction(private val activity: MapManagerComposeActivity, private val bean: MapBean) : () -> Unit {
        fun openMap() {
            MapManagerComposeActivity.saveAndOpenMapFor(activity, bean.id, bean.name)
        }

        override fun invoke() {
            openMap()
        }
    }


    class ResetMapFormAction(private val activity: MapManagerComposeActivity, private val bean: MapBean) : () -> Unit {
        /**
         * Share target, code (an empty string) and expiry (24) are written first and the
         * share-dialog flag last, so by the time the flag is true all three values already belong
         * to this bean and none is left from an earlier card.
         */
        fun resetMapForm() {
            MapManagerComposeActivity.setShareTargetMapFor(activity, bean)
            MapManagerComposeActivity.setShareCodeFor(activity, "")
            MapManagerComposeActivity.setShareExpiryFor(activity, 24)
            MapManagerComposeActivity.setShareDialogShownFor(activity, true)
        }

        override fun invoke() {
            resetMapForm()
        }
    }


    class EditMapAction(private val activity: MapManagerComposeActivity, private val bean: MapBean) : () -> Unit {
        /**
         * Name and description become the dialog input and hint, each falling back to an empty
         * string when null. The pending action is stored before the edit-dialog flag is set, so it
         * is already in place once the flag is true.
         */
        fun editMap() {
            MapManagerComposeActivity.setDialogTitleFor(activity, "编辑地图")
            MapManagerComposeActivity.setDialogInputFor(activity, bean.name ?: "")
            MapManagerComposeActivity.setDialogHintFor(activity, bean.mapDescribe ?: "")
            MapManagerComposeActivity.setPendingActionFor(activity, ReloadMapAction(activity, bean))
            MapManagerComposeActivity.setEditDialogShownFor(activity, true)
        }

        override fun invoke() {
            editMap()
        }

        class ReloadMapAction(private val activity: MapManagerComposeActivity, private val bean: MapBean) : () -> Unit {
            /**
             * Input and hint are read when this runs, not when the action is created: for a map
             * named A whose dialog input holds B at that moment, editMapFor receives B.
             */
            fun reloadMap() {
                MapManagerComposeActivity.editMapFor(activity, bean, MapManagerComposeActivity.getDialogInputOf(activity), MapManagerComposeActivity.getDialogHintOf(activity))
            }

            override fun invoke() {
                reloadMap()
            }
        }

    }

    class OpenUserManagerAction(private val activity: MapManagerComposeActivity, private val bean: MapBean) : () -> Unit {
        fun openUserManager() {
            // The bean's id goes under the extra "mapid" and its name under "mapname".
            activity.startActivity(Intent(activity, UserManagerActivity::class.java).putExtra("mapid", bean.id).putExtra("mapname", bean.name))
        }

        override fun invoke() {
            openUserManager()
        }
    }


    class DeleteMapAction(private val activity: MapManagerComposeActivity, private val bean: MapBean) : () -> Unit {
        /**
         * Only records the bean as delete target; nothing is removed in this call.
         */
        fun deleteMap() {
            MapManagerComposeActivity.setDeleteTargetMap(activity, bean)
        }

        override fun invoke() {
            deleteMap()
        }
    }


    class ShareMapAction(private val activity: MapManagerComposeActivity, private val bean: MapBean) : () -> Unit {
        /**
         * Calls clearMapDataFor for the bean; drawContent attaches it to the clear-data button.
         */
        fun shareMap() {
            MapManagerComposeActivity.clearMapDataFor(activity, bean)
        }

        override fun invoke() {
            shareMap()
        }
    }


    /**
     * Title block (opens the map) with the share icon beside it, then the row of text buttons:
     * edit, members, delete map, clear data.
     */
    @Composable
    fun drawContent(scope: ColumnScope) {
        Column(modifier = Modifier.padding(16.dp)) {
            // Header row: title and description, then the icon button
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the title column all the width the icon button leaves, and only
                // this column reacts to the tap that opens the map.
                Column(modifier = Modifier.weight(1f).clickable(onClick = OpenMapAction(activity, bean))) {
                    Text(
                        text = bean.name ?: "",
                        color = colorResource(R.color.textcolor),
                        fontWeight = FontWeight.Medium
                    )
                    Spacer(Modifier.height(4.dp))
                    // A null description shows the placeholder text, just as a null name above
                    // shows an empty string.
                    Text(
                        text = bean.mapDescribe ?: "暂无描述",
                        color = colorResource(R.color.textcontent),
                        fontSize = 13.sp
                    )
                }
                IconButton(onClick = ResetMapFormAction(activity, bean), content = MapManagerComposableSingletons.shareIcon)
            }
            Spacer(Modifier.height(10.dp))
            // Row of text buttons
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                TextButton(onClick = EditMapAction(activity, bean), content = MapManagerComposableSingletons.editButton)
                TextButton(onClick = OpenUserManagerAction(activity, bean), content = MapManagerComposableSingletons.memberButton)
                TextButton(onClick = DeleteMapAction(activity, bean), content = MapManagerComposableSingletons.deleteMapButton)
                TextButton(onClick = ShareMapAction(activity, bean), content = MapManagerComposableSingletons.clearDataButton)
            }
        }
    }
}
