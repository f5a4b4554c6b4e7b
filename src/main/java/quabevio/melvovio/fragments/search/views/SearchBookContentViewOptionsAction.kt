/*
 * Handles a tap on the search options control by logging an analytics event and navigating to the
 * options overview route; it keeps no state beyond the nav controller.
 */
package quabevio.melvovio.fragments.search.views

import androidx.navigation.NavHostController

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.search.views.navigation.SearchBookContentScreenRoutes

class SearchBookContentViewOptionsAction(
    private val navController: NavHostController,
): (() -> Unit) {

    override fun invoke() {
        AnalyticsDelegate.logEvent("search", "tap_search_options")
        navController.navigate(SearchBookContentScreenRoutes.SearchBookContentOptionsOverviewScreen.route)
    }
}
