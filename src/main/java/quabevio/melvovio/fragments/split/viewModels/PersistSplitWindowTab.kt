/*
 * Saves the selected split window tab through the view model's repository, suspending until that
 * call returns.
 */
package quabevio.melvovio.fragments.split.viewModels

import quabevio.melvovio.fragments.split.models.SplitWindowTabsEnum

suspend fun SplitWindowViewModel.persistSplitWindowTab(swte: SplitWindowTabsEnum){
	repo.updateSplitWindowTab(swte)
}
