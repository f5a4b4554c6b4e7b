/*
 * Provides the no-search-results message in two forms, one for lazy grids and one for lazy lists,
 * each built once as an object property.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import quabevio.melvovio.R

/**
Holds the composable lambdas of the search view as shared singleton instances.
 **/
object ComposableSingletonsSearchViewKt {
	/**
	 * The grid variant takes its receiver from a grid item so it can be passed straight to a
	 * grid's item content.
	 */
	val noSearchResultsInGrid: @Composable LazyGridItemScope.() -> Unit = @Composable {
		NoContentText(stringResource(R.string.library_no_search_results), Modifier.fillMaxWidth().padding(vertical = 64.dp))
	}

	/**
	 * Same text and modifier as the grid variant; only the receiver scope differs, so edits to the
	 * message belong in both.
	 */
	val noSearchResultsInList: @Composable LazyItemScope.() -> Unit = @Composable {
		NoContentText(stringResource(R.string.library_no_search_results), Modifier.fillMaxWidth().padding(vertical = 64.dp))
	}
}
