package quabevio.melvovio.fragments.drawer.models

/**
 * Pairs an id with a function that produces the [DrawerSubItem] on demand.
 */
data class FetchDrawerSubItem(
    val id: Long,
    val fetchSubItem: () -> DrawerSubItem?
)
