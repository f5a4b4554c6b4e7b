/*
 * Saves a new landscape position through the view model's repository, suspending until that call
 * returns.
 */
package quabevio.melvovio.fragments.split.viewModels

suspend fun SplitWindowViewModel.persistLastPositionLandscape(newPosition: Float){
	repo.updateLastPositionLandscape(newPosition)
}
