/*
 * Wraps a verse chooser tap as a function object that passes the ORIENTATION fixed at construction
 * to the view model.
 */
package quabevio.melvovio.fragments.main.views

import quabevio.melvovio.fragments.main.viewmodel.IMainToolbarViewModel

@Suppress("ConstructorParameterNaming")
private class VerseChooserClick(
    private val viewModel: IMainToolbarViewModel,
    private val ORIENTATION: Int
) : () -> Unit {
    override fun invoke() {
        viewModel.verseChooserClicked(ORIENTATION)
    }
}
