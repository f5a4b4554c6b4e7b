package quabevio.melvovio.fragments.annotations.views.common

// Maps an index of the list to the content type of the item at that index.
class ContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * Throws if the index is outside the list, like the key lookup.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
