package quabevio.melvovio.common

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * A CompositionLocal that provides a background color. This allows
 * various components within the composition tree to access a shared
 * background color value.
 */
val LocalBackgroundColor = compositionLocalOf<Color?> { null }
