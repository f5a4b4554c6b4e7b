package quabevio.melvovio.fragments.annotations.views.common

/**
 * Gives every item a null content type, so all items share one content type.
 */
object NoContentType: Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
