/*
 * Holds a plain-set snapshot of UpsellItemData, and the two classes convert in either direction
 * through their companion factories.
 */
package quabevio.melvovio.fragments.library.libraryRepo

data class UpsellItemDataGSON(
    val otBookSetId: Long,
    var allUpsells: Set<Long>,
    var upgradeTabUpsellsSeen: Set<Long>,
    var notificationItemBadgeUpsellsSeen: Set<Long>,
    var notificationItemVisibleUpsellsSeen: Set<Long>
) {
    companion object {
        /**
         * Reads the current value of each flow only once. Updates that reach the flows later do
         * not appear in this copy, so it must be rebuilt after any change.
         */
        fun createFromUpsellItemData(upsellItemData: UpsellItemData): UpsellItemDataGSON = UpsellItemDataGSON(
            upsellItemData.otBookSetId,
            upsellItemData.allUpsells.value,
            upsellItemData.upgradeTabUpsellsSeen.value,
            upsellItemData.notificationItemBadgeUpsellsSeen.value,
            upsellItemData.notificationItemVisibleUpsellsSeen.value,
        )
    }
}
