/*
 * Draws one selectable option: a clipped background layer with an optional single-line label on
 * top. The whole box is clickable with no press indication. The background comes from selectState.
 * It is a solid selected color when isSelected is true; otherwise it is a translucent dark fill
 * with a 1 dp border whose color depends on isActive. The label is drawn only for non-blank text,
 * and its font size is adjusted to fit.
 */
package app.pageviewer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import h1.s2_2
import model.SelectState
import p1.g_2
import res.ColorIds

@Composable
fun SelectOption(modifier: Modifier, selectState: SelectState, onClick: () -> Unit) {
    // The click is attached to the outer box, so a tap anywhere on the background or the label
    // triggers onClick.
    val clickableModifier = modifier.clickableWithSource(onClick)
    Box(
        modifier = clickableModifier,
        contentAlignment = Alignment.e()
    ) {
        Spacer(
            modifier = s2_2.f(Modifier).clip(g_2.f()).then(
                if (selectState.isSelected)
                    Modifier.background(colorResource(id = ColorIds.optionSelectedBackground))
                else
                    Modifier.background(Color(0x1A000000)).border(
                        width = 1.dp,
                        color = colorResource(
                            id = if (selectState.isActive) ColorIds.optionActiveBorder else ColorIds.optionInactiveBorder
                        ),
                        shape = g_2.f()
                    )
            )
        )
        // Copying text into a local value lets the isNullOrBlank check smart-cast it to non-null
        // for BasicText.
        val text = selectState.text
        // Null, empty or whitespace-only text skips the label, leaving only the background.
        if (!text.isNullOrBlank()) BasicText(
            text = text,
            modifier = Modifier.matchParentSize().wrapContentSize(Alignment.e()),
            style = TextStyle(
                color = colorResource(id = ColorIds.optionText),
                fontWeight = FontWeight.c(),
                fontStyle = FontStyle.b(),
                textAlign = TextAlign.a()
            ),
            overflow = TextOverflow.a(),
            maxLines = 1,
            autoSize = TextAutoSize.StepBased(6.sp, 18.sp, 1.sp)
        )
    }
}
