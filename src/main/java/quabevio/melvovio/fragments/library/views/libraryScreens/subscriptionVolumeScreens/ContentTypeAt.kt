/*
 * Turns a per-element contentType function into an index one via items[index]; bad indices throw.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

class ContentTypeAt(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int) = contentType(items[index])
}
