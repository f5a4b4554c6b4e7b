/*
 * Carries only an untyped nullable payload and no drawer item type.
 */
package quabevio.melvovio.fragments.drawer.events

class DrawerSubListItemClicked(
    val data: Any?,
)
