/*
 * Supplies a row-scoped composable that draws a single line of uppercase label text in the theme's
 * destructive color.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Its RowScope receiver type lets it serve as a button's content slot; the string is uppercased
 * with the device's default locale, and longer text is cut with an ellipsis.
 */
internal val offloadAllButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text =
            stringResource(R.string.offload_all).uppercase(java.util.Locale.getDefault()),
        color = QuabeVioTheme.colors.otDestructiveColor,
        fontSize = 16.sp,
        fontWeight = FontWeight.W600,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        letterSpacing = 0.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
