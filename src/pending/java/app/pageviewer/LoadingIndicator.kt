/*
 * Shows a circular progress indicator inside a box while loading is true. When loading is false,
 * it emits nothing at all.
 */
package app.pageviewer

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import h1.s2_2
import h2.h8_2
import res.ColorIds

@Composable
fun LoadingIndicator(modifier: Modifier, loading: Boolean) {
    // When loading turns false the box leaves the composition, so it stops taking taps.
    if (loading)
        Box(
            contentAlignment = Alignment.e(),
            modifier = s2_2.f(modifier)
                .clickableWithSource(onClick = {})
        ) {
            // A 42 dp spinner with a 3 dp stroke, colored from the loadingIndicator resource.
            CircularProgressIndicator(
                modifier = s2_2.p(Modifier, 42.dp),
                color = colorResource(id = ColorIds.loadingIndicator),
                strokeWidth = 3.dp,
                trackColor = Color.h(),
                strokeCap = h8_2.b()
            )
        }
}
