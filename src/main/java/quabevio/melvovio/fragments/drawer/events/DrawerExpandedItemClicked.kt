/*
 * Pairs a drawer item type with an untyped, nullable data payload.
 */
package quabevio.melvovio.fragments.drawer.events

import quabevio.melvovio.fragments.drawer.models.DrawerItemsEnum

class DrawerExpandedItemClicked(
    val drawerType: DrawerItemsEnum,
    val data: Any?,
)
