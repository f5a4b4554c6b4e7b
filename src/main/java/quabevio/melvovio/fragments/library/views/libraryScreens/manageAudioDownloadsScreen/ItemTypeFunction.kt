package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

private class ItemTypeFunction(
    private val items: List<*>,
) : Function1<Int, Any?> {
    // No content type: the item is only looked up.
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range index even though the result is unused.
        items[index]
        return null
    }
}
