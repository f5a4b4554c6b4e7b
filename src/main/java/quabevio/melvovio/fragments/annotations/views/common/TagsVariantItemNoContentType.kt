/*
 * A content-type function that returns null for every item, so all items share one type.
 */
package quabevio.melvovio.fragments.annotations.views.common

internal object TagsVariantItemNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
