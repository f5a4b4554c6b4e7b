package quabevio.melvovio.fragments.main.views

import quabevio.melvovio.fragments.main.viewmodel.IMainToolbarViewModel

/**
 *  Making the portrait mode toolbar, visible action.
 */
class PortraitShowToolbarAction(
    private val mainToolbarViewModel: IMainToolbarViewModel,
): () -> Unit {

    override fun invoke() {
        // Asks the view model to show the toolbar from the portrait selector.
        mainToolbarViewModel.showToolbar()
    }

}
