/*
 * Forwards each Rect it receives, unchanged, to the view model's updateReadingPlansPosition as a
 * function object.
 */
package quabevio.melvovio.fragments.main.views

import androidx.compose.ui.geometry.Rect
import quabevio.melvovio.fragments.main.viewmodel.IMainToolbarViewModel

private class UpdateReadingPlansPosition(
    private val viewModel: IMainToolbarViewModel
) : (Rect) -> Unit {
    override fun invoke(it: Rect) {
        viewModel.updateReadingPlansPosition(it)
    }
}
