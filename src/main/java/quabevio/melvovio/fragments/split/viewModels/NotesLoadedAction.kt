/*
 * Adapts the view model's notes-loaded handler into a no-argument callback.
 */
package quabevio.melvovio.fragments.split.viewModels

class NotesLoadedAction(private val viewModel: SplitWindowViewModel): () -> Unit {
	override fun invoke() {
		viewModel.onNotesLoaded()
	}
}
