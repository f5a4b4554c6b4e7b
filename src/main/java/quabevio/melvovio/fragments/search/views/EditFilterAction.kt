/*
 * Callback bound to one filter. It opens the create-or-edit custom range screen with that filter
 * as its argument, the same route CreateCustomRangeItem opens with null.
 */
package quabevio.melvovio.fragments.search.views

import androidx.navigation.NavHostController

import quabevio.melvovio.fragments.search.views.navigation.SearchBookContentScreenRoutes

import unnamed.SearchFilter

internal class EditFilterAction(
    private val navController: NavHostController,
    private val filter: SearchFilter
) : () -> Unit {
    override fun invoke() {
        navController.navigate(SearchBookContentScreenRoutes.CreateOrEditCustomSearchRangeScreen.withArgs(filter))
    }
}
