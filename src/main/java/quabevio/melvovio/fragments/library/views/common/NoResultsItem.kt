/*
 * Grid item content for a search that found nothing: it puts the search term into a localized
 * message and draws it full width with vertical padding.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import quabevio.melvovio.R

internal class NoResultsItem(
    private val searchText: String
) : @Composable (LazyGridItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope) {
        // format substitutes searchText into the resource's placeholder, and stringResource reads
        // the string for the current configuration during composition, so the message follows the
        // active locale.
        NoContentText(
            text = stringResource(R.string.library_search_no_results_for_term).format(searchText),
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 64.dp)
        )
    }
}
