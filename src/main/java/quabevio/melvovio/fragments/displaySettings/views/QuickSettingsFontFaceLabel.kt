/*
 * Shows a font entry's display name set in that font's own typeface, so each option previews how
 * it looks.
 */
package quabevio.melvovio.fragments.displaySettings.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

import quabevio.melvovio.fragments.displaySettings.repos.IDisplaySettingsRepo
import quabevio.melvovio.themes.QuabeVioTheme

internal class QuickSettingsFontFaceLabel(private val fontFace: IDisplaySettingsRepo.FontModel) {

    @Composable
    operator fun invoke(color: Color) {
        Text(
            text = this.fontFace.displayName,
            color = QuabeVioTheme.colors.otBlackOrWhiteB3,
            fontSize = 18.sp,
            fontFamily = FontFamily(this.fontFace.typeface),
        )
    }
}
