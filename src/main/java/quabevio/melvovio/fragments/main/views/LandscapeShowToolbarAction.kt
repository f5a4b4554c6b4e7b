package quabevio.melvovio.fragments.main.views

import quabevio.melvovio.fragments.main.viewmodel.IMainToolbarViewModel

/**
 *  Making the landscape mode toolbar, visible action.
 */
class LandscapeShowToolbarAction(
    private val mainToolbarViewModel: IMainToolbarViewModel,
): () -> Unit {

    override fun invoke() {
        // Wired to the landscape selector so the toolbar can be shown again from it.
        mainToolbarViewModel.showToolbar()
    }

}
