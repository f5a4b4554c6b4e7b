/*
 * Mirror of hideToolbarForChoreographer: passes true to setToolbarVisibility on a new
 * MainToolbarRepo.
 */
package quabevio.melvovio.views.tutorials.firstRun

import quabevio.melvovio.fragments.main.repo.MainToolbarRepo

suspend fun showToolbarForChoreographer() {
    val mainToolbarRepo = MainToolbarRepo()
    mainToolbarRepo.setToolbarVisibility(true)
}
