/*
 * Draws the search result at a given lazy-list index. It wraps each of the four callbacks in an
 * action bound to that result, so the row's buttons need no arguments.
 */
package quabevio.melvovio.fragments.search.views

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import unnamed.ChapterContent

class SearchResultItemContent(
    private val items: List<Any?>,
    private val onCopyResult: (Context, ChapterContent) -> Unit,
    private val context: Context,
    private val onOpenResultInCurrentWindow: (ChapterContent) -> Unit,
    private val onOpenResultInMainWindow: (ChapterContent) -> Unit,
    private val onOpenResultInSplitWindow: (ChapterContent) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if the index is out of range or if the item there is not a ChapterContent, so
        // only indices of result items may be sent here.
        val result = items[index] as ChapterContent
        // Only the copy action also takes the context; the three open actions take just the
        // result.
        SearchResultItem(
            result = result,
            onCopyResult = CopyResultAction(onCopyResult, context, result),
            onOpenResultInCurrentWindow = OpenInCurrentWindowAction(onOpenResultInCurrentWindow, result),
            onOpenResultInMainWindow = OpenInMainWindowAction(onOpenResultInMainWindow, result),
            onOpenResultInSplitWindow = OpenInSplitWindowAction(onOpenResultInSplitWindow, result),
        )
    }
}
