/*
 * Shows a centered, full-width text line stating how many upgrades are available, in theme colors
 * and font; tapping anywhere on the row calls onClick.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun BookSetUpgradesAvailableButton(upgradesAvailable: Int, onClick: () -> Unit) {
    // The localized string is used as a format pattern filled with the count, so 3 fills a %d
    // placeholder; a pattern without a placeholder ignores the count.
    val text = stringResource(id = R.string.library_upgrades_available).format(upgradesAvailable)
    Text(
        text = text,
        color = QuabeVioTheme.colors.otTransparentButtonText,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        fontWeight = FontWeight.W400,
        fontSize = 14.sp,
        letterSpacing = 0.sp,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
    )
}
