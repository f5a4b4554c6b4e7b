/*
 * Supplies a composable that fills the available width and centers a 32dp outlined video icon
 * tinted with the theme's tertiary foreground color, wrapped in QuabeVioTheme so that color
 * resolves.
 */
package quabevio.melvovio.store.product

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SmartDisplay
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import quabevio.melvovio.themes.QuabeVioTheme

// Centered video icon shown in place of a cover image
internal val coverPreview: @Composable () -> Unit = {
    QuabeVioTheme {
        // Full width together with centered arrangement keeps the icon in the middle of whatever
        // width the parent gives.
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null contentDescription marks the icon as decorative for accessibility services.
            Icon(
                imageVector = Icons.Outlined.SmartDisplay,
                contentDescription = null,
                modifier = Modifier
                    .size(32.dp),
                tint = QuabeVioTheme.colors.otTertiaryForeground
            )
        }
    }
}
