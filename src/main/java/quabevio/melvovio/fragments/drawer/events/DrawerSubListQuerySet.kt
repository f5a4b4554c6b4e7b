/*
 * As a data class, two queries with the same drawer type, sort and ids compare equal.
 */
package quabevio.melvovio.fragments.drawer.events

import quabevio.melvovio.fragments.drawer.models.DrawerItemsEnum

data class DrawerSubListQuerySet(
    val drawerType: DrawerItemsEnum,
    val sortBy: Int,
    val tagId: Long?,
    val categoryId: Long?,
    val highlighterId: Long?,
)
