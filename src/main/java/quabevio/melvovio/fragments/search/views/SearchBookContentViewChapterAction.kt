/*
 * Opens a chosen chapter result in the current window through the state model, then invokes the
 * back callback, so the state updates before navigating back.
 */
package quabevio.melvovio.fragments.search.views

import quabevio.melvovio.fragments.search.stateModels.SearchBookContentStateModel

import unnamed.ChapterContent

class SearchBookContentViewChapterAction(
    private val searchStateModel: SearchBookContentStateModel,
    private val onBackPressed: () -> Unit,
): ((ChapterContent) -> Unit) {

    override fun invoke(chapter: ChapterContent) {
        searchStateModel.onOpenResultInCurrentWindow(chapter)
        onBackPressed.invoke()
    }
}
