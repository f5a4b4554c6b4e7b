/*
 * Adapts an (index, item) key function into one that needs only the index.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

private class ItemKeyFunction(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
