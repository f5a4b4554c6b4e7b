/*
 * Saves the split window's open state, together with the given source string, through the view
 * model's repository.
 */
package quabevio.melvovio.fragments.split.viewModels

suspend fun SplitWindowViewModel.persistSplitWindowOpen(isOpen: Boolean, source: String){
	repo.updateSplitWindowOpen(isOpen, source)
}
