/*
 * Opens a chosen result in the main window through the search state model, then calls the
 * back-press callback.
 */
package quabevio.melvovio.fragments.search.views

import quabevio.melvovio.fragments.search.stateModels.SearchBookContentStateModel
import unnamed.ChapterContent

internal class OpenInMainWindowAndClose(
    private val searchStateModel: SearchBookContentStateModel,
    private val onBackPressed: () -> Unit,
) : (ChapterContent) -> Unit {
    override fun invoke(result: ChapterContent) {
        searchStateModel.onOpenResultInMainWindow(result)
        // Runs only after the open request has gone to the state model, so the result is passed on
        // before the back action.
        onBackPressed()
    }
}
