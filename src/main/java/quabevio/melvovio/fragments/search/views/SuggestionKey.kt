/*
 * Builds lazy-list keys from both the index and the item at that index, for key lambdas that need
 * the position.
 */
package quabevio.melvovio.fragments.search.views

class SuggestionKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // An index outside the list throws here.
        return key.invoke(index, items[index])
    }
}
