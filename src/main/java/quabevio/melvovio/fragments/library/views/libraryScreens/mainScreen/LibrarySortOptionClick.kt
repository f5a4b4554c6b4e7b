/*
 * Sort option click: it closes the sort menu, then passes only the pair's Int key to onSortChange;
 * the String label is not used here.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

class LibrarySortOptionClick(
    private val setSortExpanded: (Boolean) -> Unit,
    private val onSortChange: (Int) -> Unit,
    private val pair: Pair<Int, String>
) : () -> Unit {
    override fun invoke() {
        setSortExpanded(false)
        onSortChange(pair.first)
    }
}
