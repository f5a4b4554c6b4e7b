/*
 * Binds the open-in-main-window callback to one chapter result, so it can run with no arguments.
 */
package quabevio.melvovio.fragments.search.views

import unnamed.ChapterContent

internal class OpenInMainWindowAction(
    private val onOpenResultInMainWindow: (ChapterContent) -> Unit,
    private val result: ChapterContent,
) : () -> Unit {
    override fun invoke() {
        onOpenResultInMainWindow(result)
    }
}
