/*
 * One named storage slice with its percent share and a composable that picks its color from the
 * theme.
 */
package quabevio.melvovio.fragments.library.models

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import quabevio.melvovio.themes.QuabeVioTheme

data class DeviceStorageItem(
    val name: String,
    val percent: Float,
    val color: @Composable (theme: QuabeVioTheme) -> Color
)
