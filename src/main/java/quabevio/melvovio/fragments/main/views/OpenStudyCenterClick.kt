/*
 * Wraps a study-center tap as a no-argument function that calls openStudyCenter on the view model.
 */
package quabevio.melvovio.fragments.main.views

import quabevio.melvovio.fragments.main.viewmodel.IMainToolbarViewModel

private class OpenStudyCenterClick(private val viewModel: IMainToolbarViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.openStudyCenter()
    }
}
