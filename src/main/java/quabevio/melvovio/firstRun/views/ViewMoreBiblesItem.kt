/*
 * Draws a full-width, centered row in a lazy grid cell that offers more Bibles for purchase. Only
 * the inner row, which holds the label and the dropdown icon, is clickable, and its handler comes
 * from viewMoreBiblesClick with the view model. The outer row supplies the background and padding.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.firstRun.viewModels.IBibleChooserViewModel
import quabevio.melvovio.themes.QuabeVioTheme

class ViewMoreBiblesItem(private val bibleChooserViewModel: IBibleChooserViewModel) {
    @Composable
    operator fun LazyGridItemScope.invoke() {

        // The outer row fills the cell width and centers the inner row both ways, so the tappable
        // area is just the text plus icon, not the padded strip.
        Row(modifier = Modifier
            .fillMaxWidth()
            .background(QuabeVioTheme.colors.otTertiaryBackground)
            .padding(4.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically)
        {

            Row(modifier = Modifier
                .clickable(onClick = viewMoreBiblesClick(bibleChooserViewModel)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {

                // The label is a fixed string capped at one line, while the icon description comes
                // from a string resource.
                Text(text = "View More Bibles for Purchase",
                    color = QuabeVioTheme.colors.otMainForeground,
                    fontSize = 18.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    textAlign = TextAlign.Center,
                    maxLines = 1)

                // The icon is tinted with the same foreground color as the label.
                Icon(
                    painterResource(QuabeVioTheme.icons.otViewMoreDropdown),
                    contentDescription = stringResource(id = R.string.first_run_show_more_bibles),
                    tint =  QuabeVioTheme.colors.otMainForeground
                )
            }

        }

    }
}
