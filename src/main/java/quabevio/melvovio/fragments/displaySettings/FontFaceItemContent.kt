/*
 * Renders one font option as a Text inside a row scope, writing the font's display name in that
 * same typeface so each entry previews itself, coloured from the app theme.
 */
package quabevio.melvovio.fragments.displaySettings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import quabevio.melvovio.fragments.displaySettings.repos.IDisplaySettingsRepo
import quabevio.melvovio.themes.QuabeVioTheme

private class FontFaceItemContent(
    private val fontFace: IDisplaySettingsRepo.FontModel
) {

    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = fontFace.displayName,
            color = QuabeVioTheme.colors.otBlackOrWhiteB3,
            fontFamily = FontFamily(fontFace.typeface)
        )
    }
}
