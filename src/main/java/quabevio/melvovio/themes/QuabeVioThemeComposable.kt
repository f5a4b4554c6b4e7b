/*
 * Supplies the app's colors, icons and typography to a Compose subtree. Colors and icons are
 * picked for the given reading mode, which defaults to the current mode collected with lifecycle
 * awareness, so a mode change recomposes the subtree. The palettes are published through the
 * static composition locals that the QuabeVioTheme object's getters read.
 */
@file:JvmName("QuabeVioThemeKt")

package quabevio.melvovio.themes

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import quabevio.melvovio.themes.colorData.getColorPalette
import quabevio.melvovio.themes.iconData.getIconPalette
import quabevio.melvovio.themes.typographyData.getTypographyPalette
import quabevio.melvovio.util.ReadingModeThemeEnum
import quabevio.melvovio.util.ReadingModeUtils

/**
 * These are static locals, so a new value recomposes the whole provided subtree. The default-theme
 * palettes apply only where no QuabeVioTheme encloses the reader.
 */
internal val LocalAppColors = staticCompositionLocalOf { getColorPalette(ReadingModeThemeEnum.DEFAULT_THEME) }
internal val LocalAppIcons = staticCompositionLocalOf { getIconPalette(ReadingModeThemeEnum.DEFAULT_THEME) }
internal val LocalAppTypography = staticCompositionLocalOf { getTypographyPalette() }

@Composable
fun QuabeVioTheme(
    rmte: ReadingModeThemeEnum = ReadingModeUtils.getInstance().readingMode.collectAsStateWithLifecycle().value as ReadingModeThemeEnum,
    content: @Composable () -> Unit,
) {
    // getColorPalette and getIconPalette receive rmte as
    // is.
    val colorPalette = getColorPalette(rmte)
    val iconPalette = getIconPalette(rmte)
    val typographyPalette = getTypographyPalette()
    CompositionLocalProvider(
        LocalAppColors provides colorPalette,
        LocalAppIcons provides iconPalette,
        LocalAppTypography provides typographyPalette,
    ) {
        // Passing the same typography keeps Material components consistent with
        // LocalAppTypography.
        MaterialTheme(
            typography = typographyPalette.materialTypography,
            content = content,
        )
    }
}
