package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

class ItemContentTypeProvider(
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Always returns null, so all rows share one content type.
     */
    override fun invoke(index: Int): Any? {
        // no content type; the lookup still checks that the index is in range
        items[index]
        return null
    }
}
