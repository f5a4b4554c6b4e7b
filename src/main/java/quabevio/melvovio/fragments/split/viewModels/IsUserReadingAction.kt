/*
 * Adapts the view model's reading-state setter into a callback taking one Boolean.
 */
package quabevio.melvovio.fragments.split.viewModels

class IsUserReadingAction(private val viewModel: SplitWindowViewModel): (Boolean) -> Unit {
	override fun invoke(isReading: Boolean) {
		viewModel.isUserReading(isReading)
	}
}
