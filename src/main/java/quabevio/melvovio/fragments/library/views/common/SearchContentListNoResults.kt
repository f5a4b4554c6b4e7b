/*
 * Renders the search list's no-results message as a single lazy item, with the current search term
 * inserted into a string resource.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import quabevio.melvovio.R

internal class SearchContentListNoResults(private val searchText: String) : @Composable (LazyItemScope) -> Unit {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(scope: LazyItemScope) {
        // String.format puts searchText into the resource's placeholder, and the 64dp vertical
        // padding leaves a tall gap above and below the message.
        NoContentText(
            text = stringResource(id = R.string.library_search_no_results_for_term).format(searchText),
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 64.dp)
        )
    }
}
