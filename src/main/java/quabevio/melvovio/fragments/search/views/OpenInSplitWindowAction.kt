/*
 * Binds the open-in-split-window callback to one chapter result, so it can run with no arguments.
 */
package quabevio.melvovio.fragments.search.views

import unnamed.ChapterContent

internal class OpenInSplitWindowAction(
    private val onOpenResultInSplitWindow: (ChapterContent) -> Unit,
    private val result: ChapterContent,
) : () -> Unit {
    override fun invoke() {
        onOpenResultInSplitWindow(result)
    }
}
