/*
 * Adapts the view model's notes navigation controller setter into a callback that takes a
 * NavHostController.
 */
package quabevio.melvovio.fragments.split.viewModels

import androidx.navigation.NavHostController

class SetNotesNavControllerAction(private val viewModel: SplitWindowViewModel): (NavHostController) -> Unit {
	override fun invoke(navController: NavHostController) {
		viewModel.setNotesNavController(navController)
	}
}
