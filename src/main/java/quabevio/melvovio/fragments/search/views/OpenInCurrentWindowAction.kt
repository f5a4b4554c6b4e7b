/*
 * Binds the open-in-current-window callback to one chapter result, so it can run with no
 * arguments.
 */
package quabevio.melvovio.fragments.search.views

import unnamed.ChapterContent

internal class OpenInCurrentWindowAction(
    private val onOpenResultInCurrentWindow: (ChapterContent) -> Unit,
    private val result: ChapterContent,
) : () -> Unit {
    override fun invoke() {
        onOpenResultInCurrentWindow(result)
    }
}
