/*
 * Returns null for any item, so no item gets a specific content type.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

private object NullContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
