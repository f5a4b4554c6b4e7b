/*
 * Adapts the view model's last-reading check into a no-argument callback.
 */
package quabevio.melvovio.fragments.split.viewModels

class CheckLastReadingAction(private val viewModel: SplitWindowViewModel): () -> Unit {
	override fun invoke() {
		viewModel.checkIfUserWasReadingLastAndNavigateIfSo()
	}
}
