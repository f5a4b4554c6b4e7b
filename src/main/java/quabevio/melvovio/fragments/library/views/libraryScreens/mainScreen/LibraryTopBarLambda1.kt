/*
 * Draws the theme's otNotificationBell icon tinted with a theme color; the BoxScope receiver means
 * it can only be called inside a Box content lambda.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun BoxScope.LibraryTopBarLambda1() {
    val theme = QuabeVioTheme
    // The content description is what accessibility services read, and the tint recolors the
    // painter's own colors.
    Icon(
        painter = painterResource(id = theme.icons.otNotificationBell),
        contentDescription = stringResource(R.string.setting_notifications),
        tint = theme.colors.otBlackOrWhiteB3
    )
}
