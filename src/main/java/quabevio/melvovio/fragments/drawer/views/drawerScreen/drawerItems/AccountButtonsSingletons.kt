/*
 * Holds a composable lambda that draws the drawer's sync label: the localized sync text, then
 * addSpacer, then the theme's sync icon, all in one row. The text and icon both use the theme's
 * main foreground color, so they change together when the theme changes.
 */
package quabevio.melvovio.fragments.drawer.views.drawerScreen.drawerItems

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

import unnamed.addSpacer

internal val accountSyncLabel: @Composable () -> Unit = @Composable {
  // Top alignment lines up the tops of the text and icon rather than centering them, so a size
  // mismatch shows at the bottom.
  Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
      ) {
        Text(
            text = stringResource(R.string.sync),
            color = QuabeVioTheme.colors.otMainForeground,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            letterSpacing = 0.sp,
          )
        addSpacer(5f, Modifier)
        // A null contentDescription makes accessibility services skip the icon, because the text
        // beside it already names the action.
        Icon(
            painter = painterResource(id = QuabeVioTheme.icons.otSyncIcon),
            contentDescription = null,
            tint = QuabeVioTheme.colors.otMainForeground,
          )
      }
}
