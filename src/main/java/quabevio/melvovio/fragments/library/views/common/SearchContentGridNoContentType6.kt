package quabevio.melvovio.fragments.library.views.common

/** Default [SearchContentGrid] content type: no content type for any item. */
object SearchContentGridNoContentType6 : (Any?) -> Nothing? {
    /**
     * Returning null for every item means all items share one untyped content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
