/*
 * Turns an (index, item) key function into an index-only one by reading items[index].
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetsUpgradePopup

class BookSetsItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {

    override fun invoke(index: Int): Any =
        key.invoke(index, items[index])

}
