/*
 * Binds one upsell item to a callback, making a no-argument function that passes that item when
 * invoked.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.notificationsScreen

import quabevio.melvovio.fragments.library.libraryRepo.UpsellItemData

private class UpsellItemClickAction(
    private val onUpsellItemClicked: (UpsellItemData) -> Unit,
    private val upsellItem: UpsellItemData
) : () -> Unit {
    override fun invoke() {
        onUpsellItemClicked(upsellItem)
    }
}
