/*
 * Adapts the view model's drag-handle click handler into a no-argument callback.
 */
package quabevio.melvovio.fragments.split.viewModels

class SplitDragHandleClickedAction(private val viewModel: SplitWindowViewModel): () -> Unit {
	override fun invoke() {
		viewModel.onDragHandleClicked()
	}
}
