/*
 * Saves a new portrait position through the view model's repository, suspending until that call
 * returns.
 */
package quabevio.melvovio.fragments.split.viewModels

suspend fun SplitWindowViewModel.persistLastPositionPortrait(newPosition: Float){
	repo.updateLastPositionPortrait(newPosition)
}
