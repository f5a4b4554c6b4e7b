/*
 * Adapts the view model's parallel-loaded handler into a no-argument callback.
 */
package quabevio.melvovio.fragments.split.viewModels

class ParallelLoadedAction(private val viewModel: SplitWindowViewModel): () -> Unit {
	override fun invoke() {
		viewModel.onParallelLoaded()
	}
}
