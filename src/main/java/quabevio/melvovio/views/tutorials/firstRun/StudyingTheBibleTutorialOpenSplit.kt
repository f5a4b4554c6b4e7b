/*
 * Passes true and "tutorial" to updateSplitWindowOpen on a new SplitWindowRepo, then calls
 * onNextStep after that suspend call returns.
 */
package quabevio.melvovio.views.tutorials.firstRun

import quabevio.melvovio.fragments.split.repo.SplitWindowRepo

suspend fun openSplitWindowForTutorial(onNextStep: () -> Unit){
    val splitWindowRepo = SplitWindowRepo()
    splitWindowRepo.updateSplitWindowOpen(true, "tutorial")
    onNextStep()
}
