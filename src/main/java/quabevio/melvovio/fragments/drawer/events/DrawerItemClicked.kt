/*
 * Wraps just one drawer item value, with no payload or other state.
 */
package quabevio.melvovio.fragments.drawer.events

import quabevio.melvovio.fragments.drawer.models.DrawerItemsEnum

class DrawerItemClicked(val drawerItem: DrawerItemsEnum)
