/*
 * Draws the inside of one point card in a single row. In selection mode it puts a round marker
 * first, filled and checked when the point is selected. A weighted column then shows the point's
 * name and a subtitle. The selection state comes from the caller, and the mode is read from the
 * activity on each composition. The activity's mode check is the same one ToggleSelectAction uses,
 * so the marker shows exactly when a click toggles the selection.
 */
package com.zalronex.coordinatemap.Activity.datamanager

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalronex.coordinatemap.R

import app.circle.model.RoomPoint

/** Content of a point card: a selection marker in selection mode, then the point's title and subtitle. */
internal class ItemCardRenderer(private val activity: DataServerManagerComposeActivity, private val selected: Boolean, private val point: RoomPoint) {
    /**
     * Invoked directly from the card's content lambda, so it composes inside the caller's Card.
     */
    @Composable
    operator fun invoke() {
        // The 14 dp padding applies inside the full-width row, around both the marker and the
        // text.
        Row(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Outside selection mode the row has no marker and no spacer, so the text starts at
            // the padding edge.
            if (activity.checkEditMode()) {
                // The corner radius is far above half of 22 dp, so the box is drawn as a full
                // circle. Its fill is one of two fixed ARGB colours, chosen by the selected flag.
                Box(
                    modifier = Modifier.size(22.dp).background(
                        Color(if (selected) 4280976594L else 4292929261L),
                        RoundedCornerShape(999.dp)
                    ),
                    contentAlignment = Alignment.Center
                ) {
                    if (selected) {
                        // The text is the icon's accessibility description, and the icon is drawn
                        // only for a selected point.
                        Icon(Icons.Default.Check, "已选中", Modifier.size(14.dp), Color.White)
                    }
                }
                Spacer(Modifier.width(10.dp))
            }
            Column(Modifier.weight(1f)) {
                // A null name shows as empty text rather than the word null.
                Text(
                    point.name ?: "",
                    color = colorResource(R.color.textcolor),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
                // For the subtitle, if the address is null or blank and the point has latitude
                // "30.5" and a null longitude, the text is "30.5,". If both are null, it is just
                // ",".
                Spacer(Modifier.height(4.dp))
                // Falls back to the coordinates when there is no address text
                Text(
                    point.address?.takeIf { !it.isBlank() } ?: ((point.latitude ?: "") + "," + (point.longitude ?: "")),
                    color = colorResource(R.color.textcontent),
                    fontSize = 13.sp
                )
            }
        }
    }
}
