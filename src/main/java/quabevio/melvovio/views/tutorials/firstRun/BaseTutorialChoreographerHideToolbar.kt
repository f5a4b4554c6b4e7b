/*
 * Calls setToolbarVisibility(false) on a new MainToolbarRepo; callers must be in a coroutine.
 */
package quabevio.melvovio.views.tutorials.firstRun

import quabevio.melvovio.fragments.main.repo.MainToolbarRepo

suspend fun hideToolbarForChoreographer() {
    val mainToolbarRepo = MainToolbarRepo()
    mainToolbarRepo.setToolbarVisibility(false)
}
