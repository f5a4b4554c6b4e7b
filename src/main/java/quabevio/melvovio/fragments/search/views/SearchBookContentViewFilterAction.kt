/*
 * Handles a tap on the search filter. It logs an analytics event, then picks a destination from
 * the state model's current filter. One specific object id leads to the by-book filter route, and
 * every other case leads to the set-range route.
 */
package quabevio.melvovio.fragments.search.views

import androidx.navigation.NavHostController

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.search.stateModels.SearchBookContentStateModel
import quabevio.melvovio.fragments.search.views.navigation.SearchBookContentScreenRoutes

class SearchBookContentViewFilterAction(
    private val searchStateModel: SearchBookContentStateModel,
    private val navController: NavHostController,
): (() -> Unit) {

    override fun invoke() {
        AnalyticsDelegate.logEvent("search", "tap_search_filter")

        // The filter is read once per tap. When it is null, the safe call yields null, which never
        // equals the id, so the range screen opens.
        val currentFilter = searchStateModel.filter
        // This filter object id leads to the per-book filter screen instead of the range screen
        if (currentFilter?.GetObjectId() != -1879048192L) {
            navController.navigate(SearchBookContentScreenRoutes.SetSearchRangeScreen.route)
        } else {
            navController.navigate(SearchBookContentScreenRoutes.FilterResultsByBookScreen.route)
        }
    }
}
