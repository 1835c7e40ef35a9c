/*
 * Gives the tool box's category names as extension properties on Icons.Filled. Each returns an
 * existing Material icon: Route, Calculate or Handyman.
 */
package icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.Handyman
import androidx.compose.material.icons.filled.Route
import androidx.compose.ui.graphics.vector.ImageVector

/** Category icons of the tool box (Icons.Default.*), taken from material-icons-extended. */
val Icons.Filled.RoutePlanning: ImageVector get() = Icons.Filled.Route

val Icons.Filled.Calculation: ImageVector get() = Icons.Filled.Calculate

val Icons.Filled.Utility: ImageVector get() = Icons.Filled.Handyman
