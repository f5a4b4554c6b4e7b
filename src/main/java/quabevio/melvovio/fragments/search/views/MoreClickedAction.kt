/*
 * Binds a "more" callback to one book's content results, so a row can call it with no arguments.
 */
package quabevio.melvovio.fragments.search.views

import quabevio.melvovio.fragments.search.data.SearchBookContentResults

internal class MoreClickedAction(
    private val onMoreClicked: (SearchBookContentResults) -> Unit,
    private val bookContentResult: SearchBookContentResults,
) : () -> Unit {
    override fun invoke() {
        onMoreClicked(bookContentResult)
    }
}
