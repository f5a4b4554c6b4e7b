/*
 * Renders one lazy list entry: a heading for custom search filters with a full-width button below
 * it. Pressing the button first logs an analytics event under search_ranges with create_custom. It
 * then navigates to the create-or-edit custom range screen with a null argument, while
 * EditFilterAction opens the same route with the filter being edited.
 */
package quabevio.melvovio.fragments.search.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.search.views.navigation.SearchBookContentScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

internal class CreateCustomRangeItem(
    private val navController: NavHostController
) {
    /**
     * Takes the lazy item scope so it can be called from a list item, but the body never reads the
     * scope.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The heading and button stack from the top and align to the start. Both use 16 dp of
        // horizontal padding, so their left edges line up.
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                color = QuabeVioTheme.colors.otTertiaryForeground,
                fontSize = 16.sp,
                text = stringResource(R.string.search_custom_search_filters),
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )
            // The button fills the width and then is inset by the padding, so it spans the row
            // minus 16 dp on each side.
            OTButton(
                buttonText = stringResource(R.string.search_create_custom_range),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                onClick = {
                    AnalyticsDelegate.logEvent("search_ranges", "create_custom")
                    navController.navigate(SearchBookContentScreenRoutes.CreateOrEditCustomSearchRangeScreen.withArgs(null))
                }
            )
        }
    }
}
