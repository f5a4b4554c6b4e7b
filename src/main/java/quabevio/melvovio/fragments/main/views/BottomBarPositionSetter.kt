/*
 * Each invoked Rect replaces the value held in TutorialRepo.bottomBarPosition; nothing else is
 * kept here.
 */
package quabevio.melvovio.fragments.main.views

import androidx.compose.ui.geometry.Rect

import quabevio.melvovio.views.tutorials.repo.TutorialRepo

internal object BottomBarPositionSetter: (Rect) -> Unit {

    override fun invoke(it: Rect) {
        TutorialRepo.bottomBarPosition.value = it
    }

}
