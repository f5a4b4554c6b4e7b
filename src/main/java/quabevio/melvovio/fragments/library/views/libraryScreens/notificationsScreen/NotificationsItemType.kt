/*
 * Reads items[index], so bad indexes throw, but always returns null.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.notificationsScreen

class NotificationsItemType(
    private val items: List<Any?>
) : (Int) -> Any? by ({
    items[it]
    null
})
