package quabevio.melvovio.fragments.annotations.views.common

// Maps an index of the list to the key of the item at that index.
class ItemKeyLookup(private val key: (Any?) -> Any, private val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * Throws if the index is outside the list.
     */
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
