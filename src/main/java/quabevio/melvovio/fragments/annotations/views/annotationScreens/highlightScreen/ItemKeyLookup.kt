package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

/**
 * Maps a grid index to the key of the item at that index, using [key].
 */
private class ItemKeyLookup(
    private val key: Any.() -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * The index must be within the items list, or the lookup throws.
     */
    override fun invoke(index: Int): Any = items[index].key()
}
