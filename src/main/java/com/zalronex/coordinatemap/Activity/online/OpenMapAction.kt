/*
 * Opens a map through the activity unless the bean's read permission forbids it.
 */
package com.zalronex.coordinatemap.Activity.online

import android.widget.Toast
import com.zalronex.coordinatemap.DataModel.model.Bean.MapUserBean

internal class OpenMapAction(
    private val bean: MapUserBean,
    private val activity: MapManagerComposeActivity
) : () -> Unit {

    override fun invoke() {
        val readPermission = bean.readPermission
        // Only a readPermission of exactly 0 blocks opening. Null, 1 or any other value goes on to
        // saveAndOpenMap, while 0 shows a short toast.
        if (readPermission == null || readPermission != 0) {
            activity.saveAndOpenMap(bean.mapId, bean.mapName)
        } else {
            Toast.makeText(activity, "没有读取权限，请向创建者申请", Toast.LENGTH_SHORT).show()
        }
    }
}
