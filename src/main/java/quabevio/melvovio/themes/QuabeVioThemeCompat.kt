package quabevio.melvovio.themes

import quabevio.melvovio.themes.colorData.QuabeVioColors
import quabevio.melvovio.themes.colorData.getColorPalette
import quabevio.melvovio.themes.iconData.QuabeVioIcons
import quabevio.melvovio.themes.iconData.getIconPalette
import quabevio.melvovio.util.ReadingModeThemeEnum
import quabevio.melvovio.util.ReadingModeUtils

/**
 * Provides static access to theme colors and icons for code that cannot use @Composable functions.
 */
object QuabeVioThemeCompat {
    /**
     * Gets color palette based on current reading mode.
     */
    fun colors(): QuabeVioColors =
        getColorPalette(ReadingModeUtils.getInstance().readingMode.value as ReadingModeThemeEnum)
    
    /**
     * Gets icon palette based on current reading mode.
     */
    fun icons(): QuabeVioIcons =
        getIconPalette(ReadingModeUtils.getInstance().readingMode.value as ReadingModeThemeEnum)
}
