package quabevio.melvovio.fragments.subscriptions.views

/**
 * Key or content-type function that gives null for every item.
 */
object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
