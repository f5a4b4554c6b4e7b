/*
 * Content type function that returns null for every item, whatever its input.
 */
package quabevio.melvovio.fragments.annotations.views.common

object RibbonsNullContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?) = null
}
