/*
 * Renders a grid item with the localized "show more bibles" text and a dropdown icon, centered in
 * a full-width row. Tapping it runs ShowMoreBiblesAction, which logs a first_run analytics event
 * and then asks the view model to load store items. The grid scope parameter is accepted but not
 * used.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.firstRun.viewModels.IBibleChooserViewModel
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Centered, clickable "show more bibles" row with a dropdown icon.
 */
internal class ShowMoreBiblesItem(
    private val viewModel: IBibleChooserViewModel
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // The outer row fills the width only so that the inner row is centered horizontally.
        Row(Modifier.fillMaxWidth(), Arrangement.Center, Alignment.CenterVertically) {
            // Only this inner row is clickable, so taps on the empty space beside the text and
            // icon do nothing. A fresh action object is built here on each recomposition, and it
            // captures only the view model.
            Row(
                modifier = Modifier.clickable(onClick = ShowMoreBiblesAction(viewModel)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.first_run_show_more_bibles),
                    color = QuabeVioTheme.colors.otMainForeground,
                    fontSize = 18.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    modifier = Modifier,
                )
                // The icon reuses the label string as its content description, so screen readers
                // announce the same text that is shown.
                Icon(
                    painter = painterResource(id = QuabeVioTheme.icons.otViewMoreDropdown),
                    contentDescription = stringResource(R.string.first_run_show_more_bibles),
                    tint = QuabeVioTheme.colors.otMainForeground,
                    modifier = Modifier,
                )
            }
        }
    }
}
