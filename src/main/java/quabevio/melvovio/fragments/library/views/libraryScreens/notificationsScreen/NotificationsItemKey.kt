/*
 * Turns an index into key(index, items[index]); out-of-range indexes throw.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.notificationsScreen

class NotificationsItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any by ({
    key(it, items[it])
})
