/*
 * Builds, once, a composable that draws the filled Add icon in white. Its content description is a
 * localized string resource, and callers share this single lambda instance.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.tagScreen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import quabevio.melvovio.R

// Shared "create tag" icon of the tag selection screen.
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsTagSelectionScreen {

    internal val lambda_1 = composableLambdaInstance(
        key = -414390484,
        block = @Composable {
            // The description comes from annotations_create_tag, so accessibility services
            // announce the icon's action. The white tint is fixed and does not follow the theme.
            Icon(
                imageVector = Icons.Filled.Add,
                contentDescription = stringResource(R.string.annotations_create_tag),
                tint = Color.White
            )
        },
        tracked = false
    ) as (@Composable () -> Unit)
}
