package quabevio.melvovio.fragments.search.views

class ItemTypeProvider(
    private val items: List<Any?>,
) : (Int) -> Any? {

    // No content type is used; the item is still looked up for the index.
    override fun invoke(position: Int): Any? {
        // Throws if position is outside items, even though the result is always null.
        val item = items[position]
        return null
    }
}
