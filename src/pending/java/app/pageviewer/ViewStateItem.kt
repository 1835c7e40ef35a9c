/*
 * Draws a bar row showing a title and a subtitle from viewState. Each one becomes tappable only in
 * its own state. The title uses the selected color and calls viewState.onClick only when
 * isSelected is true. The subtitle uses the checked color and calls onClickSure only when
 * isChecked is true. Both texts share the same size, style and padding.
 */
package app.pageviewer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import h1.s2_2
import h1.s3_2
import model.ViewState
import p1.g_2
import res.ColorIds

@Composable
fun ViewStateItem(
    modifier: Modifier,
    viewState: ViewState,
    onClickSure: () -> Unit
) {
    // Modifier order matters here. The shadow and barShadowBackground go on the caller's modifier
    // first, then the s2_2 and s3_2 helpers wrap it, with 56 dp passed to s2_2.i. barBackground
    // comes last, so it draws on top of the shadow background within whatever area the helpers
    // leave.
    val rowModifier: Modifier =
        s2_2.i(
            s2_2.h(
                s3_2.i(
                    modifier
                        .shadow(4.dp)
                        .background(colorResource(id = ColorIds.barShadowBackground))
                )
            ),
            56.dp
        ).background(colorResource(id = ColorIds.barBackground))

    Row(
        modifier = rowModifier,
        horizontalArrangement = Arrangement.f(),
        verticalAlignment = Alignment.i()
    ) {
        Text(
            text = viewState.title,
            modifier = Modifier
                .then(
                    if (viewState.isSelected) Modifier.clip(g_2.f()).clickable(onClick = viewState.onClick)
                    else Modifier
                )
                .padding(horizontal = 20.dp, vertical = 6.dp),
            color = if (viewState.isSelected) colorResource(id = ColorIds.titleSelected)
            else colorResource(id = ColorIds.titleUnselected),
            fontSize = 16.sp,
            fontStyle = FontStyle.b(),
            fontWeight = FontWeight.c()
        )

        Text(
            text = viewState.subtitle,
            modifier = Modifier
                .then(
                    if (viewState.isChecked) Modifier.clip(g_2.f()).clickable(onClick = onClickSure)
                    else Modifier
                )
                .padding(horizontal = 20.dp, vertical = 6.dp),
            color = colorResource(
                id =
                    (if (viewState.isChecked) ColorIds.subtitleChecked else ColorIds.subtitleUnchecked)
            ),
            fontSize = 16.sp,
            fontStyle = FontStyle.b(),
            fontWeight = FontWeight.c()
        )
    }
}
