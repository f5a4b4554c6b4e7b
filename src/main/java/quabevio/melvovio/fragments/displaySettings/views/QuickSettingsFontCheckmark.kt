/*
 * Draws a check icon beside a font entry only when that entry is the current font. Both fonts are
 * fixed at construction, and the tint is supplied on each call.
 */
package quabevio.melvovio.fragments.displaySettings.views

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import quabevio.melvovio.fragments.displaySettings.repos.IDisplaySettingsRepo

internal class QuickSettingsFontCheckmark(private val currentTypeFace: IDisplaySettingsRepo.FontModel, private val fontFace: IDisplaySettingsRepo.FontModel) {

    @Composable
    operator fun invoke(color: Color) {
        // Fonts are matched by display name alone, so any entry sharing the current name shows the
        // mark. When the names differ nothing is emitted, so the row reserves no space for the
        // icon.
        if (currentTypeFace.displayName == fontFace.displayName) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier
                    .padding(horizontal = 10.dp)
                    .size(24.dp),
                tint = color
            )
        }
    }
}
