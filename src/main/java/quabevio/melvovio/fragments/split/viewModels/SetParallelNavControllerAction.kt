/*
 * Adapts the view model's parallel navigation controller setter into a callback that takes a
 * NavHostController argument.
 */
package quabevio.melvovio.fragments.split.viewModels

import androidx.navigation.NavHostController

class SetParallelNavControllerAction(private val viewModel: SplitWindowViewModel): (NavHostController) -> Unit {
	override fun invoke(navController: NavHostController) {
		viewModel.setParallelNavController(navController)
	}
}
