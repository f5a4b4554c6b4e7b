/*
 * Content-type function that returns null for every item, whatever its value.
 */
package quabevio.melvovio.fragments.annotations.views.common

object NoContentType: Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
