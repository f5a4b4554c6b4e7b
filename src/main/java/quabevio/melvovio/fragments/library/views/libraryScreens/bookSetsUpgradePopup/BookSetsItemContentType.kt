package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetsUpgradePopup

class BookSetsItemContentType(
    private val items: List<Any>
) : Function1<Int, Any?> {

    // The item is read, but no content type is given.
    override fun invoke(index: Int): Any? {
        // The read still throws on an index outside items, even though null is returned.
        items[index]
        return null
    }

}
