package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

/** Returns `null` content type for locked-volumes list entries. */
internal class IndexedVolumeContentType(
    private val items: kotlin.collections.List<Any?>,
) : (Int) -> Any? {
    /**
     * Every entry shares the null content type, so the list treats all rows as one kind when
     * reusing them.
     */
    override fun invoke(index: Int): Any? {
        // The read is kept only so that an out-of-range index throws here.
        items[index] // index bounds check
        return null // no content type
    }
}
