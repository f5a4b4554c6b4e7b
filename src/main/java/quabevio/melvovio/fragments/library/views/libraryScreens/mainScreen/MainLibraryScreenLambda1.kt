/*
 * Shows one text element holding the begin-download alert title string, styled with the theme's
 * foreground color and font family; the ColumnScope receiver limits calls to a Column content
 * lambda.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import quabevio.melvovio.R
import quabevio.melvovio.common.HORIZONTAL_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.common.TOP_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun ColumnScope.MainLibraryScreenLambda1() {
    val theme = QuabeVioTheme
    Text(
        stringResource(R.string.begin_download_alert_title),
        modifier = Modifier
            .padding(TOP_PADDING_CUSTOM_DIALOG)
            .padding(HORIZONTAL_PADDING_CUSTOM_DIALOG),
        color = theme.colors.otMainForeground,
        fontFamily = theme.typography.sourceSansPro
    )
}
