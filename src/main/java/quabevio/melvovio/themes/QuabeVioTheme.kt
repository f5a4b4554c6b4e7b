package quabevio.melvovio.themes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import quabevio.melvovio.themes.colorData.QuabeVioColors
import quabevio.melvovio.themes.iconData.QuabeVioIcons
import quabevio.melvovio.themes.typographyData.QuabeVioTypography

/**
 * Theme provider for the application.
 */
object QuabeVioTheme {
    /**
     * Determines if this build offers a choice of themes to the reader.
     */
    val hasThemesAvailable: Boolean
        get() = "nkjv".contains("niv") || "nkjv".contains("nlt")

    /**
     * Retrieves the current [QuabeVioColors] at the call site's position in the hierarchy.
     */
    val colors: QuabeVioColors
        /**
         * Read-only composable: reading the local does not start a restartable group.
         */
        @Composable
        @ReadOnlyComposable
        get() = LocalAppColors.current

    /**
     * Retrieves the current [QuabeVioIcons] at the call site's position in the hierarchy.
     */
    val icons: QuabeVioIcons
        /**
         * Falls back to the default theme's icons when no QuabeVioTheme encloses the caller.
         */
        @Composable
        @ReadOnlyComposable
        get() = LocalAppIcons.current

    /**
     * Retrieves the current [QuabeVioTypography] at the call site's position in the hierarchy.
     */
    val typography: QuabeVioTypography
        /**
         * Typography comes from getTypographyPalette, whatever the reading mode.
         */
        @Composable
        @ReadOnlyComposable
        get() = LocalAppTypography.current
}
