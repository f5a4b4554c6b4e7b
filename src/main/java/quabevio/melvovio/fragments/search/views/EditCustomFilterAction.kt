/*
 * Click handler that navigates to the create-or-edit custom search range screen, with the route
 * arguments built from the filter it was given.
 */
package quabevio.melvovio.fragments.search.views

import androidx.navigation.NavHostController

import quabevio.melvovio.fragments.search.views.navigation.SearchBookContentScreenRoutes

import unnamed.SearchFilter

internal class EditCustomFilterAction(
    private val navController: NavHostController,
    private val filter: SearchFilter,
) : () -> Unit {
    override fun invoke() {
        val routeWithArgs = SearchBookContentScreenRoutes.CreateOrEditCustomSearchRangeScreen.withArgs(filter)
        navController.navigate(routeWithArgs)
    }
}
