/*
 * Provides a composable lambda that draws a 32 dp right-chevron icon, tinted with the theme's
 * themed-text color, for the drawer's store item.
 */
package quabevio.melvovio.fragments.drawer.views.drawerScreen.drawerItems

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import quabevio.melvovio.themes.QuabeVioTheme

internal val storeItemChevron: @Composable () -> Unit = @Composable {
  // A null contentDescription marks the chevron as decorative for accessibility services.
  Icon(
        painter = painterResource(id = QuabeVioTheme.icons.otChevronRight),
        modifier = Modifier.size(32.dp),
        contentDescription = null,
        tint = QuabeVioTheme.colors.otThemedText,
      )
}
