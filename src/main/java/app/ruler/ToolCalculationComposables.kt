/*
 * Builds a singleton set of Compose content lambdas for other composables to pass as slot content:
 * one back-arrow icon, two icon-plus-text button contents and many single-Text labels. Each is a
 * val on an object, so every lambda is created once, on first access to the object, and the same
 * instance is reused by every caller and every recomposition. Most fields render one Text with a
 * fixed literal. Several fields hold identical content under different names, so each call site
 * can be changed on its own.
 */
package app.ruler

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Map
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ToolCalculationComposables {
    /**
     * The AutoMirrored arrow flips horizontally in right-to-left layouts. The tint is fixed white
     * whatever the theme, and the content description is what accessibility services announce for
     * the icon.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "\u8FD4\u56DE",
            tint = Color.White
        )
    }

    /**
     * Lambdas typed with a RowScope receiver can only be invoked inside a RowScope; the plain () ->
     * Unit ones below can be called from any composable.
     */
    val startConversionButton: @Composable RowScope.() -> Unit = { Text("\u5F00\u59CB\u6362\u7B97") }
    /**
     * copyButtonA through copyButtonF all show the same literal. Because they are separate
     * instances, rewording one label leaves the others untouched.
     */
    val copyButtonA: @Composable RowScope.() -> Unit = { Text("\u590D\u5236") }
    val copyButtonB: @Composable RowScope.() -> Unit = { Text("\u590D\u5236") }
    val copyButtonC: @Composable RowScope.() -> Unit = { Text("\u590D\u5236") }
    val switchToCommonButton: @Composable RowScope.() -> Unit = { Text("\u6362\u7B97\u5230\u5E38\u7528\u5750\u6807\u7CFB") }
    /**
     * Plain labels with no receiver. The symbol between the two words is part of the string
     * literal, not a separate icon.
     */
    val latLonToGaussText: @Composable () -> Unit = { Text("\u7ECF\u7EAC\u5EA6 \u2192 \u9AD8\u65AF") }
    val gaussToLatLonText: @Composable () -> Unit = { Text("\u9AD8\u65AF \u2192 \u7ECF\u7EAC\u5EA6") }
    /**
     * fill6DegText and fill3DegText differ only in the digit inside the literal, so keep their
     * wording in step when editing one.
     */
    val fill6DegText: @Composable () -> Unit = { Text("\u6309 6\u00B0 \u5E26\u586B\u5145") }
    val fill3DegText: @Composable () -> Unit = { Text("\u6309 3\u00B0 \u5E26\u586B\u5145") }
    val computeProjectedButton: @Composable RowScope.() -> Unit = { Text("\u8BA1\u7B97\u6295\u5F71\u5750\u6807") }
    val copyButtonD: @Composable RowScope.() -> Unit = { Text("\u590D\u5236") }
    val copyButtonE: @Composable RowScope.() -> Unit = { Text("\u590D\u5236") }
    val inverseLatLonButton: @Composable RowScope.() -> Unit = { Text("\u53CD\u7B97\u7ECF\u7EAC\u5EA6") }
    val moreCoordConfigButton: @Composable RowScope.() -> Unit = { Text("\u66F4\u591A\u5750\u6807\u7CFB\u914D\u7F6E") }
    val forwardCalcText: @Composable () -> Unit = { Text("\u5750\u6807\u6B63\u7B97") }
    val inverseCalcText: @Composable () -> Unit = { Text("\u5750\u6807\u53CD\u7B97") }
    val computeEndpointButton: @Composable RowScope.() -> Unit = { Text("\u8BA1\u7B97\u7EC8\u70B9\u5750\u6807") }
    val inverseDistanceBearingButton: @Composable RowScope.() -> Unit = { Text("\u53CD\u7B97\u8DDD\u79BB\u4E0E\u65B9\u4F4D\u89D2") }
    /**
     * Emits three children, in order, into the caller's row: a 16 dp copy icon, a 4 dp Spacer as
     * the gap, then the label. The icon's null content description makes it decorative, so
     * accessibility reads only the text. Removing the Spacer would make the icon touch the text.
     */
    val oneKeyCopyButton: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.ContentCopy, null, Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text("\u4E00\u952E\u590D\u5236")
    }
    val distanceButton: @Composable RowScope.() -> Unit = { Text("\u8BA1\u7B97\u8DDD\u79BB") }
    /**
     * Uses the same icon, 4 dp gap and label layout as oneKeyCopyButton, with the map icon in
     * place of the copy icon.
     */
    val mapViewButton: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Map, null, Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text("\u5730\u56FE\u67E5\u770B")
    }

    val copyButtonF: @Composable RowScope.() -> Unit = { Text("\u590D\u5236") }
    /**
     * Labels for one set of inputs: two mode labels followed by degreeText, minuteText and
     * secondText. Each unit label is paired with an example-value label showing 39, 54 and 27.3.
     */
    val decimalDegText: @Composable () -> Unit = { Text("\u5341\u8FDB\u5236\u5EA6") }
    val dmsText: @Composable () -> Unit = { Text("\u5EA6\u5206\u79D2") }
    val degreeText: @Composable () -> Unit = { Text("\u5EA6") }
    val example39Text: @Composable () -> Unit = { Text("\u4F8B 39") }
    val minuteText: @Composable () -> Unit = { Text("\u5206") }
    val example54Text: @Composable () -> Unit = { Text("\u4F8B 54") }
    val secondText: @Composable () -> Unit = { Text("\u79D2") }
    val example273Text: @Composable () -> Unit = { Text("\u4F8B 27.3") }
    /**
     * The Alt fields repeat the preceding group's literals exactly. This gives a second set of
     * inputs its own instances.
     */
    val decimalDegreeAltText: @Composable () -> Unit = { Text("\u5341\u8FDB\u5236\u5EA6") }
    val dmsAltText: @Composable () -> Unit = { Text("\u5EA6\u5206\u79D2") }
    val degreeAltText: @Composable () -> Unit = { Text("\u5EA6") }
    val example39AltText: @Composable () -> Unit = { Text("\u4F8B 39") }
    val minuteAltText: @Composable () -> Unit = { Text("\u5206") }
    val example54AltText: @Composable () -> Unit = { Text("\u4F8B 54") }
    val secondAltText: @Composable () -> Unit = { Text("\u79D2") }
    val example273AltText: @Composable () -> Unit = { Text("\u4F8B 27.3") }
    /**
     * A third unit-and-example group, this time with example values 116, 23 and 28.3.
     */
    val degreeLabelText: @Composable () -> Unit = { Text("\u5EA6") }
    val example116Text: @Composable () -> Unit = { Text("\u4F8B 116") }
    val minuteLabelText: @Composable () -> Unit = { Text("\u5206") }
    val example23Text: @Composable () -> Unit = { Text("\u4F8B 23") }
    val secondLabelText: @Composable () -> Unit = { Text("\u79D2") }
    val example283Text: @Composable () -> Unit = { Text("\u4F8B 28.3") }

}
