/*
 * Renders the body of one map card from a MapUserBean. It shows the map name in medium weight
 * above a smaller creator line, all inside 16dp padding.
 */
package com.zalronex.coordinatemap.Activity.online

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalronex.coordinatemap.DataModel.model.Bean.MapUserBean
import com.zalronex.coordinatemap.R

/** 协同图卡片 content lambda。 */
internal class CoopMapCardContent(private val bean: MapUserBean) {

    /**
     * Must run in a composable context. A null mapName or createBy is shown as empty text rather
     * than failing.
     */
    @Composable
    fun drawContent(scope: ColumnScope) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = bean.mapName ?: "",
                color = colorResource(R.color.textcolor),
                fontWeight = FontWeight.Medium
            )
            // A 4dp gap keeps the creator line visually tied to the name.
            Spacer(Modifier.height(4.dp))
            // The prefix is kept even when createBy is null, so a map with no creator shows the
            // prefix followed by nothing.
            val createInfo = "创建者: " + (bean.createBy ?: "")
            Text(text = createInfo, color = colorResource(R.color.textcontent), fontSize = 13.sp)
        }
    }
}
