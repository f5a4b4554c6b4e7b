package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

/** Key function for the locked-volumes list: passes the index and the item at that index to [key]. */
internal class IndexedVolumeKey(
    private val key: (Int, Any?) -> Any,
    private val items: kotlin.collections.List<Any?>,
) : (Int) -> Any {
    /**
     * The key pairs the index with its item, so the key stays tied to position. items[index]
     * throws IndexOutOfBoundsException when index is outside the list.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
