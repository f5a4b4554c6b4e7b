/*
 * Turns a per-element key function into an index one by looking up items[index].
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

class ItemKeyAt(
    private val key: Function1<Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any> {
    override operator fun invoke(index: Int) = key(items[index])
}
